/*
 * Checks which fragment the main screen shows and how back behaves. shown drains the main looper
 * so pending fragment transactions are applied before it reads the fragment in the main container.
 * The menu test clicks each item in turn and expects a fixed section for it, ending back at
 * categories. The back test goes down into the first category; the first back restores the two top
 * categories and the title without finishing, and only the second back finishes the activity.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.fragments.AboutFragment;
import com.sytario.ichto_learning.Main.fragments.CategoryFragment;
import com.sytario.ichto_learning.Main.fragments.ContactUsFragment;
import com.sytario.ichto_learning.Main.fragments.MessageFragment;
import com.sytario.ichto_learning.Main.fragments.PagerFragment;
import com.sytario.ichto_learning.Main.fragments.TeamGridFragment;
import com.sytario.ichto_learning.sai.AppUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static Class<?> shown(MainActivity main) {
        // Fragment transactions are committed asynchronously, so the looper must run before the
        // container holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.am_fl_main).getClass();
    }

    @Test
    public void startsOnCategoriesAndTheMenuReachesEachSection() throws Exception {
        TestSupport.shop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CategoryFragment.class, shown(main));
        // items and sections are paired by index, so both arrays must keep the same order and
        // length.
        int[] items = {R.id.mm_news, R.id.mm_messages, R.id.mm_team, R.id.mm_about, R.id.mm_contact, R.id.mm_categories};
        Class<?>[] sections = {PagerFragment.class, MessageFragment.class, TeamGridFragment.class,
                AboutFragment.class, ContactUsFragment.class, CategoryFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(sections[i], shown(main));
        }
    }

    @Test
    public void backGoesUpTheTreeThenLeaves() throws Exception {
        TestSupport.shop();
        // Categories are synced before the activity starts so the list can load two top-level
        // rows.
        assertTrue(AppUtils.syncCategories(TestSupport.fetch(String.format(AppConfig.ApiUrls.categoriesUrl, 0, -1)),
                RuntimeEnvironment.getApplication()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.ac_lv_cat);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The tall layout binds a holder at position 0 so it can be clicked.
        TestSupport.layout(list, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first top-level category has three children.
        assertEquals(3, list.getAdapter().getItemCount());

        main.onBackPressed();
        // While the tree is below the top, back is used by the tree and must not finish the
        // activity.
        assertFalse(main.isFinishing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.cats), ((TextView) main.findViewById(R.id.ac_tv_cat)).getText().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
