/*
 * Shows all stylists for AppConfig.softId as a grid of cells, each with a photo and a name.
 * onCreate reads the thumbnail size first. onCreateView then loads the stylists from the local
 * database and binds them to the grid adapter. It routes each tap to the main activity with the
 * tapped position, which the detail pager uses as its starting index. The host activity must be a
 * MainActivity, since it is cast to one.
 */
package com.sytario.ichto_learning.Main.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.database.DatabaseManager;
import com.sytario.ichto_learning.database.model.Stylist;
import com.sytario.ichto_learning.sai.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of stylists. Tapping a cell passes its grid position to MainActivity.showTeamMember.
 */
public class TeamGridFragment extends Fragment {
    GridView grid;

    int thumbnailSize;

    MainActivity activity;

    public TeamGridFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so the click listener can still reach the activity after onCreateView
        // returns.
        activity = (MainActivity) getActivity();

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_team, container, false);
        grid = v.findViewById(R.id.ft_grid_team);
        TextView tv = v.findViewById(R.id.ft_tv_title_team);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "font/titrb.ttf");
        DatabaseManager dataAccess = new DatabaseManager(getActivity());
        // The stylists are read synchronously while the view is built. The connection is closed
        // before the list goes to the adapter.
        dataAccess.open();
        List<Stylist> teams = dataAccess.getTeamDao().getAll(AppConfig.softId);
        dataAccess.close();
        TeamGridAdapter adapter = new TeamGridAdapter(getActivity(), teams);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the cell's position in the loaded list, not a database id.
                activity.showTeamMember(i);
            }
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate. It only needs resources, which the fragment can reach once
        // attached.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.team_thumbnail_size);
        super.onCreate(savedInstanceState);
    }

    public class TeamGridAdapter extends BaseAdapter {

        /**
         * This empty list is replaced by the constructor argument.
         */
        private List<Stylist> teams = new ArrayList<>();

        private Context context;

        public TeamGridAdapter(Context context, List<Stylist> teams) {
            this.teams = teams;
            this.context = context;
        }

        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int i) {
            return teams.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is the position itself.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Reuses a recycled cell when one is given. Every field is rebound below, because a
            // reused cell still holds an earlier stylist's name and image.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adapter_team_grid, parent, false);
            }

            ImageView imgv = view.findViewById(R.id.asg_image);
            TextView tv = view.findViewById(R.id.asg_name);
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "font/titr.ttf");
            tv.setTypeface(typeFace);

            Stylist model = teams.get(position);

            tv.setText(model.getName());

            String imgUrl = AppConfig.ApiUrls.stylistImageBaseUrl + model.getImage();
            // The same thumbnail size is passed for both width and height, and the photos drawable
            // serves for both fallback arguments.
            AppUtils.loadImageCached(getContext(), "team", model.getImage(), imgv, imgUrl, thumbnailSize, thumbnailSize, R.drawable.ic_photos, R.drawable.ic_photos);
            return view;
        }


    }

}
