/*
 * Shows one stylist per page in a swipeable pager, and each page carries a name, description,
 * photo and certificate list. onCreate takes the starting index from the arguments. onCreateView
 * then loads every stylist for AppConfig.softId and opens the pager at that index. When the pager
 * builds a page, that page runs its own database query for the stylist's certificates. It then
 * sizes the certificate list to its full content height, so every row shows inside the page
 * instead of the list scrolling on its own.
 */
package com.sytario.ichto_learning.Main.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.model.Certificate;
import com.sytario.ichto_learning.database.model.Stylist;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.List;

public class TeamDetailFragment extends Fragment {
    ViewPager pager;
    int position;
    int thumbnailSize;

    public TeamDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus the dividers between
     * them, so the list can sit inside another scrolling view without clipping. It does nothing
     * when the list has no adapter. For example, three rows measuring 40, 50 and 60 pixels with a
     * 2-pixel divider give 150 + 2 * 2 = 154.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // width spec of the list, children are measured without height limit
        final int maxWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;

        // add the height of each child
        View listItem = null;
        // The row view is passed back to getView as the recycled view. An adapter that reuses it
        // rebinds the same object for each index instead of inflating a new one.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            // Only the first row gets layout params set here, because later indexes get that same
            // view back when the adapter reuses it. CertificateAdapter inflates rows without a
            // parent, so a new root starts without layout params.
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(maxWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows, hence the count minus one. Math.max keeps the divider
        // count at zero for an empty list.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param2 Parameter 2.
     * @return A new instance of fragment TeamDetailFragment.
     */
    public static TeamDetailFragment newInstance(int param2) {
        // The index is stored under "param2", and onCreate(Bundle) reads it back with -1 as the default.
        TeamDetailFragment fragment = new TeamDetailFragment();
        Bundle args = new Bundle();
        args.putInt("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives -1. If there are no arguments at all, position keeps its default
            // of 0.
            position = getArguments().getInt("param2", -1);
        }

        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.team_thumbnail_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pager, container, false);
        pager = v.findViewById(R.id.pager);

        DatabaseManager dataAccess = new DatabaseManager(getActivity());
        dataAccess.open();
        // Loaded with the same getAll call as TeamGridFragment. An index passed from a grid tap
        // therefore points at the same stylist, as long as both calls return the same order.
        List<Stylist> teams = dataAccess.getTeamDao().getAll(AppConfig.softId);
        dataAccess.close();

        TeamPagerAdapter pagerAdapter = new TeamPagerAdapter(getActivity(), teams);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
        return v;
    }


    // ******************* PagerAdapter ******************** //
    private class TeamPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<Stylist> teams;

        public TeamPagerAdapter(Context context, List<Stylist> teams) {
            this.teams = teams;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public int getCount() {
            return teams.size();
        }

        /**
         * Builds the page for one stylist, adds it to the pager and returns the page view itself
         * as the page key. isViewFromObject and destroyItem both rely on that key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.adapter_team_detail, container,
                    false);

            Stylist model = teams.get(position);

            TextView tv = itemView.findViewById(R.id.asd_name);
            // Typefaces are loaded from assets each time a page is built. The name and the
            // certificate heading use one font, and the description uses the other.
            Typeface typeFace = Typeface.createFromAsset(TeamDetailFragment.this.getActivity().getAssets(), "font/titr.ttf");
            tv.setTypeface(typeFace);

            tv = itemView.findViewById(R.id.asd_desc);
            typeFace = Typeface.createFromAsset(TeamDetailFragment.this.getActivity().getAssets(), "font/titrb.ttf");
            tv.setTypeface(typeFace);

            tv = itemView.findViewById(R.id.asd_certi_str);
            typeFace = Typeface.createFromAsset(TeamDetailFragment.this.getActivity().getAssets(), "font/titr.ttf");
            tv.setTypeface(typeFace);

            tv = itemView.findViewById(R.id.asd_name);
            tv.setText(model.getName());

            tv = itemView.findViewById(R.id.asd_desc);
            tv.setText(model.getDescription());

            ListView certList = itemView.findViewById(R.id.asd_certfi_lv);
            // Opens a separate connection for each page and closes it before the adapter is built,
            // so the certificate list is fully in memory when the adapter gets it.
            DatabaseManager dataAccess = new DatabaseManager(TeamDetailFragment.this.getActivity());
            dataAccess.open();
            List<Certificate> certificates = dataAccess.getCertificateDao().getByStylist(AppConfig.softId, model.getId());
            dataAccess.close();
            CertificateAdapter adapter = new CertificateAdapter(context, certificates);
            certList.setAdapter(adapter);
            // Must come after setAdapter, because the helper returns early when the list has no
            // adapter.
            setListViewHeightBasedOnChildren(certList);

            ImageView imgv = itemView.findViewById(R.id.asd_image);
            // The image URL is the stylist base URL followed by the stored image name. The same
            // size is passed for both width and height.
            String imgUrl = AppConfig.ApiUrls.stylistImageBaseUrl + model.getImage();
            AppUtils.loadImageCached(TeamDetailFragment.this.getContext(), "certificate", model.getImage(), imgv, imgUrl, thumbnailSize, thumbnailSize, R.drawable.ic_photos, R.drawable.ic_photos);

            ((ViewPager) container).addView(itemView);

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of adapter_team_detail to be a LinearLayout. The key
            // compared here is the page view returned from instantiateItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

    }

    /**
     * Feeds one stylist's certificates to the list on a page, with one description per row.
     */
    public class CertificateAdapter extends BaseAdapter {

        private List<Certificate> certificates;
        private Context context;

        public CertificateAdapter(Context cntx, List<Certificate> certificates) {
            this.context = cntx;
            this.certificates = certificates;
        }

        public int getCount() {
            return certificates.size();
        }

        @Override
        public Object getItem(int i) {
            return certificates.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the positions themselves.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when no view is recycled. Every call rebinds the font and
            // text, since a reused row still shows an earlier certificate.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adapter_team_certificate, null);
            }

            TextView textView = view.findViewById(R.id.asc_desc);
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "font/titr.ttf");
            textView.setTypeface(typeFace);
            textView.setText(certificates.get(i).getDescription());

            return view;
        }
    }
}
