/*
 * Shows an about screen that displays the installed version and whose buttons, text and images
 * open web pages, the store page or a share flow. onCreateView inflates the layout, registers the
 * fragment as the click listener on six views and fills the version label. onClick then maps each
 * view id to an action, and the link ids go through openUrl.
 */
package com.solvoza.volumeinnotification;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutAppFragment extends Fragment implements View.OnClickListener {

    /**
     * These views are bound in onCreateView, and the listener is attached there too, so onClick
     * can only fire once inflation has run.
     */
    Button rateUsButton, shareButton;
    TextView websiteView;
    ImageView facebookImage, twitterImage, googlePlusImage;

    /**
     * onClick passes these three URL fields to openUrl for the matching image ids.
     */
    String googlePlusUrl = "https://plus.google.com/u/0/b/000000000000000000000/000000000000000000000/posts";
    String twitterUrl = "https://twitter.com/ExampleDeveloper";
    String facebookUrl = "https://www.facebook.com/exampledeveloperapps";

    /**
     * Wraps the parsed URL in an ACTION_VIEW intent and starts it from the given activity, so the
     * system picks an app that handles the URL's scheme.
     */
    public static void openUrl(String url, Activity context) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Each id here must match one registered in onCreateView; a click from a view whose id has
        // no case does nothing.
        switch (view.getId()) {
            case R.id.btnRateUs:
                // Rate and share are handed to IntentHelper with the hosting activity.
                IntentHelper.openMarketPage(getActivity());
                break;
            case R.id.btnShare:
                IntentHelper.openAppFamily(getActivity());
                break;
            case R.id.txtYogeshDama:
                openUrl("http://www.developer.example", getActivity());
                break;
            case R.id.imgTweeter:
                openUrl(twitterUrl, getActivity());
                break;
            case R.id.imgFB:
                openUrl(facebookUrl, getActivity());
                break;
            case R.id.imgGPlus:
                openUrl(googlePlusUrl, getActivity());
                break;


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.aboutapp_layout, container,
                false);

        rateUsButton = view.findViewById(R.id.btnRateUs);
        rateUsButton.setOnClickListener(this);

        shareButton = view.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);

        websiteView = view.findViewById(R.id.txtYogeshDama);
        websiteView.setOnClickListener(this);

        facebookImage = view.findViewById(R.id.imgFB);
        facebookImage.setOnClickListener(this);

        twitterImage = view.findViewById(R.id.imgTweeter);
        twitterImage.setOnClickListener(this);

        googlePlusImage = view.findViewById(R.id.imgGPlus);
        googlePlusImage.setOnClickListener(this);

        // The version label gets no listener; it is only filled in below.
        TextView version = view.findViewById(R.id.txtVersion);


        // Looks up this app's own package with flags 0, which asks for no extra data, and shows
        // its versionName. If the lookup throws NameNotFoundException, the label shows a question
        // mark instead.
        try {
            String packageName = getActivity().getApplicationContext().getPackageName();
            version.setText("Version: " + getActivity().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("Version: ?");
        }

        return view;
    }

}
