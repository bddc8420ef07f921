/*
 * Checks a verification code locally, with no network call. The entered text is compared with the
 * verify code held on the stored AccountStatus. A match sets that status's state to 1 and finishes
 * with RESULT_OK. The register button instead sets the state to 0 and finishes with result code 1,
 * so the caller can tell the two exits apart.
 */
package com.sytario.ichto_learning.Main.Register;

import android.graphics.Typeface;
import android.os.Bundle;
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

public class VerifyActivity extends AppCompatActivity {
    private Typeface typeface;
    private EditText codeEditText;
    private TextView titleView;
    private Button registerButton;
    private Button verifyButton;
    private View progressView;
    private AccountDatabase userStore;
    private AccountStatus userProfile;

    /**
     * An empty field gets the "enter code" error; otherwise a mismatch shows the "incorrect code"
     * error and the activity stays open for another try.
     */
    private void checkCode() {
        codeEditText.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(codeEditText.getText().toString())) {
            codeEditText.setError(getString(R.string.entenr_verify));
            focusView = codeEditText;
            cancel = true;
        }
        if (cancel)
            focusView.requestFocus();
        else {
            // Exact, case-sensitive comparison with no trimming; e.g. " 1234" does not match
            // "1234".
            if (codeEditText.getText().toString().equals(userProfile.getVerifyCode())) {
                userProfile.setState(1);
                setResult(RESULT_OK);
                finish();
            } else {
                codeEditText.setError(getString(R.string.incorrect_verify));
                codeEditText.requestFocus();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        userStore = new AccountDatabase(getApplicationContext());
        userProfile = userStore.getAccountStatus();
        typeface = Typeface.createFromAsset(getAssets(), "font/titr.ttf");
        titleView = (TextView) findViewById(R.id.av_tv_title_code_verify);
        codeEditText = (EditText) findViewById(R.id.av_tv_code_verify);
        progressView = findViewById(R.id.av_pb_verify);
        registerButton = (Button) findViewById(R.id.av_btn_register);
        verifyButton = (Button) findViewById(R.id.av_btn_verify);
        titleView.setTypeface(typeface);
        registerButton.setTypeface(typeface);
        verifyButton.setTypeface(typeface);
        codeEditText.setTypeface(typeface);
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Triggered by the field's custom R.id.send action or by IME_NULL from a hardware
                // Enter; returning true consumes the event.
                if (id == R.id.send || id == EditorInfo.IME_NULL) {
                    checkCode();
                    return true;
                }
                return false;
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCode();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userProfile.setState(0);
                // Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
                // can treat this as a request to register again.
                setResult(1);
                finish();
            }
        });
    }
}
