package com.sytario.ichto_learning.Main;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.model.Product;

import java.io.File;

/**
 * Shows a play button first. Tapping it loads the local file or the remote URL, and a progress
 * dialog stays up until the video is prepared. The play position survives activity recreation.
 */
public class VideoFullActivity extends AppCompatActivity {

	private VideoView videoView;
	private Button playButton;
	private ProgressDialog progressDialog;
	private MediaController mediaController;
	private int savedPosition = 0;

	String videoName = "";
	/**
	 * Because this field is static, an intent without extras reuses the index from the previous
	 * instance. If no index was ever set, Integer.valueOf("") throws.
	 */
	private static String productIndex = "";
	File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_full);

		videoView = (VideoView) findViewById(R.id.avf_vedio_full);
		playButton = (Button) findViewById(R.id.avf_btn_play_full);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Unlike Video, the index arrives here as a String and is parsed below.
			productIndex = extra.getString("apm_page_product");
		}

		final Product product = AppConfig.products.get(Integer.valueOf(productIndex));
		videoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ichto/" + product.getFileName());
		videoName = product.getFileName();

		// Controller for video playing
		if (mediaController == null) mediaController = new MediaController(this);
		// Progress dialog while video is loading
		progressDialog = new ProgressDialog(VideoFullActivity.this);
		progressDialog.setTitle("");
		progressDialog.setMessage("");
		progressDialog.setCancelable(true);

		try {
			videoView.setMediaController(mediaController);
			// Setting other properties
			mediaController.setAnchorView(videoView);
			mediaController.setMediaPlayer(videoView);
			videoView.requestFocus();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace(); // for Log cat
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mediaPlayer) {
				progressDialog.dismiss();
				// savedPosition is in milliseconds. After a restore, the video seeks there and
				// stays paused until the user resumes it.
				videoView.seekTo(savedPosition);
				// Start from the beginning, or stay paused at a restored position
				if (savedPosition == 0) videoView.start();
				else videoView.pause();
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The video source is set only on tap, so onPrepared, and with it dismissal of the
				// dialog, happens only after this click.
				if (videoFile.exists()) {
					videoView.setVideoURI(Uri.fromFile(videoFile));
				} else {
					videoView.setVideoPath(AppConfig.ApiUrls.productImageBaseUrl + product.getFileName());
				}
				playButton.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				progressDialog.show();
			}
		});

		if (mediaController == null) {
			mediaController = new MediaController(this);
			// Set the videoView that acts as the anchor for the MediaController.
			mediaController.setAnchorView(videoView);
		}
	}

	// Restores the saved play position
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Get the position from saved instance.
		savedPosition = savedInstanceState.getInt("Position");
		// The video is not loaded yet at this point. savedPosition is what onPrepared uses to seek
		// once the user taps play.
		videoView.seekTo(savedPosition);
	}

	// Saves the play position and pauses the video
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Set the last play position.
		savedInstanceState.putInt("Position", videoView.getCurrentPosition());
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}
}
