package com.sytario.ichto_learning.Main;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.sai.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Last step of the buy flow: sends the order of the product passed as "abp_pid_product" for the
 * signed-up buyer, with the user's description.
 */
public class BuyProductsActivity extends AppCompatActivity {
    private BuyTask currentTask = null;
    private TextView titleView;
    private EditText descriptionEdit;
    private Button buyButton;
    private View progressView;
    private Typeface typeface;
    private AccountStatus userProfile;
    private String productId;

    public class BuyTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;

        BuyTask(String orderUrl) {
            url = orderUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL jURL = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) jURL.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.getResponseCode();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer strBuffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null)
                    strBuffer.append(line);
                bufferedReader.close();
                return AppUtils.isSuccessResponse(strBuffer.toString(), getApplicationContext(), "order");
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            currentTask = null;
            progressView.setVisibility(View.GONE);
            if (success) {
                Toast.makeText(BuyProductsActivity.this, "سفارش شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                BuyProductsActivity.this.setResult(RESULT_OK);
                BuyProductsActivity.this.finish();
            } else {
                Snackbar snackbar = Snackbar.make(descriptionEdit, getResources().getString(R.string.server_connection_problem), Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(getResources().getColor(R.color.lightwhite));
                snackbar.setAction(getResources().getString(R.string.send_agian), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptBuy();
                    }
                });
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            currentTask = null;
            progressView.setVisibility(View.GONE);
        }
    }

    private void attemptBuy() {
        if (currentTask != null)
            return;
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            progressView.setVisibility(View.VISIBLE);
            String requestUrl = String.format(AppConfig.ApiUrls.orderUrl, userProfile.getRemoteId(), userProfile.getUserId(), productId, Uri.encode(descriptionEdit.getText().toString()));
            currentTask = new BuyTask(requestUrl);
            currentTask.execute((Void) null);
        } else
            AppUtils.showWifiSettingsDialog(20, this, getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_products);
        typeface = Typeface.createFromAsset(getAssets(), "font/titr.ttf");
        userProfile = new AccountDatabase(getApplicationContext()).getAccountStatus();
        productId = getIntent().getStringExtra("abp_pid_product");
        titleView = (TextView) findViewById(R.id.abp_tv_title);
        descriptionEdit = (EditText) findViewById(R.id.abp_et_desc);
        buyButton = (Button) findViewById(R.id.abp_btn_buy);
        progressView = findViewById(R.id.abp_pb_buy);
        titleView.setTypeface(typeface);
        descriptionEdit.setTypeface(typeface);
        buyButton.setTypeface(typeface);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptBuy();
            }
        });
    }
}
