/*
 * Checks the product list and the product page: showing a product, the question whether to
 * download its video, streaming, local playback, downloading through DownloadManager, the storage
 * permission request and going full screen. The page reads the "apm_page_product" index into the
 * static AppConfig.products list, so setUp empties that list and page adds one product before
 * building the activity. The page asks with an AlertDialog on start unless the file already exists
 * under ichto on external storage. answer presses one of that dialog's buttons and drains the main
 * looper so the click's effects land before the asserts.
 */
package com.sytario.ichto_learning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytario.ichto_learning.Main.ProductsActivity;
import com.sytario.ichto_learning.Main.Products_moreActivity;
import com.sytario.ichto_learning.Main.Video;
import com.sytario.ichto_learning.Main.fragments.CategoryFragment;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.database.model.Product;
import com.sytario.ichto_learning.sai.JustifiedTextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The product list is static and shared across tests, so each test starts from an empty
        // one.
        AppConfig.products = new ArrayList<>();
    }

    /**
     * Builds an active product under parent "11" whose comment is "about " plus its name, which
     * the page checks show.
     */
    private static Product product(int id, String name, String file) {
        Product p = new Product();
        p.setId(id);
        p.setName(name);
        p.setComment("about " + name);
        p.setFileName(file);
        p.setActive(true);
        p.setParent("11");
        return p;
    }

    /**
     * Adds the product at index 0 and opens the page at that index; the controller is returned so
     * a test can destroy the activity later.
     */
    private ActivityController<Products_moreActivity> page(String file) {
        AppConfig.products.add(product(1, "A", file));
        Intent i = new Intent(app, Products_moreActivity.class).putExtra("apm_page_product", 0);
        return Robolectric.buildActivity(Products_moreActivity.class, i).setup();
    }

    private static ShadowVideoView video(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.apm_vedio_products));
    }

    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadManager dm() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void gridOpensPageThatStreamsOnNoAndGoesFullScreen() throws Exception {
        DatabaseManager db = new DatabaseManager(app);
        db.open();
        // Two products saved under parent "11", matching category 11 below, so the grid shows A
        // and B.
        db.getProductDao().save(product(101, "A", "v1.mp4"));
        db.getProductDao().save(product(102, "B", "v2.mp4"));
        db.close();
        Category cat = new Category();
        cat.setId(11);
        cat.setName("C");
        // The category is set both as the static selection and as the intent extra.
        CategoryFragment.selectedCategory = cat;
        Intent i = new Intent(app, ProductsActivity.class).putExtra(app.getString(R.string.myClass), cat);
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, i).setup().get();
        GridView grid = products.findViewById(R.id.ap_lv_list);
        // Rows load off the main thread, so this waits until both products are in the adapter.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        // getView builds the row for B directly and clicks it, so no grid layout is needed.
        grid.getAdapter().getView(1, null, grid).performClick();

        Products_moreActivity page = Robolectric.buildActivity(Products_moreActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        assertEquals("B", ((TextView) page.findViewById(R.id.apm_tv_products)).getText().toString());
        JustifiedTextView content = page.findViewById(R.id.apm_tv_content_products);
        assertEquals("about B", content.getText().toString());
        // The product text must be justified between words.
        assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, content.getJustificationMode());

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button's label is checked as written, then pressed. This must stream from
        // productImageBaseUrl plus the file name and queue no download.
        assertEquals("خیر", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        ShadowVideoView v = video(page);
        assertEquals(AppConfig.ApiUrls.productImageBaseUrl + "v2.mp4", v.getVideoPath());
        assertEquals(View.VISIBLE, page.findViewById(R.id.apm_vedio_products).getVisibility());
        assertEquals(0, shadowOf(dm()).getRequestCount());

        // Before the video is prepared, the full-screen button starts nothing.
        page.findViewById(R.id.apm_btn_full_products).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        MediaPlayer mp = new MediaPlayer();
        shadowOf(mp).setState(ShadowMediaPlayer.State.PREPARED);
        shadowOf(mp).setCurrentPosition(4000);
        // A prepared player at 4000 ms is fed to the page's prepared listener, which starts the
        // video.
        v.getOnPreparedListener().onPrepared(mp);
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        page.findViewById(R.id.apm_btn_full_products).performClick();
        // Full screen then opens Video with index 1, the grid position tapped, and the 4000 ms
        // playback position.
        Intent full = shadowOf(page).getNextStartedActivity();
        assertEquals(Video.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("apm_page_product", -1));
        assertEquals(4000, full.getIntExtra(page.getString(R.string.videoTimeDurationKey), -1));
    }

    @Test
    public void missingIndexClosesThePage() {
        // Without the index extra, the page finishes during create.
        assertTrue(Robolectric.buildActivity(Products_moreActivity.class).create().get().isFinishing());
    }

    @Test
    public void localCopyPlaysWithoutAsking() throws Exception {
        // An empty file at ichto/local.mp4 is enough to count as a local copy. The page plays its
        // file URI and shows a ProgressDialog instead of the download question.
        File f = new File(Environment.getExternalStorageDirectory(), "ichto/local.mp4");
        f.getParentFile().mkdirs();
        f.createNewFile();
        Products_moreActivity page = page("local.mp4").get();
        assertEquals(Uri.fromFile(f).toString(), video(page).getVideoURIString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void yesDownloadsAndOnlyItsOwnCompletionPlays() throws Exception {
        // With the permission granted up front, answering yes queues the download at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Products_moreActivity> controller = page("d.mp4");
        Products_moreActivity page = controller.get();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Reads the single queued download to get the id that completion broadcasts must carry.
        Cursor c = dm().query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        File f = new File(Environment.getExternalStorageDirectory(), "ichto/d.mp4");
        // The download goes from productImageBaseUrl plus the name to ichto/d.mp4 on external
        // storage.
        assertEquals(Uri.parse(AppConfig.ApiUrls.productImageBaseUrl + "d.mp4"),
                shadowOf(shadowOf(dm()).getRequest(id)).getUri());
        assertEquals(Uri.fromFile(f), shadowOf(shadowOf(dm()).getRequest(id)).getDestination());

        // A completion for another id, id + 1, must not start playback.
        complete(id + 1);
        assertNull(video(page).getVideoURIString());
        // Nothing is written by the download manager here, so the file is created before the
        // matching completion; the video then plays from it.
        f.getParentFile().mkdirs();
        f.createNewFile();
        complete(id);
        assertEquals(Uri.fromFile(f).toString(), video(page).getVideoURIString());
        // Destroying the activity must unregister its completion receiver.
        controller.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    /**
     * Sends a completion for the given id and drains the looper so the page's receiver runs.
     */
    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePermissionIsAskedAndDenialDownloadsNothing() {
        Products_moreActivity page = page("p.mp4").get();
        answer(AlertDialog.BUTTON_POSITIVE);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The page asks with request code 3. Nothing downloads until the answer comes back: a
        // denial leaves the count at 0 and a grant queues one download.
        assertEquals(3, shadowOf(page).getLastRequestedPermission().requestCode);
        assertArrayEquals(perms, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(dm()).getRequestCount());

        page.onRequestPermissionsResult(3, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, shadowOf(dm()).getRequestCount());
        page.onRequestPermissionsResult(3, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(dm()).getRequestCount());
    }
}
