/*
 * Shows the app's about screen. onCreateView inflates fragment_about, applies a font asset, and
 * fills a justified text view with the about string. Both the title and the site text open the
 * site_info address through an ACTION_VIEW intent. newInstance stores two strings in the arguments
 * bundle, and onCreate, which runs before onCreateView, reads them back into fields.
 */
package com.sytario.ichto_learning.Main.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.sai.JustifiedTextView;

@SuppressWarnings("unused")
public class AboutFragment extends Fragment {

    private TextView titleView;
    private TextView siteView;
    private JustifiedTextView commentView;

    private Typeface titleTypeface;
    private Typeface bodyTypeface;

    private String argument1;
    private String argument2;

    /**
     * The framework recreates fragments through a public no-argument constructor, so any state has
     * to travel in the arguments bundle instead.
     */
    public AboutFragment() {
    }

    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Both typefaces load the same asset file.
        titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/titr.ttf");
        bodyTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/titr.ttf");

        titleView = (TextView) view.findViewById(R.id.fh_tv_title_program);
        siteView = (TextView) view.findViewById(R.id.fh_tv_site_program);
        commentView = (JustifiedTextView) view.findViewById(R.id.fh_tv_comment_about);

        // Only the site view gets the title typeface, so the title view keeps the font from its
        // layout.
        siteView.setTypeface(titleTypeface);
        commentView.setTypeFace(bodyTypeface);
        commentView.setText(getResources().getString(R.string.about));
        // A line spacing of 16 and an 18sp size are applied after the text is set, so the
        // justified view must re-lay out the text when these change.
        commentView.setLineSpacing(16);

        commentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The title and site views get identical handlers, so tapping either one opens the same
        // address.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is read from resources at click time, which needs the fragment to
                // still be attached. startActivity throws ActivityNotFoundException if no app can
                // view the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_info)));
                startActivity(intent);
            }
        });

        siteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_info)));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance. In that case both fields stay null.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

}
