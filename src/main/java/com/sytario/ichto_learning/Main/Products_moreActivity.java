/*
 * Shows one product from the shared AppConfig.products list: its name, a justified description and
 * a video. The video plays from a local copy under the external "ichto" folder when one exists;
 * otherwise a dialog asks whether to download it or stream it. A BroadcastReceiver watches
 * DownloadManager completions and switches playback to the local file when the finished id matches
 * downloadId. The fullscreen controls pass the index and current position to Video, and the buy
 * button steps through register, sign up and verify by account state before opening
 * BuyProductsActivity. The playback position survives recreation through the instance state
 * bundle.
 */
package com.sytario.ichto_learning.Main;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.Main.Register.RegisterActivity;
import com.sytario.ichto_learning.Main.Register.SignUpActivity;
import com.sytario.ichto_learning.Main.Register.VerifyActivity;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.database.model.Product;
import com.sytario.ichto_learning.sai.AppUtils;
import com.sytario.ichto_learning.sai.JustifiedTextView;

import java.io.File;

/**
 * Shows one product's name, description and video. The product is found by its index in
 * AppConfig.products, passed in as "apm_page_product".
 */
public class Products_moreActivity extends AppCompatActivity {
    private MediaController mediaController;
    private ViewPager pager;
    private JustifiedTextView contentView;
    private TextView productTitleView;
    private Typeface titleFont;
    /**
     * -1 means no index was passed. In that case onCreate finishes early, and onDestroy uses the
     * same value to skip cleanup for objects that were never created.
     */
    private int productIndex = -1;
    private  RelativeLayout layout;
    private VideoView videoView;
    /**
     * Playback position in ms, restored from saved state. onPrepared seeks to it and starts
     * playback by itself only when it is 0.
     */
    private int savedPosition=0;
    private Button playButton;
    private TextView fullscreenLabel;
    private Button fullscreenButton;
    private ProgressDialog progressDialog;

    private AccountDatabase database;
    private AccountStatus accountStatus;
    /**
     * Expected local copy: the external storage root, then "/ichto/", then the product's file
     * name. The receiver checks that it exists before playing it.
     */
    File videoFile;
    /**
     * Id returned by AppUtils.downloadFile, which the receiver compares against each completion
     * broadcast. It stays 0 until a download starts.
     */
    private long downloadId ;


