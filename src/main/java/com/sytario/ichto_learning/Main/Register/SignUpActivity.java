/*
 * Collects buyer details (first name, last name, address and telephone) and sends them to the
 * server as a sign-up request. onCreate pre-fills the form from the stored AccountStatus.
 * attemptSignUp stops at the first empty field. If every field is filled and a network is
 * available, it writes the four values back into that AccountStatus. It then builds the
 * buyer-register URL from them plus the account's mobile, user ID, device ID and token, and runs a
 * SignUpTask. The task sends a GET request off the UI thread and passes the body to
 * AppUtils.updateCodeStatus. Success shows a toast and finishes with RESULT_OK; failure offers a
 * retry snackbar. currentTask keeps at most one request in flight.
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
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.sai.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SignUpActivity extends AppCompatActivity {
    /**
     * Set in attemptSignUp and cleared in onPostExecute or onCancelled; while non-null,
     * attemptSignUp does nothing.
     */
    private SignUpTask currentTask = null;
    private TextView firstNameLabel;
    private TextView lastNameLabel;
    private TextView addressLabel;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText addressEdit;
    private EditText telEdit;
    private Typeface typeface;
    private AccountDatabase userStore;
    private AccountStatus userProfile;
    private Button submitButton;
    private View progressView;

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

    /**
     * Single-use request task; the URL arrives fully built, with all parameters already formatted
     * in.
     */
    public class SignUpTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;

        SignUpTask(String signUpUrl) {
            url = signUpUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception, such as bad URL, connection failure or an HTTP error status making
            // getInputStream throw, yields false.
            try {
                URL jURL = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) jURL.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.getResponseCode();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer strBuffer = new StringBuffer();
                String line;
                // Lines are appended without separators, so a multi-line body becomes one string
                // before parsing.
                while ((line = bufferedReader.readLine()) != null)
                    strBuffer.append(line);
                bufferedReader.close();
                // The outcome rests entirely on AppUtils.updateCodeStatus reading the joined body.
                return AppUtils.updateCodeStatus(strBuffer.toString(), getApplicationContext());
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before anything else so the snackbar retry can pass the guard in
            // attemptSignUp.
            currentTask = null;
            showProgress(false);
            if (success) {
                // Shown only on success, just before the activity returns RESULT_OK and closes.
                Toast.makeText(SignUpActivity.this, "ثبت نام با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                SignUpActivity.this.setResult(RESULT_OK);
                SignUpActivity.this.finish();
            } else {
                // Stays until dismissed or until its action re-runs attemptSignUp with the form's
                // current contents.
                Snackbar snackbar = Snackbar.make(SignUpActivity.this.getCurrentFocus(), getResources().getString(R.string.server_connection_problem), Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(getResources().getColor(R.color.lightwhite));
                snackbar.setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptSignUp();
                    }
                });
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Releases the guard so a cancelled task does not block later submissions.
            currentTask = null;
            showProgress(false);
        }
    }

    private void attemptSignUp() {
        if (currentTask != null)
            return;
        //Reset errors.
        firstNameEdit.setError(null);
        lastNameEdit.setError(null);
        addressEdit.setError(null);
        telEdit.setError(null);

        // Values are read once here; the form is not re-read after the request starts.
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String tel = telEdit.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Only the first empty field in the order first name, last name, address, telephone gets
        // an error; e.g. with last name and address both empty, only last name is flagged and
        // focused.
        if (TextUtils.isEmpty(firstName)) { // check first name
            firstNameEdit.setError(getString(R.string.error_firstName));
            focusView = firstNameEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(lastName)) { //check last name
            lastNameEdit.setError(getString(R.string.error_lastName));
            focusView = lastNameEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(address)) { //check address
            addressEdit.setError(getString(R.string.error_address));
            focusView = addressEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(tel)) { //check teleohone
            telEdit.setError(getString(R.string.error_tel));
            focusView = telEdit;
            cancel = true;
        }

        if (cancel) {
            // Every branch that sets cancel also sets focusView, so this call has a target.
            focusView.requestFocus();
        } else {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                showProgress(true);
                // The profile is updated before the request is sent, so the new values stay on it
                // even if the request fails.
                userProfile.setFirstName(firstName);
                userProfile.setLastName(lastName);
                userProfile.setAddress(address);
                userProfile.setTel(tel);
                // The four typed values are URL-encoded; mobile, user ID, device ID and token come
                // from the profile and are inserted as they are. The format string must take these
                // eight values in this order.
                String requestUrl = String.format(AppConfig.ApiUrls.buyerRegisterUrl, Uri.encode(firstName), Uri.encode(lastName), Uri.encode(address), Uri.encode(tel), userProfile.getMobile(), userProfile.getUserId(), userProfile.getDeviceId(), userProfile.getUserToken());
                currentTask = new SignUpTask(requestUrl);
                currentTask.execute((Void) null);
            } else
                AppUtils.showWifiSettingsDialog(20, this, getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        typeface = Typeface.createFromAsset(getAssets(), "font/titr.ttf");
        userStore = new AccountDatabase(getApplicationContext());
        // The same AccountStatus instance pre-fills the form here and is updated and read in
        // attemptSignUp.
        userProfile = userStore.getAccountStatus();
        progressView = findViewById(R.id.as_pb_sign_up);
        submitButton = (Button) findViewById(R.id.as_btn_sign_up);
        firstNameLabel = (TextView) findViewById(R.id.as_tv_firstName_sign_up);
        lastNameLabel = (TextView) findViewById(R.id.as_tv_lastName_sign_up);
        addressLabel = (TextView) findViewById(R.id.as_tv_title_address_sign_up);
        firstNameEdit = (EditText) findViewById(R.id.as_tv_firstName_sign_up);
        lastNameEdit = (EditText) findViewById(R.id.as_tv_lastName_sign_up);
        addressEdit = (EditText) findViewById(R.id.as_tv_address_sign_up);
        telEdit = (EditText) findViewById(R.id.as_tv_tel_sign_up);
        firstNameLabel.setTypeface(typeface);
        lastNameLabel.setTypeface(typeface);
        addressLabel.setTypeface(typeface);
        firstNameEdit.setTypeface(typeface);
        lastNameEdit.setTypeface(typeface);
        addressEdit.setTypeface(typeface);
        telEdit.setTypeface(typeface);
        // The form starts from the profile's saved details, so a retry or a later visit shows the
        // last values submitted.
        firstNameEdit.setText(userProfile.getFirstName());
        lastNameEdit.setText(userProfile.getLastName());
        addressEdit.setText(userProfile.getAddress());
        telEdit.setText(userProfile.getTel());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignUp();
            }
        });
    }
}
