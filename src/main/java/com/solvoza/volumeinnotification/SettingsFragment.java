/*
 * Shows the app settings screen. onCreateView inflates setting_layout. bindViews looks up each
 * row, makes this fragment its click listener, draws the two notification colour previews from
 * darkthemecolor and lightthemecolor, sets the theme switch from isDarkTheme, and fills the ad
 * card and version label. onClick has a case for every registered view. Toggling the theme commits
 * isDarkTheme and relaunches the app. The colour rows open UnlockDialogActivity. The reset icons
 * remove a stored colour, redraw its preview and call VolumeNotifier. The other rows hand off to
 * IntentHelper for feedback email, rating, sharing, store listings and the app family screen.
 */
package com.solvoza.volumeinnotification;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvoza.volumeinnotification.marketing.AdsManager;
import com.solvoza.volumeinnotification.marketing.AppInfo;

import java.util.Collections;
import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and passed to bindViews, which reads every child view from it.
     */
    private View rootView;
    private LinearLayout rateView;
    private LinearLayout suggestionsView;
    private LinearLayout shareView;
    private LinearLayout adView;
    private LinearLayout moreAppsView;
    private ImageView darkColorPreview;
    private ImageView lightColorPreview;
    private RelativeLayout darkThemeView;
    private SwitchCompat darkThemeSwitch;
    private RelativeLayout darkThemeColorView;
    private RelativeLayout lightThemeColorView;
    List<AppInfo> ads;
    private ImageView resetDarkThemeImage;
    private ImageView resetLightThemeImage;
    /**
     * Created in bindViews; only the two reset cases in onClick use it.
     */
    private VolumeNotifier notificationController;



    // relaunches the app's launcher activity so the new theme takes effect
    private void restartApp(){
        Intent launchIntent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        // CLEAR_TOP removes activities above the launcher activity if it is already in the task,
        // and NEW_TASK lets it start as a task root.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }



    private void bindViews(View view){
        adView = view.findViewById(R.id.viewAd);
        adView.setOnClickListener(this);

        resetDarkThemeImage = view.findViewById(R.id.imgResetDarkTheme);
        resetDarkThemeImage.setOnClickListener(this);

        resetLightThemeImage = view.findViewById(R.id.imgResetLightTheme);
        resetLightThemeImage.setOnClickListener(this);

        notificationController = new VolumeNotifier(MyApplication.appContext);

        darkThemeColorView = view.findViewById(R.id.viewDarkThemeColor);
        darkThemeColorView.setOnClickListener(this);

        lightThemeColorView = view.findViewById(R.id.viewLightThemeColor);
        lightThemeColorView.setOnClickListener(this);

        darkColorPreview = view.findViewById(R.id.imgDarkNotColorPreview);
        lightColorPreview = view.findViewById(R.id.imgLightNotColorPreview);

        // Defaults are colorAccent for dark and colorPrimary for light. The reset cases in onClick
        // read with the same defaults, so both places must change together.
        setColorPreview(darkColorPreview, MyApplication.defaultPreferences.getInt("darkthemecolor", getResources().getColor(R.color.colorAccent)));
        setColorPreview(lightColorPreview, MyApplication.defaultPreferences.getInt("lightthemecolor", getResources().getColor(R.color.colorPrimary)));

        darkThemeView = view.findViewById(R.id.viewDarkTheme);
        darkThemeView.setOnClickListener(this);
        darkThemeSwitch = view.findViewById(R.id.chkDarkTheme);
        darkThemeSwitch.setOnClickListener(this);
        // The isDarkTheme default of true matches the one HomeFragment uses for its icon tint.
        darkThemeSwitch.setChecked(MyApplication.defaultPreferences.getBoolean("isDarkTheme", true));

        moreAppsView = view.findViewById(R.id.viewMoreApps);
        moreAppsView.setOnClickListener(this);
        rateView = view.findViewById(R.id.viewRate);
        rateView.setOnClickListener(this);
        shareView = view.findViewById(R.id.viewShare);
        shareView.setOnClickListener(this);
        suggestionsView = view.findViewById(R.id.viewSuggestions);
        suggestionsView.setOnClickListener(this);
        // Same ad-card logic as HomeFragment: the list is shuffled and the first entry shown. A
        // null first entry hides viewAd1, and an empty list leaves the card as inflated.
        ads = AdsManager.getApps();
        Collections.shuffle(ads);
        if((ads.size() > 0)){
            final AppInfo ad1 = ads.get(0);
            if(ad1 != null){
                TextView txtAppName = view.findViewById(R.id.txtAds1AppName);
                txtAppName.setText(ad1.getName());
                TextView txtAppDesc = view.findViewById(R.id.txtAds1AppDescription);
                txtAppDesc.setText(ad1.getDescription());
                ImageView imgAppIcon = view.findViewById(R.id.imgAds1AppIcon);
                Glide.with(getActivity()).load(ad1.getIconUrl()).into(imgAppIcon);
                Button btnInstall = view.findViewById(R.id.btnAds1Install);
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.openMarketListing(ad1.getDomainName(), getActivity());
                    }
                });
            }
            else{
                LinearLayout ad1View = view.findViewById(R.id.viewAd1);
                ad1View.setVisibility(View.GONE);
            }
        }

        TextView version = view.findViewById(R.id.txtVersion);
        // The label becomes txt_Version followed by versionName, or by a question mark when the
        // package lookup throws NameNotFoundException.
        try {
            String pakName = getActivity().getApplicationContext().getPackageName();
            String versionName = getActivity().getApplicationContext().getPackageManager().getPackageInfo(pakName, 0).versionName;
            version.setText(getActivity().getString(R.string.txt_Version) + versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            version.setText(getActivity().getString(R.string.txt_Version) + "?");
        }
    }

    /**
     * Builds an oval with a 100 by 100 pixel intrinsic size, filled with the given colour; the
     * ImageView's own scaling decides the drawn size.
     */
    private void setColorPreview(ImageView view, int color){
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(100);
        drawable.setIntrinsicWidth(100);
        Paint paint = drawable.getPaint();
        paint.setColor(color);
        view.setImageDrawable(drawable);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.viewDarkTheme:
                // The row flips the switch from its current checked state, not from the stored
                // preference as HomeFragment does, then falls through to the save.
                darkThemeSwitch.setChecked(!darkThemeSwitch.isChecked());
            case R.id.chkDarkTheme:
                MyApplication.defaultPreferences.edit().putBoolean("isDarkTheme", darkThemeSwitch.isChecked()).commit();
                // Runs after the synchronous commit, so the relaunched app reads the new
                // isDarkTheme.
                restartApp();
                break;
            case R.id.viewDarkThemeColor:
                Intent unlockIntentDarkTheme = new Intent(getActivity(), UnlockDialogActivity.class);
                getActivity().startActivity(unlockIntentDarkTheme);
                break;
            case R.id.viewLightThemeColor:
                Intent unlockIntentLightTheme = new Intent(getActivity(), UnlockDialogActivity.class);
                getActivity().startActivity(unlockIntentLightTheme);
                break;
            case R.id.imgResetDarkTheme:
                // After remove, getInt returns its default, so this preview always shows
                // colorAccent (colorPrimary in the light case), and showVolumeNotification runs
                // with the colour key gone.
                MyApplication.defaultPreferences.edit().remove("darkthemecolor").commit();
                setColorPreview(darkColorPreview, MyApplication.defaultPreferences.getInt("darkthemecolor", getResources().getColor(R.color.colorAccent)));
                notificationController.showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
                break;
            case R.id.imgResetLightTheme:
                MyApplication.defaultPreferences.edit().remove("lightthemecolor").commit();
                setColorPreview(lightColorPreview, MyApplication.defaultPreferences.getInt("lightthemecolor", getResources().getColor(R.color.colorPrimary)));
                notificationController.showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
                break;
            case R.id.viewSuggestions:
                IntentHelper.sendFeedbackEmail();
                break;
            case R.id.viewRate:
                IntentHelper.openMarketPage(getActivity());
                // isRateclicked is set even when no store app opened, and from then on
                // IntentHelper.maybeAskRating and showRatingPopup never prompt.
                MyApplication.defaultPreferences.edit().putBoolean("isRateclicked", true).commit();
                break;
            case R.id.viewShare:
                IntentHelper.shareApp(getActivity());
                break;
            case R.id.viewAd:
                IntentHelper.openMarketListing("com.example.volumescheduler", getActivity());
                break;
            case R.id.viewMoreApps:
                IntentHelper.openAppFamily(getActivity());
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.setting_layout, container, false);
        bindViews(rootView);
        return rootView;
    }
}
