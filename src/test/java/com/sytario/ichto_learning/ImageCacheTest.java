/*
 * Checks the cached image loader and APK sharing. loadImageCached is asked for a 40 by 30 image
 * named n1.png in the news directory. A file named 40_30n1.png already there must be shown without
 * any request, even when the URL points elsewhere. A missing file is fetched from the URL and
 * written under that name. Picasso is reset before each test because its static singleton outlives
 * each test's application.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.sytario.ichto_learning.sai.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private ShopServer shop;
    private Application app;

    /** Picasso's singleton keeps the first test's context and memory cache; drop it. */
    static void resetPicasso() throws Exception {
        // Clears the private static field by reflection, so the next Picasso use builds a fresh
        // instance for the current application.
        Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        shop = TestSupport.shop();
        resetPicasso();
        app = RuntimeEnvironment.getApplication();
    }

    private ImageView load(String url) {
        ImageView view = new ImageView(app);
        AppUtils.loadImageCached(app, "news", "n1.png", view, url, 40, 30, R.drawable.ic_photos, R.drawable.ic_photos);
        return view;
    }

    /**
     * The server's n1.png is 16 pixels wide, so a 16-pixel bitmap shows that image reached the
     * view rather than a placeholder.
     */
    private static boolean shows16px(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 16;
    }

    @Test
    public void cachedFileShowsWithoutRequest() throws Exception {
        // Pre-placed file under the size-and-name key; the URL asks for n2.png, so showing a
        // 16-pixel image with an empty request log proves the file was used.
        File cached = new File(app.getDir("news", Context.MODE_PRIVATE), "40_30n1.png");
        Files.copy(new File("stubs/files/img/news/n1.png").toPath(), cached.toPath());
        ImageView view = load(AppConfig.ApiUrls.newsImageBaseUrl + "n2.png");
        waitFor(() -> shows16px(view));
        assertTrue(shop.requests().isEmpty());
    }

    @Test
    public void missingFileLoadsTheUrlAndSavesItUnderSizeAndName() throws Exception {
        File cached = new File(app.getDir("news", Context.MODE_PRIVATE), "40_30n1.png");
        ImageView view = load(AppConfig.ApiUrls.newsImageBaseUrl + "n1.png");
        // Waits for both the shown image and a non-empty cache file, since saving and showing may
        // finish at different times.
        waitFor(() -> shows16px(view) && cached.length() > 0);
        assertTrue(shop.requests().contains("/img/news/n1.png"));
    }

    @Test
    public void shareApkSendsTheApk() throws Exception {
        // The share must be an ACTION_SEND of type application/zip whose stream is a file URI
        // built from the installed APK's publicSourceDir.
        AppUtils.shareApk(app);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/zip", share.getType());
        String apk = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).publicSourceDir;
        assertNotNull(apk);
        assertEquals(Uri.parse("file://" + apk), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
