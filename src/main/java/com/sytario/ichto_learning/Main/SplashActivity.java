/*
 * Shows a splash screen while it pulls fresh news, categories, products, stylists and
 * certifications from the server, then opens MainActivity. onCreate loads the shared fonts and the
 * stored sync dates into session, then startSync either starts the first of five AsyncTasks or,
 * with no network, waits two seconds and opens MainActivity. Each task builds its URL from one
 * stored date, reads the response body and passes it to an AppUtils sync method. Its onPostExecute
 * clears its own field and starts the next task, so the five requests run one at a time. After the
 * news step the stored news is reloaded into AppConfig.news, and the last step opens MainActivity
 * after 500 ms.
 */
package com.sytario.ichto_learning.Main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.DatabaseSession;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.sai.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    /**
     * Holds the last sync dates read from AccountDatabase; every task reads its date from it on a
     * background thread, so it must be set in onCreate before startSync runs.
     */
    private DatabaseSession session;
    private AccountDatabase store;
    /**
     * Local database that loadStoredData opens and closes around each read.
     */
    private DatabaseManager dataStore;

    // Sync tasks run one after another; each starts the next when it finishes
    private SyncFirstTask firstTask = null;
    /**
     * Like firstTask, each of these is non-null only from the creation of its task until its
     * onSyncFinished or onCancelled sets it back to null.
     */
    private SyncSecondTask secondTask = null;
    private SyncThirdTask thirdTask = null;
    private SyncFourthTask fourthTask = null;
    private SyncFinalTask finalTask = null;

    private ProgressBar progressBar;

    /**
     * On API 13 and up it sets the visibility at once, fades alpha to 1 or 0 over the platform's
     * short animation time, and sets the visibility again when the fade ends; older versions only
     * switch the visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setProgressVisible(final boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            progressBar.animate().setDuration(shortAnimTime).alpha(
                    visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(
                            visible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void startSync() {
        // Returns early while the first task is still running, so a second call cannot start a
        // parallel chain.
        if (firstTask != null) return;
        setProgressVisible(true);
        // With no network, no sync runs and loadStoredData is not called, so MainActivity opens
        // after 2000 ms with whatever AppConfig already holds.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            firstTask = new SyncFirstTask();
            firstTask.execute((Void) null);
        } else launchMainAfterDelay(2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The fonts are stored in static AppConfig fields and are set again each time this
        // activity is created.
        AppConfig.Fonts.primaryFont = Typeface.createFromAsset(getAssets(), "font/BTRAFFIC_0.TTF");
        AppConfig.Fonts.secondaryFont = Typeface.createFromAsset(getAssets(), "font/BTITRBD_0.TTF");
        store = new AccountDatabase(getApplicationContext());
        // session must be loaded before startSync, because each task's doInBackground reads a date
        // from it.
        session = store.getDates();
        dataStore = new DatabaseManager(getApplicationContext());
        progressBar = (ProgressBar) findViewById(R.id.as_pb_splash);
        startSync();
    }

    public void launchMainAfterDelay(int millis) {
        // The Timer fires on its own background thread, so hiding the progress bar and
        // startActivity are posted back to the UI thread with runOnUiThread; each call creates a
        // new Timer.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressVisible(false);
                        Intent nextIntent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(nextIntent);
                    }
                });
            }
        }, millis);
    }

    /**
     * Runs on the UI thread from the first task's onSyncFinished, after the news sync has run, and
     * replaces AppConfig.news with the rows for AppConfig.softId. If open or findAll throws,
     * AppConfig.news keeps its previous value and the database is still closed.
     */
    public void loadStoredData() {
        try {
            dataStore.open();
            AppConfig.news = dataStore.getNewsDao().findAll(AppConfig.softId);
            dataStore.close();
        } catch (Exception ignored) {
            dataStore.close();
        }
    }

    /**
     * First sync step. It requests newsUrl filled with the stored news date and passes
     * the body to AppUtils. Any exception, including network failure or an error status, gives
     * false.
     */
    public class SyncFirstTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void[] params) {
            try {
                // Formatting with Locale.US keeps any numeric placeholders in ASCII digits
                // whatever the device locale.
                String targetUrl = String.format(Locale.US, AppConfig.ApiUrls.newsUrl, session.getNewsDate());
                URL url = new URL(targetUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // The status code is read but not checked; for a status of 400 or above,
                // getInputStream on the next line throws, and that lands in the catch.
                connection.getResponseCode();
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String reqVal;
                // readLine drops line breaks, so the lines are joined with no separator before
                // they are handed to AppUtils.
                StringBuffer response = new StringBuffer();
                while ((reqVal = rd.readLine()) != null) response.append(reqVal);
                rd.close();
                return AppUtils.syncNews(response.toString(), getApplicationContext());
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            // On cancellation onPostExecute is not called, so the chain stops here and
            // MainActivity is not opened.
            firstTask = null;
            setProgressVisible(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onSyncFinished(success);
        }

        /**
         * The success flag is ignored: stored news is reloaded and the second step starts even
         * when this request failed.
         */
        protected void onSyncFinished(final Boolean success) {
            firstTask = null;
            loadStoredData();
            secondTask = new SyncSecondTask();
            secondTask.execute((Void) null);
        }
    }

    /**
     * Second sync step. It follows the same request flow, with categoriesUrl filled with the
     * stored category date and -1.
     */
    public class SyncSecondTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void[] params) {
            try {
                // The second placeholder always gets -1; this step formats with the default locale
                // rather than Locale.US.
                String targetUrl = String.format(AppConfig.ApiUrls.categoriesUrl, session.getCategoryDate(), -1);
                URL url = new URL(targetUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.getResponseCode();
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String reqVal;
                StringBuffer response = new StringBuffer();
                while ((reqVal = rd.readLine()) != null) response.append(reqVal);
                rd.close();
                return AppUtils.syncCategories(response.toString(), getApplicationContext());
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            secondTask = null;
            setProgressVisible(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onSyncFinished(success);
        }

        /**
         * As in every step, the next task starts whether or not this one succeeded.
         */
        protected void onSyncFinished(final Boolean success) {
            secondTask = null;
            thirdTask = new SyncThirdTask();
            thirdTask.execute((Void) null);
        }
    }

    /**
     * Third sync step, using allProductsUrl and the stored product date.
     */
    public class SyncThirdTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void[] params) {
            try {
                String targetUrl = String.format(AppConfig.ApiUrls.allProductsUrl, session.getProductDate());
                URL url = new URL(targetUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.getResponseCode();
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String reqVal;
                StringBuffer response = new StringBuffer();
                while ((reqVal = rd.readLine()) != null) response.append(reqVal);
                rd.close();
                return AppUtils.syncProducts(response.toString(), getApplicationContext());
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            thirdTask = null;
            setProgressVisible(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onSyncFinished(success);
        }

        protected void onSyncFinished(final Boolean success) {
            thirdTask = null;
            fourthTask = new SyncFourthTask();
            fourthTask.execute((Void) null);
        }
    }

    /**
     * Fourth sync step, using stylistsUrl and the stored team date.
     */
    public class SyncFourthTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void[] params) {
            try {
                String targetUrl = String.format(AppConfig.ApiUrls.stylistsUrl, session.getTeamDate());
                URL url = new URL(targetUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.getResponseCode();
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String reqVal;
                StringBuffer response = new StringBuffer();
                while ((reqVal = rd.readLine()) != null) response.append(reqVal);
                rd.close();
                return AppUtils.syncStylists(response.toString(), getApplicationContext());
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            fourthTask = null;
            setProgressVisible(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onSyncFinished(success);
        }

        protected void onSyncFinished(final Boolean success) {
            fourthTask = null;
            finalTask = new SyncFinalTask();
            finalTask.execute((Void) null);
        }
    }

    /**
     * Last sync step, using certificationsUrl and the stored certificate date; it ends the chain
     * instead of starting another task.
     */
    public class SyncFinalTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void[] params) {
            try {
                String targetUrl = String.format(AppConfig.ApiUrls.certificationsUrl, session.getCertificateDate());
                URL url = new URL(targetUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.getResponseCode();
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String reqVal;
                StringBuffer response = new StringBuffer();
                while ((reqVal = rd.readLine()) != null) response.append(reqVal);
                rd.close();
                return AppUtils.syncCertifications(response.toString(), getApplicationContext());
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            finalTask = null;
            setProgressVisible(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onSyncFinished(success);
        }

        protected void onSyncFinished(final Boolean success) {
            finalTask = null;
            // Whatever the result, MainActivity opens after 500 ms, and the progress bar is hidden
            // inside that delayed runnable.
            launchMainAfterDelay(500);
        }
    }
}
