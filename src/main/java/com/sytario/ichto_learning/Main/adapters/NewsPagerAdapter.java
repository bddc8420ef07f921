/*
 * Builds one ViewPager page per News item. For each page, instantiateItem inflates
 * fragment_news_more, puts the subject in the title view and the content in a justified text view,
 * starts a cached image load, and adds the page to the pager. The inflated page view itself is
 * returned as the page key, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.sytario.ichto_learning.Main.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytario.ichto_learning.AppConfig.ApiUrls;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.model.News;
import com.sytario.ichto_learning.sai.AppUtils;
import com.sytario.ichto_learning.sai.JustifiedTextView;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<News> news;
    private Typeface typeface;
    private int thumbnailSize;
    /**
     * These view fields are overwritten on each instantiateItem call, so they only ever refer to
     * the most recently built page.
     */
    private TextView titleView;
    private JustifiedTextView contentView;
    private ImageView imageView;

    private Context context;
    public NewsPagerAdapter(Context context, List<News> news) {


        this.news = news;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }




    @Override
    public int getCount() {
        return news.size();
    }




    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so identity comparison is enough.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.fragment_news_more, container,
                false);

        News selectedNews= news.get(position);

        // The font asset and thumbnail size are reloaded on every page creation rather than once
        // in the constructor.
        typeface = Typeface.createFromAsset(context.getAssets(), "font/titr.ttf");
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail);

        titleView = (TextView) itemView.findViewById(R.id.fnm_tv_news);
        contentView = (JustifiedTextView) itemView.findViewById(R.id.fnm_tv_content_news);
        imageView = (ImageView) itemView.findViewById(R.id.fnm_img_news);

        contentView.setTypeFace(typeface);
        // Line spacing of 14 and an 18sp text size are applied to the content view before its text
        // is set.
        contentView.setLineSpacing(14);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        titleView.setText(selectedNews.getSubject());
        contentView.setText(selectedNews.getContent());

        // The image URL is the news image base URL plus the item's image name, and the same name
        // is passed for the "news" cache group.
        String imageUrl = ApiUrls.newsImageBaseUrl + selectedNews.getImage();
        AppUtils.loadImageCached(
                context, "news", selectedNews.getImage(), imageView,
                imageUrl, thumbnailSize, thumbnailSize,
                R.drawable.back_arghavan_wide, R.drawable.back_arghavan_wide);
        ((ViewPager) container).addView(itemView);

        // The page has already been added to the pager above, and the pager needs that before it
        // can show the page. The view is then returned as the page's key.
        return itemView;
    }

    /**
     * The cast, like the one in isViewFromObject, requires the root of fragment_news_more to be a
     * LinearLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);

    }
}
