/*
 * Robolectric tests of the drawer screens (home, settings and about) and of the rating, feedback
 * and unlock popups. Most tests launch MainActivity through screen(), which opens one drawer item
 * and returns the content container. They then click rows and check stored preferences, the shown
 * notification view, and the intents raised in click order. The rating and feedback checks run
 * twice, once for the popup in the app package and once for the one in the marketing package,
 * since both use the same view ids.
 */
package com.solvoza.volumeinnotification;

import static com.solvoza.volumeinnotification.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.design.widget.NavigationView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvoza.volumeinnotification.marketing.AdsManager;
import com.solvoza.volumeinnotification.marketing.AppInfo;
import com.solvoza.volumeinnotification.marketing.BhanuFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Launches the app and opens a drawer item's screen; returns the content view. */
    private static View screen(int menuItem) {
        // performIdentifierAction fires the drawer item's handler as a tap would, and idle() runs
        // the work it posted to the main looper before content_main is read.
        MainActivity activity = launch();
        ((NavigationView) activity.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(menuItem, 0);
        idle();
        started();
        return activity.findViewById(R.id.content_main);
    }

    private static void enterDuration(View home, String input) {
        home.findViewById(R.id.viewPanelDuration).performClick();
        // Clicking the duration row shows an AlertDialog. The newest one is taken from
        // ShadowAlertDialog, its txtInput is filled, and the positive button confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtInput)).setText(input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertPromoInstallOpensItsListing(View root) {
        // The promoted app is chosen by the screen, so its name is read from the banner and looked
        // up in the catalogue to know which store page to expect. A name missing from the
        // catalogue fails the test.
        String name = text(root, R.id.txtAds1AppName);
        root.findViewById(R.id.btnAds1Install).performClick();
        Intent market = startedOnly();
        for (AppInfo app : AdsManager.getApps()) {
            if (app.getName().equals(name)) {
                assertMarket(app.getDomainName(), market);
                return;
            }
        }
        fail("no promoted app named " + name);
    }

    @Test
    public void homeRowsSaveTheirSettings() {
        View home = screen(R.id.menu_home);
        enterDuration(home, "9");
        // 5 is only the default passed to getInt. Reading 9 proves the dialog stored the value,
        // and the row shows it.
        assertEquals(9, prefs().getInt("PanelDurationSeconds", 5));
        assertEquals("9", text(home, R.id.txtPanelDuration));
        home.findViewById(R.id.viewShowSystemUI).performClick();
        // Each default passed to getBoolean is the opposite of the expected value, so every check
        // fails if the click did not write the key.
        assertFalse(prefs().getBoolean("isShowSystemUI", true));
        home.findViewById(R.id.viewCloseOnTap).performClick();
        assertTrue(prefs().getBoolean("isCloseOnTap", false));
        home.findViewById(R.id.viewDarkNotification).performClick();
        assertFalse(prefs().getBoolean("isDarkNotification", true));
        // With dark mode off, the shown notification header text is opaque black, 0xFF000000.
        assertEquals(0xFF000000, ((TextView) shown().findViewById(R.id.txtControlHeader)).getCurrentTextColor());
        home.findViewById(R.id.chkLeftHandMode).performClick();
        assertTrue(prefs().getBoolean("isLeftHandMode", false));
        // Left-hand mode switches the expanded notification to the bottom-left layout.
        assertEquals(R.layout.volume_controls_notification_bottom_left, notification().bigContentView.getLayoutId());
        // The top and status-bar-icon rows are locked. Each click raises one UnlockDialogActivity
        // intent, and isToggleOnTop is never written.
        home.findViewById(R.id.viewTop).performClick();
        home.findViewById(R.id.viewStatusBarIcon).performClick();
        List<Intent> unlocks = started();
        assertEquals(2, unlocks.size());
        assertEquals(UnlockDialogActivity.class.getName(), className(unlocks.get(0)));
        assertEquals(UnlockDialogActivity.class.getName(), className(unlocks.get(1)));
        assertFalse(prefs().contains("isToggleOnTop"));
        ImageView preview = home.findViewById(R.id.imgStatusBarIconPreview);
        // The status-bar icon preview is tinted with the dark-theme accent colour through a
        // PorterDuffColorFilter.
        assertEquals(app().getColor(R.color.colorAccentForDarkTheme), ((PorterDuffColorFilter) preview.getDrawable().getColorFilter()).getColor());
        assertPromoInstallOpensItsListing(home);
    }

    @Test
    public void durationDialogKeepsEmptyOrTooLongInputAndRaisesBelowTwo() {
        // The start value is stored before the screen is opened, so the checks below show what
        // each input does to an existing 7.
        prefs().edit().putInt("PanelDurationSeconds", 7).commit();
        View home = screen(R.id.menu_home);
        // Empty input leaves the stored 7 and the shown text unchanged.
        enterDuration(home, "");
        assertEquals(7, prefs().getInt("PanelDurationSeconds", 5));
        assertEquals("7", text(home, R.id.txtPanelDuration));
        // 1 is below the minimum of 2, so 2 is stored and shown.
        enterDuration(home, "1");
        assertEquals(2, prefs().getInt("PanelDurationSeconds", 5));
        assertEquals("2", text(home, R.id.txtPanelDuration));
        // Eleven digits is beyond int's maximum of 2147483647. The input is rejected and the
        // previous 2 stays.
        enterDuration(home, "99999999999");
        assertEquals(2, prefs().getInt("PanelDurationSeconds", 5));
        assertEquals("2", text(home, R.id.txtPanelDuration));
    }

    @Test
    public void settingsRowsActAndReset() {
        View settings = screen(R.id.menu_setting);
        assertEquals("Version: 1.0", text(settings, R.id.txtVersion));
        // A custom colour is stored first. Reset then removes the key, so the preview swatch and
        // the notification background both fall back to colorAccent.
        prefs().edit().putInt("darkthemecolor", 0xFF123456).commit();
        settings.findViewById(R.id.imgResetDarkTheme).performClick();
        assertFalse(prefs().contains("darkthemecolor"));
        int accent = app().getColor(R.color.colorAccent);
        ShapeDrawable preview = (ShapeDrawable) ((ImageView) settings.findViewById(R.id.imgDarkNotColorPreview)).getDrawable();
        assertEquals(accent, preview.getPaint().getColor());
        assertEquals(accent, ((ColorDrawable) shown().findViewById(R.id.viewMain).getBackground()).getColor());

        // The six rows are clicked in this order and produce six intents in the same order:
        // unlock, another app's store page, this app's store page, share chooser, email chooser,
        // and the family screen.
        int[] rows = {R.id.viewDarkThemeColor, R.id.viewAd, R.id.viewRate, R.id.viewShare, R.id.viewSuggestions, R.id.viewMoreApps};
        for (int row : rows) {
            settings.findViewById(row).performClick();
        }
        List<Intent> opened = started();
        assertEquals(UnlockDialogActivity.class.getName(), className(opened.get(0)));
        assertMarket("com.example.volumescheduler", opened.get(1));
        assertMarket(app().getPackageName(), opened.get(2));
        // The rate row also sets isRateclicked.
        assertTrue(prefs().getBoolean("isRateclicked", false));
        // Share and email are wrapped in choosers, so the intent to check is the one in the
        // EXTRA_INTENT extra.
        Intent share = opened.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.solvoza.volumeinnotification", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent email = opened.get(4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(BhanuFamilyActivity.class.getName(), className(opened.get(5)));
        assertEquals(Intent.ACTION_CHOOSER, opened.get(3).getAction());
        assertEquals(Intent.ACTION_CHOOSER, opened.get(4).getAction());
        assertPromoInstallOpensItsListing(settings);

        // Turning dark theme off restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which is
        // checked by masking the intent's flags.
        settings.findViewById(R.id.chkDarkTheme).performClick();
        assertFalse(prefs().getBoolean("isDarkTheme", true));
        Intent relaunch = startedOnly();
        assertEquals(MainActivity.class.getName(), className(relaunch));
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aboutLinksOpenTheirPages() {
        View about = screen(R.id.menu_about);
        assertEquals("Version: 1.0", text(about, R.id.txtVersion));
        // The six links are clicked in order: rate, share, developer site, Twitter, Facebook and
        // Google+. opened.get(i) matches links[i].
        int[] links = {R.id.btnRateUs, R.id.btnShare, R.id.txtYogeshDama, R.id.imgTweeter, R.id.imgFB, R.id.imgGPlus};
        for (int link : links) {
            about.findViewById(link).performClick();
        }
        List<Intent> opened = started();
        assertMarket(app().getPackageName(), opened.get(0));
        assertEquals(BhanuFamilyActivity.class.getName(), className(opened.get(1)));
        assertEquals("http://www.developer.example", opened.get(2).getDataString());
        assertEquals("https://twitter.com/ExampleDeveloper", opened.get(3).getDataString());
        assertEquals("https://www.facebook.com/exampledeveloperapps", opened.get(4).getDataString());
        assertTrue(opened.get(5).getDataString().startsWith("https://plus.google.com/"));
    }

    @Test
    public void ratingPopupsSendHighRatingsToTheStoreAndLowOnesToFeedback() {
        Class<?>[] popups = {RatingPopupActivity.class, com.solvoza.volumeinnotification.marketing.RatingPopupActivity.class};
        for (Class<?> popup : popups) {
            // The threshold is rating > 2. A rating of 4 goes to the store, and 2 goes to the
            // app-package FeedbackPopupActivity for either popup class.
            float[] ratings = {4f, 2f};
            for (float rating : ratings) {
                // isRateclicked is reset before each round so the later check proves that this
                // popup set it.
                prefs().edit().putBoolean("isRateclicked", false).commit();
                Activity activity = Robolectric.buildActivity(popup.asSubclass(Activity.class)).setup().get();
                RatingBar bar = activity.findViewById(R.id.ratingbar);
                // The listener is called directly with fromUser true instead of simulating a touch
                // on the bar.
                bar.getOnRatingBarChangeListener().onRatingChanged(bar, rating, true);
                Intent next = startedOnly();
                if (rating > 2) {
                    assertMarket(app().getPackageName(), next);
                } else {
                    assertEquals(FeedbackPopupActivity.class.getName(), className(next));
                }
                assertTrue(prefs().getBoolean("isRateclicked", false));
                assertTrue(activity.isFinishing());
            }
            Activity closed = Robolectric.buildActivity(popup.asSubclass(Activity.class)).setup().get();
            // launch_count is written after the popup is built, so the close click itself must
            // reset it to 0. The -1 default also fails if the key was removed instead.
            prefs().edit().putLong("launch_count", 5).commit();
            closed.findViewById(R.id.invite_friends_close).performClick();
            assertEquals(0, prefs().getLong("launch_count", -1));
            assertTrue(closed.isFinishing());
        }
    }

    @Test
    public void feedbackPopupsThankAtTheTopOnClose() {
        Class<?>[] popups = {FeedbackPopupActivity.class, com.solvoza.volumeinnotification.marketing.FeedbackPopupActivity.class};
        for (Class<?> popup : popups) {
            // The toast shadow is reset so the latest toast comes from this popup.
            ShadowToast.reset();
            Activity activity = Robolectric.buildActivity(popup.asSubclass(Activity.class)).setup().get();
            activity.findViewById(R.id.invite_friends_close).performClick();
            // Closing shows the thanks text as a toast placed at the top of the screen.
            assertEquals(app().getString(R.string.txt_Thanks), ShadowToast.getTextOfLatestToast());
            assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void unlockDialogBuysTheFullVersionOrCloses() {
        UnlockDialogActivity activity = Robolectric.buildActivity(UnlockDialogActivity.class).setup().get();
        // Buy now opens the full version's store page but leaves the dialog open; only the close
        // text finishes it.
        activity.findViewById(R.id.viewBuyNow).performClick();
        assertMarket("com.example.quickvolumecontrols", startedOnly());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.txtClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
