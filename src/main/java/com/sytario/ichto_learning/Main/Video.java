/*
 * Plays one product's video full screen, taking the product from AppConfig.products by the int
 * index in an intent extra. onCreate sizes the VideoView to the display and picks a local file if
 * one exists, else a URL. It attaches a MediaController, and once the player is prepared it seeks
 * to an offset from another extra and starts.
 */
package com.sytario.ichto_learning.Main;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.model.Product;

import java.io.File;

public final class Video extends Activity {

	/**
	 * Set only in onCreate, where the null check creates one controller for each activity
	 * instance.
	 */
	private MediaController controller = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		Intent intent = getIntent();

		final VideoView videoView = (VideoView) findViewById(
				R.id.video);

		// Finding the prefered size of VideoView
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams videoViewParams = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		// The display's full pixel width and height replace whatever size the layout gave the
		// view.
		videoViewParams.width = dm.widthPixels;
		videoViewParams.height = dm.heightPixels;
		videoViewParams.leftMargin = 0;
		videoView.setLayoutParams(videoViewParams);

		// The extra is an int index into AppConfig.products. If it is missing, the activity closes
		// at once.
		int productIndex = intent.getIntExtra("apm_page_product", -1);
		if(productIndex == -1){
			finish();return;
		}
		// An index outside AppConfig.products throws here.
		final Product product = AppConfig.products.get(productIndex);
		// The local copy is looked up by the product's file name in the ichto folder at the root
		// of external storage; the same name is appended to productImageBaseUrl as the fallback.
		File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ichto/"+product.getFileName());

		// use the stored path in device if its available else extract from internet
		Uri videoURI = mediaFile.exists() ? Uri.fromFile(mediaFile) : Uri.parse(
				AppConfig.ApiUrls.productImageBaseUrl + product.getFileName());

		videoView.setVideoURI(videoURI);

		if (controller == null){
			controller = new MediaController(this);
		}

		try{
			videoView.setMediaController(controller);
			controller.setAnchorView(videoView);
			controller.setMediaPlayer(videoView);
			videoView.requestFocus();
		}
		catch (Exception e){
			Log.e("Error", e.getMessage());
			e.printStackTrace(); // for Log cat
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mediaPlayer) {
				Intent intent = getIntent();
				// The offset in milliseconds comes from an extra keyed by a string resource;
				// without it playback starts at 0.
				int timeMillis = intent.getIntExtra(Video.this.getString(R.string.videoTimeDurationKey), 0);

				mediaPlayer.seekTo(timeMillis);
				videoView.start();
			}
		});
	}
}
