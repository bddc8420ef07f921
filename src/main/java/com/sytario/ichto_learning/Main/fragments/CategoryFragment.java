/*
 * Lets the user walk a category tree one level at a time in a grid. onCreateView resets the static
 * selectedCategory to a root with id -1 and starts LoadCategoriesTask, which reads every category
 * from DatabaseManager off the main thread. The task appends the root, stores the list in both
 * AppConfig.categories and allCategories, and then shows the root's children. A tap routed from
 * CategoryAdapter makes the tapped item the selection and shows its children. If it has none,
 * ProductsActivity is opened for it. onBackPressed and navigateUp climb back up by parentId. The
 * adapter and this fragment share the visibleCategories list, so grid positions index it directly.
 */
package com.sytario.ichto_learning.Main.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.AppConfig.ApiUrls;
import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.ProductsActivity;
import com.sytario.ichto_learning.Main.adapters.CategoryAdapter;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.SpacingItemDecoration;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and outlives the fragment. An id of -1 marks the
     * root, and onCreateView resets the object to that root.
     */
    public static Category selectedCategory = new Category();
    /**
     * Static. It is replaced by the loader's result, which also holds the root, so lookups by id
     * can reach the root.
     */
    static List<Category>allCategories;
    /**
     * Holds the children of the selected category. The same instance is passed to the adapter, so
     * a tapped position indexes straight into it.
     */
    ArrayList<Category> visibleCategories;

    private MainActivity activity = null;
    private Resources resources = null;
    RecyclerView recyclerView;
    TextView titleView;
    ImageView headerImage;

    private CategoryAdapter adapter;

    private View progressView;

    private DatabaseManager database;
    private LoadCategoriesTask loadTask = null;

    public CategoryFragment() {

        visibleCategories = new ArrayList<>();
    }

    private String argument1;

    private String argument2;

    public static CategoryFragment newInstance(String param1, String param2) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Keeps the categories whose parentId equals the selected id. For example, with id 5 selected,
     * every category with parentId 5 becomes visible. A non-null view means the call came from a
     * tap, and only then does an empty result open ProductsActivity. Calls after loading or going
     * back pass null.
     */
    private void showCategoryList(View view, Category clickedCategory) {

        visibleCategories.clear();
        int size = allCategories.size();

        for (int i = 0; i < size; i++) {
            if (allCategories.get(i).getParentId() == selectedCategory.getId()) {
                visibleCategories.add(allCategories.get(i));

            }

        }
        if (visibleCategories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // Passes the same list instance on each call, so the adapter and onItemClick always
            // read the same contents.
            adapter.setCategories(visibleCategories);
        } else {
            if (view != null) {
                recyclerView.setVisibility(View.GONE);
                Intent intent = new Intent(activity, ProductsActivity.class);
                intent.putExtra(getString(R.string.myClass), clickedCategory);
                // Started through the activity, so the result is delivered to the host activity's
                // onActivityResult rather than to this fragment's.
                activity.startActivityForResult(intent, 24);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        // The root shows its own name. Any other category shows it inside the subcatsof format,
        // plus a banner image loaded with -1 for both sizes, where the adapter passes a thumbnail
        // size.
        if (selectedCategory.getId() == -1) {
            titleView.setText(selectedCategory.getName());
        } else {
            titleView.setText(String.format(getString(R.string.subcatsof), selectedCategory.getName()));
            AppUtils.loadImageCached(getContext(), "category", selectedCategory.getBanner(), headerImage,
                    ApiUrls.categoryImageBaseUrl + selectedCategory.getBanner(), -1, -1,
                    R.mipmap.category_header_photo, R.mipmap.category_header_photo);
        }

    }

    /**
     * On API 13 and above, fades the list and the progress view over the system short animation
     * time, and sets the final visibility again when each fade ends. When animated is false on
     * those versions, only the progress view changes. Older versions just switch visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setLoading(final boolean isLoading, final boolean animated) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final int animationDuration =
                    resources.getInteger(android.R.integer.config_shortAnimTime);

            if (animated) {
                // Visibility is set before the fade starts and set again in the end listener, so
                // the final state holds however the fade ends.
                recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                recyclerView.animate()
                        .setDuration(animationDuration)
                        .alpha(isLoading ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                            }
                        });
            }

            progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);

            progressView.animate()
                    .setDuration(animationDuration)
                    .alpha(isLoading ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                        }
                    });

        } else {
            progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    private void loadCategories() {
        // Only one load runs at a time. loadTask is cleared again in onLoadFinished or
        // onCancelled.
        if (loadTask != null) return;

        setLoading(true, true);
        loadTask = new LoadCategoriesTask();
        // The cast to Void passes a single null element as the varargs array.
        loadTask.execute((Void) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be MainActivity.
        activity = (MainActivity) getActivity();
        resources = getResources();
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        database = new DatabaseManager(getContext());
        // The root object is reset on every view creation because the static selection may still
        // point at a category from an earlier visit.
        selectedCategory.setId(-1);
        selectedCategory.setName(getString(R.string.cats));
        // The adapter starts with this empty list. The loader later points allCategories at a
        // different list, and the adapter only gets new data when showCategoryList passes
        // visibleCategories in.
        allCategories = new ArrayList<>();
        titleView = (TextView) view.findViewById(R.id.ac_tv_cat);
        headerImage =(ImageView) view.findViewById(R.id.ac_iv_cat);
        recyclerView = (RecyclerView) view.findViewById(R.id.ac_lv_cat);
        progressView = view.findViewById(R.id.ac_pv_cat);

        recyclerView.stopScroll();
        recyclerView.setLayoutManager(new GridLayoutManager(activity,
                resources.getInteger(R.integer.categoryColumnNumber)));
        adapter = new CategoryAdapter(allCategories,getContext(),this);
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.gridViewItemSpacing)));
        recyclerView.setAdapter(adapter);

        loadCategories();

        return view;
    }

    public void onItemClick(int position, View view) {

        // This is valid only because the adapter is showing visibleCategories, so the two
        // positions match.
        selectedCategory = visibleCategories.get(position);
        showCategoryList(view, selectedCategory);

    }

    /**
     * Linear search by id. Returns null if no category has that id.
     */
    private Category findCategoryById(int parentId) {
        int size = allCategories.size();
        for (int i = 0; i < size; i++) {
            if (allCategories.get(i).getId() == parentId) {
                return allCategories.get(i);
            }
        }

        return null;
    }

    public boolean navigateUp() {
        // For example, a selected category with parentId 3 makes category 3 the selection and
        // shows its children. A top-level category has parentId -1, which finds the root, because
        // the root was added to allCategories.
        selectedCategory =findCategoryById(selectedCategory.getParentId());

        if (selectedCategory != null) {
            showCategoryList(null, null);
            return true;
        } else {
            return false;
        }
    }

    public boolean onBackPressed() {

        // At the root (id -1) this returns false so the caller handles back itself. Otherwise it
        // returns whether a parent was found.
        if (selectedCategory.getId() != -1) {
            if (!navigateUp()) {
                return false;
            } else {
                return true;
            }

        }else
            return false;

    }


    /**
     * doInBackground runs loadInBackground on a worker thread. onPostExecute then passes the
     * result to onLoadFinished on the main thread.
     */
    public class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {

        LoadCategoriesTask() {
        }

        protected Boolean loadInBackground(final Void... params) {
            try {
                // The shared config list is emptied first and then replaced by the database
                // result, so a failure leaves it empty.
                AppConfig.categories.clear();
                database.open();
                // Only categories matching AppConfig.softId are read.
                List<Category> result = database.getCategoryDao().findAll(AppConfig.softId);
                database.close();

                // AppConfig.categories and allCategories now refer to one list, so the root
                // added below appears in both.
                AppConfig.categories = result;
                allCategories = AppConfig.categories;

                // The root category stays in the list so that navigating up can reach it.
                selectedCategory.setParentId(0);
                // The root gets parentId 0, and this mutates the shared static object rather than
                // adding a copy.
                allCategories.add(selectedCategory);




                return allCategories != null;

            }catch (Exception exc){
                // Any exception, including one from open or from adding to a null result, closes
                // the database and reports false.
                database.close();
                return false;
            }

        }

        protected void onLoadFinished(final Boolean success) {
            // Cleared first so that a later loadCategories call can start a new task.
            loadTask = null;
            setLoading(false, true);

            if (success) {
                // With the selection still at the root, this shows the top-level categories, those
                // with parentId -1.
                showCategoryList(null, null);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return loadInBackground(params);
        }

        @Override
        protected void onCancelled() {
            // Cancellation also clears the task and hides the progress view, but does not show a
            // list.
            loadTask = null;
            setLoading(false, true);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onLoadFinished(success);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only present when the fragment was built through newInstance.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }
}
