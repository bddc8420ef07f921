/*
 * Shows a list of categories as grid cells, each with the category's name and a thumbnail fetched
 * through AppUtils.loadImageCached, and passes taps back to the owning CategoryFragment.
 * RecyclerView asks onCreateViewHolder for cells, which hands off to newViewHolder.
 * onBindViewHolder casts the holder and hands off to bindViewHolder. The list being shown can be
 * swapped at any time through setCategories, which rebinds every cell.
 */
package com.sytario.ichto_learning.Main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.ichto_learning.AppConfig.ApiUrls;
import com.sytario.ichto_learning.Main.fragments.CategoryFragment;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.model.Category;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private List<Category> categories;
    private Context context;
    /**
     * Read once from the image_thumbnail dimension in the constructor and used as both width and
     * height for every thumbnail load.
     */
    private int thumbnailSize;
    /**
     * Receives taps. Its onItemClick looks the position up in its own visibleCategories, so
     * positions match only once setCategories has been given that same list.
     */
    private CategoryFragment listener;

    public CategoryAdapter(List data, Context context, CategoryFragment mainFragment) {
        categories = data;
        this.context = context;
        listener = mainFragment;

        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return categories.size();
    }

    public CategoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = (LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lele_cat, parent, false));
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder
        // instances.
        bindViewHolder((CategoryViewHolder) holder, position);
    }

    public void bindViewHolder(final CategoryViewHolder holder, final int position) {
        holder.item = categories.get(position);

        // The constructor accepts a raw List, so an element may be null or not a Category. In that
        // case nothing is bound and a recycled cell keeps the name, image and click handler from
        // its previous use.
        if (holder.item instanceof Category) {
            Category cat = (Category) holder.item;

            holder.nameView.setText(cat.getName());

            // The full URL is the category image base URL plus the image name. The bare image name
            // is passed as well, under the "category" group, for the cached loader.
            String imageUrl = ApiUrls.categoryImageBaseUrl + cat.getImage();
            AppUtils.loadImageCached(
                    context, "category",
                    cat.getImage(), holder.imageView,
                    imageUrl, thumbnailSize, thumbnailSize,
                    R.mipmap.ic_launcher, R.mipmap.ic_launcher);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this cell was bound, not the holder's
                    // current adapter position.
                    listener.onItemClick(position, holder.itemView);
                }
            });
        }
    }

    public void setCategories(List<Category> categories) {
        // Keeps the caller's list reference rather than a copy, so later changes the caller makes
        // to that list show up on the next rebind.
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public Object item;
        public final TextView nameView;
        public final ImageView imageView;

        public final View itemView;

        public CategoryViewHolder(View view)
        {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.lc_name);
            imageView = (ImageView) view.findViewById(R.id.lc_img);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
