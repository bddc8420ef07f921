/*
 * Checks the products screen against ShopServer data. Setup stores the category and product
 * answers through AppUtils, then waits for MainActivity's list to show two rows. open() clicks
 * through that list and builds ProductsActivity from the intent that MainActivity starts. The
 * tests cover the grid's rows, title, icon request and page intent, the grid being told of changes
 * during a second load, and the empty-category message.
 */
package com.sytario.ichto_learning;

import static com.sytario.ichto_learning.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.ProductsActivity;
import com.sytario.ichto_learning.Main.Products_moreActivity;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    private ShopServer shop;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openMain() throws Exception {
        shop = TestSupport.shop();
        // Both answers go through the app's own sync calls, which must return true. That way
        // MainActivity reads filled tables rather than empty ones.
        assertTrue(AppUtils.syncCategories(TestSupport.fetch(String.format(AppConfig.ApiUrls.categoriesUrl, 0, -1)), RuntimeEnvironment.getApplication()));
        assertTrue(AppUtils.syncProducts(TestSupport.fetch(String.format(AppConfig.ApiUrls.allProductsUrl, 0)), RuntimeEnvironment.getApplication()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.ac_lv_cat);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Without a measure and layout, the RecyclerView has bound no rows and
     * findViewHolderForAdapterPosition returns null. A height of 4000 px leaves room for rows
     * shown after a click.
     */
    private void click(int position) {
        TestSupport.layout(list, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Both clicks hit the same list. The second position is counted in the list as it stands after
     * the first click, and only the second click is expected to start an activity.
     */
    private ProductsActivity open(int branch, int leaf) throws Exception {
        click(branch);
        click(leaf);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
        waitFor(() -> products.findViewById(R.id.ap_pv_main).getVisibility() == View.GONE);
        return products;
    }

    @Test
    public void gridListsTheCategoryProductsAndOpensAPage() throws Exception {
        ProductsActivity products = open(0, 0);
        GridView grid = products.findViewById(R.id.ap_lv_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, products.findViewById(R.id.ap_tv_noresult).getVisibility());
        // The title is compared with the server's own name for category 11, the leaf that open(0,
        // 0) reaches.
        String leaf = shop.rows("categories").stream().filter(r -> r.get("id").equals("11")).findFirst().get().get("name");
        assertEquals(String.format(products.getString(R.string.productsofcat), leaf),
                ((TextView) products.findViewById(R.id.ap_tv_title)).getText().toString());
        waitFor(() -> shop.requests().contains("/img/category/c11.png"));

        // Clicking grid row 1 must pass 1 as the page index, and AppConfig.products must hold that
        // product at the same index. Category 11 holds products 101 and 102, so index 1 is 102.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent page = shadowOf(products).getNextStartedActivity();
        assertEquals(Products_moreActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("apm_page_product", -1));
        assertEquals(102, AppConfig.products.get(1).getId());
    }

    @Test
    public void gridIsToldOfEveryChangeWhileTheNextLoadRuns() throws Exception {
        ProductsActivity first = open(0, 0);
        List<Runnable> loads = new ArrayList<>();
        // From here on, each AsyncTask's background work is queued in loads rather than run, so
        // the second activity's load waits until the test starts it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ProductsActivity again = Robolectric.buildActivity(ProductsActivity.class, first.getIntent()).setup().get();
        GridView grid = again.findViewById(R.id.ap_lv_list);
        loads.get(0).run();
        // GridView keeps its own count, which only follows the adapter when the adapter reports a
        // change. Equal counts show that the load announced its result.
        assertEquals(grid.getAdapter().getCount(), grid.getCount());
        waitFor(() -> grid.getCount() == 2);
    }

    @Test
    public void categoryWithOnlyInactiveProductsShowsNoResult() throws Exception {
        ProductsActivity products = open(1, 1);
        assertEquals(0, ((GridView) products.findViewById(R.id.ap_lv_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, products.findViewById(R.id.ap_tv_noresult).getVisibility());
    }
}
