/*
 * Shows the home settings screen: onCreateView inflates home_fragment, bindViews looks up each row
 * and switch, loads their state from MyApplication.defaultPreferences and makes this fragment
 * their click listener, then the heading font is applied and, when the overlay_permission argument
 * is true, the overlay settings screen opens. onClick handles the rows and switches registered in
 * bindViews. The system UI, dark notification, left hand and close on tap rows write their keys
 * back with commit(). The dark-notification and left-hand cases then call
 * VolumeNotifier.showVolumeNotification. The panel duration row opens showPanelDurationDialog,
 * which edits PanelDurationSeconds and updates panelDurationText. A random entry from AdsManager
 * fills the ad card, whose install button opens that app's store listing through IntentHelper.
 */
package com.solvoza.volumeinnotification;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvoza.volumeinnotification.marketing.AdsManager;
import com.solvoza.volumeinnotification.marketing.AppInfo;

import java.util.Collections;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener{

    /**
     * Filled from AdsManager.getApps() and shuffled in bindViews; only the first entry is ever
     * shown.
     */
    List<AppInfo> ads;

    private RelativeLayout panelDurationView;
    private FontTextView panelDurationText;

    private RelativeLayout statusBarIconView;
    private ImageView statusBarIconPreview;

    private RelativeLayout showSystemUiView;
    private SwitchCompat showSystemUiSwitch;

    private RelativeLayout darkNotificationView;
    private SwitchCompat darkNotificationSwitch;

    private RelativeLayout leftHandView;
    private SwitchCompat leftHandSwitch;

    private RelativeLayout topView;
    private SwitchCompat topSwitch;

    /**
     * Read once in bindViews from isDarkTheme, default true, and only used there to pick the tint
     * of the status bar icon preview.
     */
    private boolean darkTheme;
    private RelativeLayout closeOnTapView;
    private SwitchCompat closeOnTapSwitch;
    /**
     * Built in bindViews with the application context; onClick uses it to call
     * showVolumeNotification after a notification-related preference is committed.
     */
    private VolumeNotifier notificationController;

    private FontTextView heading1;
    private FontTextView heading2;


    /**
     * Assigns every view field used later, so it must run before anything reads them; onCreateView
     * depends on heading1 and heading2 being set here. Each toggle row and its switch both get
     * this fragment as listener, so onClick tells them apart by view id.
     */
    private void bindViews(View view){
        panelDurationView = view.findViewById(R.id.viewPanelDuration);
        panelDurationView.setOnClickListener(this);
        panelDurationText = view.findViewById(R.id.txtPanelDuration);
        // The default of 5 matches the default read in showPanelDurationDialog, so the label and
        // the dialog show the same number before anything is stored.
        panelDurationText.setText(MyApplication.defaultPreferences.getInt("PanelDurationSeconds", 5) + "");

        darkTheme = MyApplication.defaultPreferences.getBoolean("isDarkTheme", true);

        notificationController = new VolumeNotifier(MyApplication.appContext);

        statusBarIconPreview = view.findViewById(R.id.imgStatusBarIconPreview);
        statusBarIconView = view.findViewById(R.id.viewStatusBarIcon);
        statusBarIconView.setOnClickListener(this);
        // StatusBarIconIndex, default 12, is turned into a drawable resource id by
        // MyApplication.getStatusIcon.
        int statusIcon = MyApplication.getStatusIcon(MyApplication.defaultPreferences.getInt("StatusBarIconIndex", 12));
        Drawable icon = getActivity().getResources().getDrawable(statusIcon);
        // MULTIPLY multiplies each icon pixel by the accent colour, using the dark-theme accent
        // when isDarkTheme is true and colorAccent otherwise.
        if(darkTheme)
            icon.setColorFilter(new PorterDuffColorFilter(getActivity().getResources().getColor(R.color.colorAccentForDarkTheme), PorterDuff.Mode.MULTIPLY));
        else
            icon.setColorFilter(new PorterDuffColorFilter(getActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
        statusBarIconPreview.setImageDrawable(icon);

        heading1 = view.findViewById(R.id.txtHeading1);
        heading2 = view.findViewById(R.id.txtHeading2);

        showSystemUiView = view.findViewById(R.id.viewShowSystemUI);
        showSystemUiView.setOnClickListener(this);
        showSystemUiSwitch = view.findViewById(R.id.chkShowSystemUI);
        showSystemUiSwitch.setOnClickListener(this);
        // The defaults used when loading each switch match the defaults onClick uses when it reads
        // the same key to compute the flipped value, so both must change together.
        showSystemUiSwitch.setChecked(MyApplication.defaultPreferences.getBoolean("isShowSystemUI", true));

        darkNotificationView = view.findViewById(R.id.viewDarkNotification);
        darkNotificationView.setOnClickListener(this);
        darkNotificationSwitch = view.findViewById(R.id.chkDarkNotification);
        darkNotificationSwitch.setOnClickListener(this);
        darkNotificationSwitch.setChecked(MyApplication.defaultPreferences.getBoolean("isDarkNotification", true));

        leftHandView = view.findViewById(R.id.viewLeftHandMode);
        leftHandView.setOnClickListener(this);
        leftHandSwitch = view.findViewById(R.id.chkLeftHandMode);
        leftHandSwitch.setOnClickListener(this);
        leftHandSwitch.setChecked(MyApplication.defaultPreferences.getBoolean("isLeftHandMode", false));

        topView = view.findViewById(R.id.viewTop);
        topView.setOnClickListener(this);
        topSwitch = view.findViewById(R.id.chkTop);
        topSwitch.setOnClickListener(this);
        topSwitch.setChecked(MyApplication.defaultPreferences.getBoolean("isToggleOnTop", false));

        closeOnTapView = view.findViewById(R.id.viewCloseOnTap);
        closeOnTapView.setOnClickListener(this);
        closeOnTapSwitch = view.findViewById(R.id.chkCloseOnTap);
        closeOnTapSwitch.setOnClickListener(this);
        closeOnTapSwitch.setChecked(MyApplication.defaultPreferences.getBoolean("isCloseOnTap", false));


        // Shuffled so the ad card shows a random entry on each bind. A null first entry hides
        // viewAd1, while an empty list leaves the card with its inflated contents.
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
                // ad1 is final so this listener can capture it; the package passed to the store
                // comes from getDomainName.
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

    }


    /**
     * Builds a non-cancelable dialog around input_layout, with the field prefilled from the stored
     * PanelDurationSeconds, default 5.
     */
    public void showPanelDurationDialog(){
        final AlertDialog popupDialog = new AlertDialog.Builder(getActivity()).create();

        popupDialog.setTitle(getString(R.string.txt_AutoHidePanel));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.input_layout, null, false);

        final EditText input = view.findViewById(R.id.txtInput);
        input.setText(MyApplication.defaultPreferences.getInt("PanelDurationSeconds", 5) + "");


        // When the field gains focus, the dialog window is told to keep the soft keyboard visible.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    popupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        popupDialog.setView(view);

        popupDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input, or a number too long for an int, keeps the stored duration. Any
                // value under 2, including 0 or a negative, is saved as 2. For example, typing 1
                // stores 2 and the label shows "2".
                if(input.getText().length() > 0){
                    int autohideDuration;
                    try {
                        autohideDuration = Integer.valueOf(input.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // the panel stays visible for at least two seconds
                    if(autohideDuration < 2)
                        autohideDuration = 2;
                    // The preference and the label are updated together, so the row matches the
                    // stored value without rebinding the views.
                    MyApplication.defaultPreferences.edit().putInt("PanelDurationSeconds", autohideDuration).commit();
                    panelDurationText.setText(autohideDuration + "");
                }
            }
        });

        popupDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popupDialog.dismiss();
            }
        });

        // With setCancelable(false), back presses and outside taps do not close the dialog; only
        // the OK and Cancel buttons do.
        popupDialog.setCancelable(false);
        popupDialog.show();

    }


    /**
     * Cases without a break fall through: tapping a row first sets its switch to the inverse of
     * the stored preference, then runs the switch case, which saves switch.isChecked(). Tapping
     * the switch itself runs only the save, using the state the widget has already toggled.
     * Example: isLeftHandMode is stored false, the row is tapped, the switch becomes checked, and
     * true is committed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.viewPanelDuration:
                showPanelDurationDialog();
                break;
            case R.id.viewShowSystemUI:
                showSystemUiSwitch.setChecked(!MyApplication.defaultPreferences.getBoolean("isShowSystemUI", true));
            case R.id.chkShowSystemUI:
                MyApplication.defaultPreferences.edit().putBoolean("isShowSystemUI", showSystemUiSwitch.isChecked()).commit();
                break;
            case R.id.viewDarkNotification:
                darkNotificationSwitch.setChecked(!MyApplication.defaultPreferences.getBoolean("isDarkNotification", true));
            case R.id.chkDarkNotification:
                MyApplication.defaultPreferences.edit().putBoolean("isDarkNotification", darkNotificationSwitch.isChecked()).commit();
                // Runs after commit(), so the new value is already stored when
                // showVolumeNotification is called with the current 0..7 ringer level.
                notificationController.showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
                break;
            case R.id.viewLeftHandMode:
                leftHandSwitch.setChecked(!MyApplication.defaultPreferences.getBoolean("isLeftHandMode", false));
            case R.id.chkLeftHandMode:
                MyApplication.defaultPreferences.edit().putBoolean("isLeftHandMode", leftHandSwitch.isChecked()).commit();
                notificationController.showVolumeNotification(0, IntentHelper.getVolumeLevel(MyApplication.appContext));
                break;
            case R.id.viewCloseOnTap:
                closeOnTapSwitch.setChecked(!MyApplication.defaultPreferences.getBoolean("isCloseOnTap", false));
            case R.id.chkCloseOnTap:
                MyApplication.defaultPreferences.edit().putBoolean("isCloseOnTap", closeOnTapSwitch.isChecked()).commit();
                break;
            // Both the row and the switch only open UnlockDialogActivity; isToggleOnTop is not
            // written here.
            case R.id.viewTop:
            case R.id.chkTop:
                Intent unlockIntentTop = new Intent(getActivity(), UnlockDialogActivity.class);
                getActivity().startActivity(unlockIntentTop);
                break;
            // The status bar icon row likewise opens UnlockDialogActivity and does not change
            // StatusBarIconIndex.
            case R.id.viewStatusBarIcon:
                Intent unlockIntentSI = new Intent(getActivity(), UnlockDialogActivity.class);
                getActivity().startActivity(unlockIntentSI);
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.home_fragment, container, false);

        // Must come before the typeface lines, because bindViews is what assigns heading1 and
        // heading2.
        bindViews(rootView);

        // The font is loaded from the app's assets again each time the view is created.
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/caviardreamsbold.ttf");
        heading1.setTypeface(myTypeface);
        heading2.setTypeface(myTypeface);

        // Set by MainActivity when floatingPanelService lacks overlay permission: opens the
        // system screen where the user lets this app draw over other apps.
        if (getArguments() != null && getArguments().getBoolean("overlay_permission", false)) {
            getActivity().startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())));
        }

        return rootView;
    }
}