    /**
     * Keeps the file name for onRequestPermissionsResult, which has no access to the product
     * object.
     */
    String videoFileName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products_more);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            productIndex = extras.getInt("apm_page_product", -1);
        }
        // This exits before the download receiver is registered, so an early finish leaves no
        // receiver behind; onDestroy unregisters it otherwise.
        if (productIndex == -1) {
            finish();
            return;
        }
        IntentFilter filter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver,filter);

        pager = (ViewPager) findViewById(R.id.pager);

        database = new AccountDatabase(getApplicationContext());
        accountStatus = database.getAccountStatus();

        titleFont = Typeface.createFromAsset(getAssets(), "font/titr.ttf");

        productTitleView = (TextView) findViewById(R.id.apm_tv_products);
        contentView = (JustifiedTextView) findViewById(R.id.apm_tv_content_products);
        videoView = (VideoView) findViewById(R.id.apm_vedio_products);
        playButton = (Button) findViewById(R.id.apm_bimg_play_products);
        fullscreenButton = (Button) findViewById(R.id.apm_btn_full_products);
        fullscreenLabel = (TextView) findViewById(R.id.apm_tv_fulscreen);
        layout = (RelativeLayout)findViewById(R.id.relative_product_more);
        mediaController=new MediaController(this);
        contentView.setTypeFace(titleFont);
        contentView.setLineSpacing(14);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // The index is a grid position, so AppConfig.products must still hold the list the user
        // clicked in. An index past its end throws here.
        final Product product = AppConfig.products.get(productIndex);

        videoFile= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ichto/" + product.getFileName());
        videoFileName=product.getFileName();
        productTitleView.setText(product.getName());
        contentView.setText(product.getComment());

        if(mediaController==null)
            mediaController =new MediaController(Products_moreActivity.this);

        // Shown each time a video source is set, and dismissed in onPrepared once playback is
        // ready.
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("در حال آماده سازی فیلم");
        progressDialog.setMessage("");
        progressDialog.setCancelable(true);

        try {
            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            // The stream URL is the product base URL plus the file name, and downloads use the
            // same URL. This source is replaced below by the local file if one exists; if the user
            // declines the download, it is set again to this same URL.
            videoView.setVideoPath(AppConfig.ApiUrls.productImageBaseUrl + product.getFileName());
            videoView.requestFocus();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // A local copy is played straight away, without asking the user.
        if(videoFile.exists()){
            videoView.setVideoURI(Uri.fromFile(videoFile));
            layout.setBackgroundColor(Color.BLACK);
            playButton.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            progressDialog.show();
        }
        else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(Products_moreActivity.this);
            dialog.setTitle("هشدار");
            dialog.setMessage("آیا مایل به ذخیره این فیلم می باشید؟");

            dialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // From API 23, the storage permission is checked at runtime. When it is
                    // missing, request code 3 is sent and the download continues in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Marshmallow+
                        if(ActivityCompat.checkSelfPermission((getApplicationContext()), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(Products_moreActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3 );
                            return;
                        }
                        else{
                            Toast.makeText(Products_moreActivity.this,"در حال دانلود فایل لطفاً منتظر بمانید",Toast.LENGTH_LONG).show();
                            playButton.setVisibility(View.GONE);
                            downloadId = AppUtils.downloadFile(Uri.parse(AppConfig.ApiUrls.productImageBaseUrl +product.getFileName()),product.getFileName(),getApplicationContext());
                        }

                    } else {
                        Toast.makeText(Products_moreActivity.this,"در حال دانلود فایل لطفاً منتظر بمانید",Toast.LENGTH_LONG).show();
                        playButton.setVisibility(View.GONE);
                        downloadId = AppUtils.downloadFile(Uri.parse(AppConfig.ApiUrls.productImageBaseUrl +product.getFileName()),product.getFileName(),getApplicationContext());
                    }


                }
            });
            // Declining the download streams the video instead.
            dialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    videoView.setVideoPath(AppConfig.ApiUrls.productImageBaseUrl + product.getFileName());
                    layout.setBackgroundColor(Color.BLACK);
                    playButton.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    progressDialog.show();
                }
            });
            dialog.show(); // Showing Alert Message
        }

        // One-element arrays let the anonymous listeners share values that they change.
        // mediaPlayer stays null until the video is prepared, which keeps both fullscreen controls
        // inactive before then.
        final MediaPlayer[] mediaPlayer = new MediaPlayer[1];
        final int[] currentPosition = {0};

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                // Seeks before starting, so a restored position resumes there. With a non-zero
                // saved position the video waits paused instead of playing.
                videoView.seekTo(savedPosition);
                currentPosition[0] = mp.getCurrentPosition();
                mediaPlayer[0] = mp;


                 if(savedPosition==0){
                    videoView.start();
                 }else{
                     videoView.pause();
                 }


            }
        });

        // The button and the label below behave the same way: each starts Video with the product
        // index and the current position in ms under videoTimeDurationKey.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mediaPlayer[0]!=null) {
                    Intent myIntent = new Intent(getApplicationContext(), Video.class);
                    myIntent.putExtra("apm_page_product", productIndex);
                    myIntent.putExtra(getString(R.string.videoTimeDurationKey), mediaPlayer[0].getCurrentPosition());
                    startActivity(myIntent);
                }
            }
        });
        fullscreenLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mediaPlayer[0]!=null) {
                    Intent myIntent = new Intent(getApplicationContext(), Video.class);
                    myIntent.putExtra("apm_page_product", productIndex);
                    myIntent.putExtra(getString(R.string.videoTimeDurationKey), mediaPlayer[0].getCurrentPosition());
                    startActivity(myIntent);
                }
            }
        });
        findViewById(R.id.apm_btn_buy_products).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The product id is passed on as a string, which is how openBuyProduct puts it
                // into "abp_pid_product".
                continueWithState(String.valueOf(product.getId()));
            }
        });
    }

    private void openBuyProduct(String productId) {
        Intent myIntent = new Intent(this, BuyProductsActivity.class);
        myIntent.putExtra("abp_pid_product", productId);
        startActivity(myIntent);
    }

    private void openVerify() {
        Intent myIntent = new Intent(this, VerifyActivity.class);
        startActivityForResult(myIntent, 21);
    }

    private void openRegister() {
        Intent myIntent = new Intent(this, RegisterActivity.class);
        startActivityForResult(myIntent, 20);
    }

    private void openSignUp() {
        Intent myIntent = new Intent(this, SignUpActivity.class);
        startActivityForResult(myIntent, 24);
    }

    /**
     * Routes by account state: 0 opens register (result code 20), 1 opens sign up (24), 2 opens
     * verify (21) and 3 opens the purchase screen. Any other value does nothing. For example, a
     * user in state 1 goes to SignUpActivity; when it returns OK, onActivityResult calls this
     * method again.
     */
    public void continueWithState(String productId) {
        switch (accountStatus.getState()){
            case 0:    openRegister();    break;
            case 1:    openSignUp();      break;
            case 2:    openVerify();      break;
            case 3:    openBuyProduct(productId);  break;
        }
    }

    /**
     * When register (20), sign up (24) or verify (21) returns OK, the state is checked again with
     * this product's id, so the flow moves to the next step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 24:
                if (resultCode == RESULT_OK) {
                    continueWithState(String.valueOf(AppConfig.products.get(productIndex).getId()));
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    continueWithState(String.valueOf(AppConfig.products.get(productIndex).getId()));
                }
                break;
            case 21:
                if (resultCode == RESULT_OK) {
                    continueWithState(String.valueOf(AppConfig.products.get(productIndex).getId()));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 3, the storage request made from the download dialog, is handled. It repeats
        // the dialog's download steps, using videoFileName.
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Products_moreActivity.this, "در حال دانلود فایل لطفاً منتظر بمانید", Toast.LENGTH_LONG).show();
                    playButton.setVisibility(View.GONE);
                    downloadId = AppUtils.downloadFile(Uri.parse(AppConfig.ApiUrls.productImageBaseUrl + videoFileName)
                                                        ,videoFileName,getApplicationContext());
                } else {
                    Toast.makeText(Products_moreActivity.this, "Doesn't have have permission... ", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Restores the position saved in onSaveInstanceState. onPrepared seeks to it again once
        // the new player is ready.
        savedPosition=savedInstanceState.getInt("Position");
        videoView.seekTo(savedPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the position in ms under "Position" and pauses playback.
        savedInstanceState.putInt("Position", videoView.getCurrentPosition());
        videoView.pause();
    }
    @Override
    protected void onDestroy() {
        // Mirrors the early finish in onCreate, where the receiver was never registered and
        // progressDialog never created. unregisterReceiver throws for a receiver that is not
        // registered.
        if (productIndex != -1) {
            unregisterReceiver(downloadReceiver);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            //check if the broadcast message is for our enqueued download, and that it wrote the file
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // On a match, the player switches from the stream to the local file, taking the same
            // steps onCreate takes when the file already exists.
            if(downloadId == referenceId && videoFile.exists()){
                videoView.setVideoURI(Uri.fromFile(videoFile));
                layout.setBackgroundColor(Color.BLACK);
                playButton.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                progressDialog.show();

            }
        }
    };

}
