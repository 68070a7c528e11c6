/*
 * Static helpers that start activities and read the ringer volume. getVolumeLevel maps STREAM_RING
 * to the 0..7 level the fragments pass to VolumeNotifier. The store, share, email and URL helpers
 * each build an Intent and start it. The store and email helpers show a toast when no app can
 * handle it. The maybe* methods keep call counters in MyApplication.defaultPreferences, open a
 * prompt activity only on certain counts and reset the counter once it reaches its limit. The
 * rating and community prompts stop entirely once their clicked flag is true.
 */
package com.solvoza.volumeinnotification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.solvoza.volumeinnotification.marketing.BhanuFamilyActivity;
import com.solvoza.volumeinnotification.marketing.GoogleCommunityInviteActivity;

public class IntentHelper {



    // ringer volume scaled to a 0..7 level; 0 on any failure
    public static int getVolumeLevel(Context context) {
        try
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Both divisions are integer divisions. For example, a max of 15 gives a divisor of
            // 15/7 = 2, so a volume of 9 maps to 4. A max below 7 gives a divisor of 1.
            int volume = (actualVolume / Math.max(1, maxVolume / 7));
            // The clamp matters when the divisor is small: a max of 13 gives 13/7 = 1, so a volume
            // of 13 would be 13 and is cut to 7. Any exception, such as a null AudioManager, falls
            // to the catch and yields 0.
            if (volume >= 7)
                volume = 7;
            return volume;
        }
        catch(Exception e){
            return 0;
        }
    }




    /**
     * Starts the chooser and shows the toast through MyApplication.currentActivity, so that must
     * be set before this runs. The message/rfc822 type narrows the chooser to apps that handle
     * email; subject and body come from string resources.
     */
    public static void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, MyApplication.appContext.getString(R.string.txt_EmailSubject) + " : " + MyApplication.appContext.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, MyApplication.appContext.getString(R.string.txt_EmailBody) + ":  ");
        try {
            MyApplication.currentActivity.startActivity(Intent.createChooser(emailIntent, MyApplication.appContext.getString(R.string.txt_SendMail)));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(MyApplication.currentActivity, MyApplication.appContext.getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT).show();
        }
    }


    public static void openAppFamily(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, BhanuFamilyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }


    /**
     * Opens a share chooser carrying the app's store link.
     */
    public static void shareApp(Activity currentActivity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentActivity.getString(R.string.app_name));
        // The link is built from the installed package name rather than a fixed id.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + MyApplication.appContext.getPackageName());
        currentActivity.startActivity(Intent.createChooser(shareIntent, currentActivity.getString(R.string.txt_Sharevia)));
    }

    public static void openUrl(String url, Activity currentActivity){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        currentActivity.startActivity(intent);
    }


    /**
     * Accepts any Context; FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not
     * an Activity. Without a store app, ActivityNotFoundException becomes a long toast.
     */
    public static void openMarketListing(String appPackageName, Context appContext) {
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(appContext, appContext.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
        }
    }




    public static void openCommunityInvite(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, GoogleCommunityInviteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }


    /**
     * Nothing runs once isGPlusclicked is true. Otherwise the stored count c is checked: at 15 or
     * more it is reset to 0 with no prompt; below that, c+1 is stored and the invite opens when c
     * was 1 or 8. Each 16-call cycle therefore shows the invite on its 2nd and 9th calls.
     */
    public static void maybeShowCommunityInvite(Activity activity) {
        if (MyApplication.defaultPreferences.getBoolean("isGPlusclicked", false))
            return;

        int countofcommunityinviteask = MyApplication.defaultPreferences.getInt("gcommunityinvitecount", 0);
        if(countofcommunityinviteask >= 15) {
            MyApplication.defaultPreferences.edit().putInt("gcommunityinvitecount", 0).commit();
            return;
        }

        MyApplication.defaultPreferences.edit().putInt("gcommunityinvitecount", countofcommunityinviteask + 1).commit();

        switch (countofcommunityinviteask){
            case 8:
            case 1:
                openCommunityInvite(activity);
                break;
            default:
                break;
        }

    }

    /**
     * Unlike openMarketListing, this uses the caller's own package and sets no new-task flag,
     * since it always starts from an Activity.
     */
    public static void openMarketPage(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Skipped once isRateclicked is set. Stored counts 0 to 3 are incremented, and the popup opens
     * when the count read was 3, the 4th call of each 5-call cycle; the 5th call only resets the
     * counter to 0.
     */
    public static void maybeAskRating(Activity activity) {
        if (MyApplication.defaultPreferences.getBoolean("isRateclicked", false))
            return;

        int countofratingask = MyApplication.defaultPreferences.getInt("countofratingask", 0);
        if(countofratingask >= 4) {
            MyApplication.defaultPreferences.edit().putInt("countofratingask", 0).commit();
            return;
        }

        MyApplication.defaultPreferences.edit().putInt("countofratingask", countofratingask + 1).commit();

        switch (countofratingask){
            case 3:
                showRatingPopup(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Rechecks isRateclicked, so direct callers also stop prompting once rating was clicked.
     */
    public static void showRatingPopup(Activity currentActivity) {
        if (MyApplication.defaultPreferences.getBoolean("isRateclicked", false))
            return;
        Intent intent = new Intent(currentActivity, RatingPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }

    public static void showInviteFriends(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, InviteFriendsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }


    public static void showFeedbackPopup(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, FeedbackPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
    }

    /**
     * Has no opt-out flag: counts 0 to 15 are incremented and the invite screen opens when the
     * count read was 15. That is the 16th call of each 17-call cycle, and the 17th call resets the
     * counter to 0.
     */
    public static void maybeAskInvite(Activity activity) {
        int countofinviteask = MyApplication.defaultPreferences.getInt("countofinviteask", 0);
        if(countofinviteask >= 16) {
            MyApplication.defaultPreferences.edit().putInt("countofinviteask", 0).commit();
            return;
        }

        MyApplication.defaultPreferences.edit().putInt("countofinviteask", countofinviteask + 1).commit();

        switch (countofinviteask){
            case 15:
                showInviteFriends(activity);
                break;
            default:
                break;
        }

    }

}
