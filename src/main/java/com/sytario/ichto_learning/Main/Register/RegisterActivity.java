/*
 * Registers this device against a mobile number, in this order: the screen collects the number,
 * checks it, sends it to the server, then reports the outcome. attemptRegister checks that the
 * number is exactly 11 characters long and builds the device-register URL from the encoded number
 * and the device's Android ID. It then starts a RegisterTask, which issues a GET request off the
 * UI thread and passes the response body to AppUtils.saveCodeFromJson. On success the activity
 * finishes with RESULT_OK. On failure it shows a snackbar whose action calls attemptRegister
 * again. The currentTask field is shared between the activity and its task, and it blocks a second
 * request while one is in flight.
 */
package com.sytario.ichto_learning.Main.Register;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.sai.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Non-null only from the execute call in attemptRegister until onPostExecute or onCancelled
     * clears it; attemptRegister returns early while it is set, so a double tap or repeated Enter
     * sends one request.
     */
    private RegisterTask currentTask = null;
    private EditText phoneEditText;
    private Typeface typeface;
    private AccountDatabase userStore;
    private AccountStatus userProfile;
    private Button registerButton;
    private View progressView;
    private TextView messageView;

    /**
     * One-shot background request for one phone number; holds the fully built URL and the raw
     * phone, which goes to saveCodeFromJson along with the response.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;
        private final String phone;

        RegisterTask(String registerUrl, String mobile) {
            url = registerUrl;
            phone = mobile;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; any exception here, including a malformed URL or an I/O
            // error, becomes false, so onPostExecute sees a network error and a rejected response
            // alike.
            try {
                URL jURL = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) jURL.openConnection();
                urlConnection.setRequestMethod("GET");
                // Forces the request to be sent; for an HTTP error status the following
                // getInputStream throws, which the catch turns into false.
                urlConnection.getResponseCode();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer strBuffer = new StringBuffer();
                String line;
                // Lines are joined with no separator, e.g. "{\"a\":" and "1}" become "{\"a\":1}",
                // which is fine for JSON but drops line breaks inside values.
                while ((line = bufferedReader.readLine()) != null)
                    strBuffer.append(line);
                bufferedReader.close();
                // The success flag is whatever AppUtils.saveCodeFromJson decides from the joined
                // body and the entered phone.
                return AppUtils.saveCodeFromJson(strBuffer.toString(), getApplicationContext(), phone);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, on the UI thread, so the snackbar's retry can start a fresh task
            // instead of being ignored by the guard in attemptRegister.
            currentTask = null;
            showProgress(false);
            if (success) {
                RegisterActivity.this.setResult(RESULT_OK);
                RegisterActivity.this.finish();
            } else {
                // LENGTH_INDEFINITE keeps the message until it is dismissed or its retry action is
                // tapped; it is anchored on whichever view currently has focus.
                Snackbar snackbar = Snackbar.make(RegisterActivity.this.getCurrentFocus(), getResources().getString(R.string.server_connection_problem), Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(getResources().getColor(R.color.lightwhite));
                snackbar.setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptRegister();
                    }
                });
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Also clears the guard so a cancelled request does not block later attempts.
            currentTask = null;
            showProgress(false);
        }
    }

    /**
     * On API 13 and above the view fades; visibility is set both before the fade and when it ends,
     * so a fade-in is visible from its start and a fade-out is hidden only once alpha reaches 0.
     * Older versions just toggle visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isInvalidPhone(String phone) { // check number
        // Only the length is tested: any 11 characters pass, while 10 or 12 are rejected; digits
        // are not checked.
        return phone.length() > 11 || phone.length() < 11;
    }

    private void attemptRegister() {
        if (currentTask != null)
            return;
        //Reset errors.
        phoneEditText.setError(null);
        String phone = phoneEditText.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Checked before the length so an empty field gets its own message rather than the
        // invalid-number one.
        if (TextUtils.isEmpty(phone)) { //if mobile is empty
            phoneEditText.setError(getString(R.string.error_mobile));
            focusView = phoneEditText;
            cancel = true;
        } else if (isInvalidPhone(phone)) { //if phone isn't valid
            phoneEditText.setError(getString(R.string.error_invalid_mobile));
            focusView = phoneEditText;
            cancel = true;
        }

        if (cancel) {
            // focusView is always set together with cancel, so it is non-null here.
            focusView.requestFocus();
        } else {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Without a network no task is created, so currentTask stays null and the user can
            // retry at once.
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                showProgress(true);
                // Only the phone is URL-encoded; the Android ID is inserted as returned. The
                // format string must take the phone first and the ID second.
                String requestUrl = String.format(AppConfig.ApiUrls.deviceRegisterUrl, Uri.encode(phone), androidId);
                currentTask = new RegisterTask(requestUrl, phone);
                currentTask.execute((Void) null);
            } else
                AppUtils.showWifiSettingsDialog(20, this, getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        typeface = Typeface.createFromAsset(getAssets(), "font/titr.ttf");
        userStore = new AccountDatabase(getApplicationContext());
        userProfile = userStore.getAccountStatus();
        phoneEditText = (EditText) findViewById(R.id.ar_tv_phone_register);
        messageView = (TextView) findViewById(R.id.ar_tv_tell_register);
        registerButton = (Button) findViewById(R.id.ar_btn_register);
        progressView = findViewById(R.id.ar_pb_register);
        phoneEditText.setTypeface(typeface);
        messageView.setTypeface(typeface);
        registerButton.setTypeface(typeface);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.register is the field's custom IME action; IME_NULL covers a hardware Enter
                // key. Returning true consumes the event.
                if (id == R.id.register || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
    }
}
