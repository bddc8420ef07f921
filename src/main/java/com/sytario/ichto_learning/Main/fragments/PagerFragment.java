/*
 * Shows news items in a swipeable pager that opens on a page chosen by the caller. onCreate stores
 * the first argument as the start page and reads the thumbnail dimension. onCreateView then
 * reloads the news list from the local database into the static AppConfig.news, builds the adapter
 * on that list and jumps to the start page. Because AppConfig.news is static, any other code that
 * still holds the old list sees it emptied.
 */
package com.sytario.ichto_learning.Main.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.Main.adapters.NewsPagerAdapter;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.DatabaseManager;

public class PagerFragment extends Fragment {

    /**
     * Holds the start page as text. onCreateView parses it with Integer.valueOf, so "param1" must
     * hold a decimal integer.
     */
    private String initialPage = "";
    private ViewPager pager;
    private NewsPagerAdapter pagerAdapter;

    private int thumbnailSize;

    public PagerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PagerFragment.
     */
    public static PagerFragment newInstance(String param1, String param2) {
        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialPage = getArguments().getString("param1");
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pager, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);

        DatabaseManager dataAccess = new DatabaseManager(getActivity());
        // Empties the list object the field currently points to, and any adapter still bound to it
        // sees that too. The field is then pointed at the freshly loaded list.
        AppConfig.news.clear();
        dataAccess.open();
        AppConfig.news = dataAccess.getNewsDao().findAll(AppConfig.softId);
        dataAccess.close();

        pagerAdapter = new NewsPagerAdapter(getActivity(), AppConfig.news);
        pager.setAdapter(pagerAdapter);
        // For example, "2" opens the third news item.
        pager.setCurrentItem(Integer.valueOf(initialPage));

        return v;
    }
}
