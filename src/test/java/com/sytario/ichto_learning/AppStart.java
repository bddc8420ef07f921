/*
 * Starts the app from its splash screen against the local shop server and follows the splash into
 * the main screen. It then waits until the category list has rows, prints the screen title and
 * each category name, and writes a picture of the whole window to a PNG under target. The main
 * activity must be built from the intent the splash started, so the splash has to run first.
 * Layout is forced by hand at 1080 by 1920 pixels, which is the 360 by 640 dp xxhdpi configuration
 * times 3, and the bitmap uses the same size.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start against the shop stand-in: run with mvn -B -ntp test -Dtest=AppStart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.shop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until the splash has queued an activity start; peek leaves the intent queued so
        // the next line can take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        RecyclerView list = main.findViewById(R.id.ac_lv_cat);
        View decor = main.getWindow().getDecorView();
        // layout sits inside the condition so the window is measured and laid out again on every
        // poll; it always returns true, so only the child count decides when this ends.
        waitFor(() -> layout(decor) && list.getChildCount() > 0);
        // After rows appear, laying out goes on for about 1500 ms more before drawing, because the
        // second condition only turns true once the clock passes end.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> layout(decor) && System.currentTimeMillis() > end);

        System.out.println("Screen: " + ((TextView) main.findViewById(R.id.ac_tv_cat)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  category: " + ((TextView) list.getChildAt(i).findViewById(R.id.lc_name)).getText());
        }
        // The bitmap matches the forced layout size, so the decor view fills it exactly.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    /**
     * EXACTLY specs pin the decor view to 1080 by 1920 whatever its children ask for; the constant
     * true result lets the call be chained with && inside waitFor conditions.
     */
    private static boolean layout(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return true;
    }
}
