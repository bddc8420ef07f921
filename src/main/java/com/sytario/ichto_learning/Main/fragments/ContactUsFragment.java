/*
 * Shows the contact screen. onCreateView inflates fragment_contact_us, looks up its text, row and
 * icon views, and attaches click handlers. The phone and mobile numbers are dialled through
 * AppUtils.dialNumber. The site row opens the site_info address. The email row offers a chooser
 * for an ACTION_SEND intent to the configured address. One icon opens a URI in a named package
 * through AppUtils.openUriInPackage. The class declares no constructor or factory, so arguments
 * exist only if the caller sets them.
 */
package com.sytario.ichto_learning.Main.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.sai.AppUtils;

public class ContactUsFragment extends Fragment {
    private TextView addressView;
    private TextView addressTitleView;
    private TextView phoneView;
    private TextView phoneTitleView;
    private TextView mobileView;
    private TextView emailView;
    private TextView emailTitleView;
    private TextView siteView;
    private TextView siteTitleView;
    private ImageView instagramIcon;
    private ImageView telegramIcon;
    private ImageView facebookIcon;
    private ImageView linkedinIcon;
    /**
     * The site and email clicks go on these whole rows rather than on their text views, so tapping
     * anywhere in a row works.
     */
    private LinearLayout siteLayout;
    private LinearLayout emailLayout;

    private Typeface titleTypeface;
    private Typeface bodyTypeface;

    private String argument1;

    private String argument2;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // Both typeface fields load the same font asset.
        titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/titr.ttf");
        bodyTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/titr.ttf");

        addressView = (TextView) view.findViewById(R.id.fc_tv_add_contact);
        addressTitleView = (TextView) view.findViewById(R.id.fc_tv_title_add_contact);
        phoneTitleView = (TextView) view.findViewById(R.id.fc_tv_title_tel_contact);
        phoneView = (TextView) view.findViewById(R.id.fc_tv_tel_contact);
        mobileView = (TextView) view.findViewById(R.id.fc_tv_mob_contact);
        emailTitleView = (TextView) view.findViewById(R.id.fc_tv_title_email_contact);
        emailView = (TextView) view.findViewById(R.id.fc_tv_email_contact);
        siteTitleView = (TextView) view.findViewById(R.id.fc_tv_title_site_contact);
        siteView = (TextView) view.findViewById(R.id.fc_tv_site_contact);

        instagramIcon = (ImageView) view.findViewById(R.id.fc_img_instagram);
        telegramIcon = (ImageView) view.findViewById(R.id.fc_img_telegram);
        facebookIcon = (ImageView) view.findViewById(R.id.fc_img_facebook);
        linkedinIcon = (ImageView) view.findViewById(R.id.fc_img_linkedin);

        siteLayout = (LinearLayout) view.findViewById(R.id.fc_linear_site_contact);
        emailLayout = (LinearLayout) view.findViewById(R.id.fc_linear_email_contact);



        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from string resources at click time, so the fragment must
                // still be attached. AppUtils does the dialling.
                AppUtils.dialNumber(getString(R.string.tel),getContext());
            }
        });

        mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the phone number, but with the mob string.
                AppUtils.dialNumber(getString(R.string.mob),getContext());

            }
        });

        siteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws ActivityNotFoundException if no app can view the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_info)));
                startActivity(intent);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in
                // one.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                intent.setType("text/html");
                // Wrapping the intent in a chooser titled "Email:" makes the user pick an app each
                // time instead of using a default.
                intent = Intent.createChooser(intent, "Email:");
                startActivity(intent);
            }
        });

        telegramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URI comes from the telegram string resource, and the target package is named
                // explicitly. Choosing between that package and any fallback is left to AppUtils.
                AppUtils.openUriInPackage(getString(R.string.telegram),"org.telegram.messenger",getContext());
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        linkedinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a newInstance here, getArguments returns null unless the creator called
        // setArguments, and then both fields stay null.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }
}
