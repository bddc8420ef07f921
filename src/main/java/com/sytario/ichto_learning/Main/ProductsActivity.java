/*
 * Loads the current category's products from the local database on a background task and shows
 * them in a grid under a header image and a title. loadProducts clears the shared
 * AppConfig.products list, shows the progress view and starts LoadProductsTask. The task replaces
 * that list, and then, on the UI thread, onPostExecute hides the progress view and displayProducts
 * hands the new list to the adapter. Only one load runs at a time, because loadTask stays non-null
 * from the start of a load until its callback. Each grid cell opens Products_moreActivity with its
 * position.
 */
package com.sytario.ichto_learning.Main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.Main.fragments.CategoryFragment;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.database.model.Product;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.List;

/**
 * Shows the products of the category chosen in CategoryFragment as a grid. The list lives in
 * AppConfig.products, which Products_moreActivity also reads by position, so both screens depend
 * on the same list.
 */
public class ProductsActivity extends AppCompatActivity {

    ProductsAdapter adapter;

    private DatabaseManager database;
    GridView gridView;
    TextView noResultView;
    private View mainView;
    TextView titleView;
    /**
     * Pixel size passed for the header image request. It is only read from R.dimen.image_thumbnail
     * inside getView, so it is still 0 when onCreate asks for the header image.
     */
    private int thumbnailSize;

    /**
     * Non-null while a load runs. loadProducts uses it as a guard, and both onPostExecute and
     * onCancelled set it back to null so a later load can start.
     */
    private LoadProductsTask loadTask = null;
    /**
     * Swaps the progress view (mainView) and the grid. With show true, the progress view is made
     * visible and fades to alpha 1, and the grid, when animate is set, fades to 0 and is hidden;
     * show false does the reverse. Visibility is set both before the fade and in onAnimationEnd,
     * so the end state holds once the fade completes. Below API 13 the swap happens at once, with
     * no fades.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // With animate false the grid's alpha and visibility are left alone. loadProducts
            // passes false, so only the progress view changes when a load starts.
            if (animate) {
                gridView.setVisibility(show ? View.GONE : View.VISIBLE);

                gridView.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        gridView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
            }

            mainView.setVisibility(show ? View.VISIBLE : View.GONE);
            mainView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mainView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mainView.setVisibility(show ? View.VISIBLE : View.GONE);
            gridView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void loadProducts(){
        // A call made while a task is running returns at once, so two tasks never write
        // AppConfig.products at the same time.
        if (loadTask != null) return;
        showProgress(true, false);
        // The last load's products go here, on the UI thread, and the grid is told.
        AppConfig.products.clear();
        adapter.notifyDataSetChanged();

        try {
            loadTask = new LoadProductsTask();
            loadTask.execute((Void) null);
        }catch (Exception ex){}
    }

    private void displayProducts(){
        // A null or empty result leaves the adapter on its current list, which loadProducts
        // cleared, and leaves noResultView as it is. The grid is made visible in every case.
        if (AppConfig.products != null && AppConfig.products.size()>0) {
            adapter.setItems(AppConfig.products);
            adapter.notifyDataSetChanged();
            noResultView.setVisibility(View.GONE);
        }
        gridView.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fades this screen in and the previous one out, in place of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_products);

        // category is used right away, so the starting intent must carry a Category under this key.
        Category category = (Category) getIntent().getSerializableExtra(getString(R.string.myClass));
        ImageView catImg = (ImageView) findViewById(R.id.productPhoto);

        String imageGuid = category.getImage();
        // The category's image value serves two purposes: it is the cache key in the "category"
        // group and the suffix of the category image base URL.
        String imageUrl = AppConfig.ApiUrls.categoryImageBaseUrl + category.getImage();
        AppUtils.loadImageCached(this, "category", imageGuid, catImg, imageUrl
                , thumbnailSize, thumbnailSize, R.mipmap.category_header_photo , R.mipmap.category_header_photo);

        database = new DatabaseManager(getApplicationContext());

        noResultView = (TextView) findViewById(R.id.ap_tv_noresult);
        titleView = (TextView) findViewById(R.id.ap_tv_title);
        gridView = (GridView) findViewById(R.id.ap_lv_list);
        mainView = findViewById(R.id.ap_pv_main);

        // The adapter starts with whatever AppConfig.products holds now. displayProducts later
        // passes in the list from the load.
        adapter = new ProductsAdapter(ProductsActivity.this, AppConfig.products);
        gridView.setAdapter(adapter);

        // The title uses CategoryFragment.selectedCategory rather than the intent's category, and
        // the task also loads by selectedCategory's id. Both must therefore refer to the category
        // whose image is shown.
        titleView.setText(String.format(getString(R.string.productsofcat), CategoryFragment.selectedCategory.getName()));
        // Must come after setAdapter, because loadProducts calls notifyDataSetChanged on the
        // adapter.
        loadProducts();

    }

    /**
     * Grid adapter over a raw List whose elements are cast to Product. The item id is simply the
     * position.
     */
    public class ProductsAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List items;
        Context context;
        public ProductsAdapter(Context context,
                               List items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Only swaps the reference. The caller must then call notifyDataSetChanged, as
         * displayProducts does.
         */
        public void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Child views of one cell, stored as the cell's tag so that recycled cells skip
         * findViewById.
         */
        class ViewHolder {
            TextView nameView;
            ImageView imageView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Re-read on every bind and written to the activity field that the header image
            // request uses.
            thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lele_product, null);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.lp_name);
                holder.imageView = (ImageView) convertView.findViewById(R.id.lp_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            Product product = (Product) items.get(position);

            holder.nameView.setText(product.getName());

            // The listener is set again on each bind, so a recycled cell opens the position it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is passed. Products_moreActivity looks it up in
                    // AppConfig.products, so the list must stay unchanged between the click and
                    // that lookup.
                    Intent myIntent = new Intent(getApplicationContext(), Products_moreActivity.class);
                    myIntent.putExtra("apm_page_product", position);
                    startActivity(myIntent);
                }
            });
            return convertView;
        }
    }

    /**
     * Loads the products of selectedCategory into AppConfig.products off the main thread. It
     * returns true only when the DAO gives a non-null list. Any exception returns false.
     */
    public class LoadProductsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Runs on a worker thread. The DAO returns the products whose category id matches
                // selectedCategory's id.
                database.open();
                    // This puts a new list object into AppConfig.products instead of filling the
                    // old one. The adapter only sees it after setItems in displayProducts.
                    AppConfig.products = database.getProductDao().findAll(CategoryFragment.selectedCategory.getId());
                database.close();

                return AppConfig.products != null;

            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            loadTask = null;
            showProgress(false, true);
            displayProducts();
        }

        @Override
        protected void onCancelled() {
            // On cancel, displayProducts is not called. The animated showProgress still makes the
            // grid visible, holding the list that was cleared at the start of the load.
            loadTask = null;
            showProgress(false,true);
        }
    }

}
