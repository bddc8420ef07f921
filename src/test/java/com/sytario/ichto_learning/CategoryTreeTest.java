/*
 * Checks navigation through the category tree on the main screen after categories are synced from
 * the shop server. Each test starts from the two top-level categories. Tapping a branch replaces
 * the list with its children and sets the title, back steps up one level, and tapping a leaf
 * starts the products screen for that category. ids lays the list out tall enough to bind every
 * row before reading the category behind each row, and click relies on that so the tapped holder
 * exists.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.ProductsActivity;
import com.sytario.ichto_learning.Main.adapters.CategoryAdapter;
import com.sytario.ichto_learning.Main.fragments.CategoryFragment;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryTreeTest {
    private ShopServer shop;
    private MainActivity main;
    private RecyclerView list;
    private CategoryFragment tree;

    @Before
    public void openTree() throws Exception {
        shop = TestSupport.shop();
        // Categories are synced into the local database before the activity is built, so the
        // fragment finds them on start.
        assertTrue(AppUtils.syncCategories(TestSupport.fetch(String.format(AppConfig.ApiUrls.categoriesUrl, 0, -1)),
                RuntimeEnvironment.getApplication()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.ac_lv_cat);
        tree = (CategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.am_fl_main);
        // The synced data has two top-level categories, ids 1 and 2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    private List<Integer> ids() {
        // A 4000 pixel height gives room to bind every row, so findViewHolderForAdapterPosition
        // returns a holder for each position instead of null for rows off screen.
        TestSupport.layout(list, 4000);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(((Category) ((CategoryAdapter.CategoryViewHolder) list.findViewHolderForAdapterPosition(i)).item).getId());
        }
        return ids;
    }

    private void click(int position) {
        // Called only for its layout, so the holder at position exists before the click.
        ids();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.ac_tv_cat)).getText().toString();
    }

    @Test
    public void branchesListTheirActiveChildrenAndBackGoesUp() throws Exception {
        assertEquals(Arrays.asList(1, 2), ids());
        assertEquals(main.getString(R.string.cats), title());
        String name = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lc_name)).getText().toString();

        // Category 1 opens its children 11, 12 and 13, and the title becomes the subcatsof text
        // filled with the tapped name.
        click(0);
        assertEquals(Arrays.asList(11, 12, 13), ids());
        assertEquals(String.format(main.getString(R.string.subcatsof), name), title());
        // Waits until the server has been asked for an image of this level.
        waitFor(() -> shop.requests().contains("/img/category/b1.png"));
        // Position 2 is id 13, which opens child 131 and starts no activity, so 13 is still a
        // branch.
        click(2);
        assertEquals(Arrays.asList(131), ids());
        assertNull(shadowOf(main).getNextStartedActivity());

        // onBackPressed returns true while a parent level exists and false at the top, leaving
        // back to the activity.
        assertTrue(tree.onBackPressed());
        assertEquals(Arrays.asList(11, 12, 13), ids());
        assertTrue(tree.onBackPressed());
        assertEquals(Arrays.asList(1, 2), ids());
        assertEquals(main.getString(R.string.cats), title());
        assertFalse(tree.onBackPressed());
    }

    @Test
    public void leafOpensItsProductsAndTheirReturnShowsTheLeafsLevel() throws Exception {
        // Position 1 is category 2; its first child, 21, is a leaf, so tapping it starts the
        // products screen carrying category 21 as a serializable extra.
        click(1);
        String name = title();
        click(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(21, ((Category) intent.getSerializableExtra(main.getString(R.string.myClass))).getId());
        // A canceled result must keep the list visible at the leaf's level, ids 21 and 22, under
        // the same title rather than going back to the top.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList(21, 22), ids());
        assertEquals(name, title());
    }
}
