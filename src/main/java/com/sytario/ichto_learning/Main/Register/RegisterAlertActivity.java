/*
 * Asks the user a yes-or-no question before registering again. "Yes" sets the state on the loaded
 * AccountStatus to 0 and returns RESULT_OK to the caller. "No" finishes without calling setResult,
 * so the caller receives RESULT_CANCELED.
 */
package com.sytario.ichto_learning.Main.Register;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;

public class RegisterAlertActivity extends AppCompatActivity {
    private Typeface typeface;
    private AccountDatabase userStore;
    private AccountStatus userProfile;
    private Button yesButton;
    private Button noButton;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_alert);
        typeface = Typeface.createFromAsset(getAssets(), "font/titr.ttf");
        userStore = new AccountDatabase(getApplicationContext());
        userProfile = userStore.getAccountStatus();
        yesButton = (Button) findViewById(R.id.ar_btn_yes_register);
        noButton = (Button) findViewById(R.id.ar_btn_no_register);
        messageView = (TextView) findViewById(R.id.ar_tv_message_register);
        yesButton.setTypeface(typeface);
        noButton.setTypeface(typeface);
        messageView.setTypeface(typeface);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the AccountStatus object read in onCreate; the caller can tell the
                // yes path by RESULT_OK.
                userProfile.setState(0);
                setResult(RESULT_OK);
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
