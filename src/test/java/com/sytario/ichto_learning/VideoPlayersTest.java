/*
 * Checks how Video and VideoFullActivity pick and start their video under Robolectric. Setup fills
 * AppConfig.products with two products, v.mp4 and local.mp4, and each player is given an index
 * into that list. A player streams productImageBaseUrl plus the file name unless a file of that
 * name exists under ichto on external storage. Tests drive playback by calling the shadow
 * VideoView's prepared listener with a MediaPlayer already in PREPARED state.
 */
package com.sytario.ichto_learning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.sytario.ichto_learning.Main.Video;
import com.sytario.ichto_learning.Main.VideoFullActivity;
import com.sytario.ichto_learning.database.model.Product;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Replaces the static list before each test, so index 0 always names v.mp4 and index 1
        // names local.mp4.
        AppConfig.products = new ArrayList<>();
        for (String file : new String[] {"v.mp4", "local.mp4"}) {
            Product p = new Product();
            p.setFileName(file);
            AppConfig.products.add(p);
        }
    }

    private static MediaPlayer prepared() {
        MediaPlayer mp = new MediaPlayer();
        // The shadow player is put straight into PREPARED, so seekTo and start in the prepared
        // listener are accepted without a real prepare.
        shadowOf(mp).setState(ShadowMediaPlayer.State.PREPARED);
        return mp;
    }

    private Video video(int index) {
        // Video takes the index as an int, together with a start time of 4000 ms under
        // videoTimeDurationKey.
        Intent i = new Intent(app, Video.class).putExtra("apm_page_product", index)
                .putExtra(app.getString(R.string.videoTimeDurationKey), 4000);
        return Robolectric.buildActivity(Video.class, i).setup().get();
    }

    private ActivityController<VideoFullActivity> full(String index) {
        // VideoFullActivity is given the index as a String, unlike Video.
        Intent i = new Intent(app, VideoFullActivity.class).putExtra("apm_page_product", index);
        return Robolectric.buildActivity(VideoFullActivity.class, i).setup();
    }

    private static ShadowVideoView view(Activity a, int id) {
        return shadowOf((VideoView) a.findViewById(id));
    }

    @Test
    public void videoStreamsAndSeeksToThePassedTime() {
        ShadowVideoView v = view(video(0), R.id.video);
        assertEquals(AppConfig.ApiUrls.productImageBaseUrl + "v.mp4", v.getVideoURIString());
        MediaPlayer mp = prepared();
        v.getOnPreparedListener().onPrepared(mp);
        // The prepared listener seeks to the 4000 ms passed in the intent before starting.
        assertEquals(4000, shadowOf(mp).getPendingSeek());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
    }

    @Test
    public void videoWithoutIndexCloses() {
        // With no index extra, create alone finishes the activity.
        assertTrue(Robolectric.buildActivity(Video.class).create().get().isFinishing());
    }

    @Test
    public void bothPlayersPreferTheLocalCopy() throws Exception {
        // A file named like product 1 under ichto on external storage turns both players to the
        // local file URI instead of the base URL.
        File f = new File(Environment.getExternalStorageDirectory(), "ichto/local.mp4");
        f.getParentFile().mkdirs();
        f.createNewFile();
        assertEquals(Uri.fromFile(f).toString(), view(video(1), R.id.video).getVideoURIString());
        VideoFullActivity a = full("1").get();
        a.findViewById(R.id.avf_btn_play_full).performClick();
        assertEquals(Uri.fromFile(f).toString(), view(a, R.id.avf_vedio_full).getVideoURIString());
    }

    @Test
    public void fullPlayerPlaysOnTapAndKeepsItsPositionAcrossRecreation() {
        ActivityController<VideoFullActivity> c = full("0");
        VideoFullActivity a = c.get();
        ShadowVideoView v = view(a, R.id.avf_vedio_full);
        // The full player sets no path until its play button is tapped, and the tap then hides the
        // button.
        assertNull(v.getVideoPath());
        a.findViewById(R.id.avf_btn_play_full).performClick();
        assertEquals(AppConfig.ApiUrls.productImageBaseUrl + "v.mp4", v.getVideoPath());
        assertEquals(View.GONE, a.findViewById(R.id.avf_btn_play_full).getVisibility());
        v.getOnPreparedListener().onPrepared(prepared());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        ((VideoView) a.findViewById(R.id.avf_vedio_full)).seekTo(7000);

        // Recreation must carry the 7000 ms position across. On the new instance, preparing leaves
        // the video paused at that position instead of starting it.
        a = c.recreate().get();
        a.findViewById(R.id.avf_btn_play_full).performClick();
        v = view(a, R.id.avf_vedio_full);
        v.getOnPreparedListener().onPrepared(prepared());
        assertEquals(ShadowVideoView.PAUSE, v.getCurrentVideoState());
        assertEquals(7000, ((VideoView) a.findViewById(R.id.avf_vedio_full)).getCurrentPosition());
    }
}
