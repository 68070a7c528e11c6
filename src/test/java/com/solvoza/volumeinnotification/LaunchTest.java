/*
 * Tests what MainActivity does at launch and in response to user input, driven through AppDriver.
 * At launch this covers theme, fragments, the intro, the do-not-disturb prompt and the rating,
 * community and invite prompts tied to preference counters. After launch it covers the toolbar
 * switch, drawer items, the back button and the intro screen. Preferences are committed before
 * launch() because the launch reads them. started() is called to throw away earlier starts, so
 * later checks see only what the step under test opened.
 */
package com.solvoza.volumeinnotification;

import static com.solvoza.volumeinnotification.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.solvoza.volumeinnotification.introlib.IntroActivity;
import com.solvoza.volumeinnotification.marketing.BhanuFamilyActivity;
import com.solvoza.volumeinnotification.marketing.BigAdsNextActivity;
import com.solvoza.volumeinnotification.marketing.GoogleCommunityInviteActivity;
import com.solvoza.volumeinnotification.marketing.ListAdsActivity;
import com.solvoza.volumeinnotification.menu.MenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Drains the started-activity queue, keeping start order.
     */
    private static List<String> startedClasses() {
        List<String> classes = new ArrayList<>();
        for (Intent intent : started()) {
            classes.add(className(intent));
        }
        return classes;
    }

    /**
     * The toolbar's navigation button is an ImageButton child with no ID, so every ImageButton
     * child is clicked; the assertion confirms that the drawer opened.
     */
    private static FlowingDrawer openDrawer(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        FlowingDrawer drawer = activity.findViewById(R.id.drawerlayout);
        assertTrue(drawer.isMenuVisible());
        return drawer;
    }

    @Test
    public void firstLaunchShowsDarkHomeIntroAndDndPrompt() {
        MainActivity activity = launch();
        assertEquals(R.style.ThemeBaseDark, activity.getThemeResId());
        assertEquals(app().getString(R.string.app_name), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.id_container_menu) instanceof MenuFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        // startedOnly proves the intro is the only activity started: the do-not-disturb prompt is
        // a dialog, not an activity.
        assertEquals(IntroActivity.class.getName(), className(startedOnly()));
        // This flag is written during the first launch, which is why the second launch at 487
        // starts no intro.
        assertTrue(prefs().getBoolean("isHelpShown", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", startedOnly().getAction());

        prefs().edit().putBoolean("isDarkTheme", false).commit();
        // Granting policy access before the second launch means no new dialog is built; assertSame
        // at 490 checks that the latest dialog is still the first one.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        MainActivity light = launch();
        assertEquals(R.style.AppTheme, light.getThemeResId());
        assertEquals(app().getColor(R.color.white_platinum), ((ColorDrawable) light.findViewById(R.id.drawerlayout).getBackground()).getColor());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(startedClasses().contains(IntroActivity.class.getName()));
    }

    @Test
    public void toolbarSwitchPostsOrCancelsTheNotification() {
        Toolbar toolbar = launch().findViewById(R.id.toolbar);
        SwitchCompat toggle = (SwitchCompat) toolbar.getMenu().findItem(R.id.toggleservice).getActionView();
        assertTrue(toggle.isChecked());
        // With isAppEnabled defaulting to true, launching posts the notification showing Ring.
        assertEquals("Ring", header(shown()));
        // Unchecking writes isAppEnabled false and cancels notification 954; checking again
        // reposts Ring.
        toggle.performClick();
        assertFalse(prefs().getBoolean("isAppEnabled", true));
        assertNull(notification());
        toggle.performClick();
        assertTrue(prefs().getBoolean("isAppEnabled", false));
        assertEquals("Ring", header(shown()));

        // The notification is cancelled by hand so that the absence at 511 proves a launch with
        // isAppEnabled false does not repost it.
        VolumeNotifier.cancelNotification(954);
        prefs().edit().putBoolean("isAppEnabled", false).commit();
        toolbar = launch().findViewById(R.id.toolbar);
        assertFalse(((SwitchCompat) toolbar.getMenu().findItem(R.id.toggleservice).getActionView()).isChecked());
        assertNull(notification());
    }

    @Test
    public void drawerItemsSwapContentOrOpenScreensAndClose() {
        MainActivity activity = launch();
        // Discards the intro start from launch, so the check at 534 sees only the drawer's starts.
        started();
        NavigationView navigation = activity.findViewById(R.id.vNavigation);
        // Pairs each item with the fragment it must put in content_main; the list ends on Home.
        Object[][] screens = {{R.id.menu_setting, SettingsFragment.class}, {R.id.menu_about, AboutAppFragment.class},
                {R.id.menu_home, HomeFragment.class}};
        for (Object[] screen : screens) {
            FlowingDrawer drawer = openDrawer(activity);
            // performIdentifierAction with flag 0 runs the navigation listener just as a tap
            // would.
            navigation.getMenu().performIdentifierAction((Integer) screen[0], 0);
            // Idles so the fragment transaction commits before content_main is read.
            idle();
            assertEquals(screen[1], activity.getFragmentManager().findFragmentById(R.id.content_main).getClass());
            assertFalse(drawer.isMenuVisible());
        }
        // These items start activities instead of swapping fragments; each must still close the
        // drawer.
        int[] items = {R.id.menu_rateus, R.id.menu_moreapps, R.id.menu_help, R.id.menu_removeads};
        for (int item : items) {
            FlowingDrawer drawer = openDrawer(activity);
            navigation.getMenu().performIdentifierAction(item, 0);
            assertFalse(drawer.isMenuVisible());
        }
        List<Intent> opened = started();
        // Index 0 is Rate Us, which opens the market page for this package; More Apps, Help and
        // Remove Ads follow in tap order.
        assertMarket(app().getPackageName(), opened.get(0));
        assertEquals(Arrays.asList(BhanuFamilyActivity.class.getName(), IntroActivity.class.getName(), UnlockDialogActivity.class.getName()),
                Arrays.asList(className(opened.get(1)), className(opened.get(2)), className(opened.get(3))));
        openDrawer(activity);
        navigation.getMenu().performIdentifierAction(R.id.menu_exit, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenShowsPromoThenLeaves() {
        MainActivity activity = launch();
        started();
        FlowingDrawer drawer = openDrawer(activity);
        // The first back press only closes the open drawer and starts nothing.
        activity.onBackPressed();
        assertFalse(drawer.isMenuVisible());
        assertTrue(started().isEmpty());
        // The second press shows one promo screen, of either kind, and keeps the activity open;
        // the third press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        String promo = className(startedOnly());
        assertTrue(promo, promo.equals(BigAdsNextActivity.class.getName()) || promo.equals(ListAdsActivity.class.getName()));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void introShowsEightPagesAndSkipOrBackAsksForRating() throws Exception {
        launch();
        Intent intro = startedOnly();
        // The same intro intent is reused three times, each time building a new IntroActivity.
        IntroActivity skipped = open(intro);
        assertEquals(8, ((ViewPager) skipped.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertNotNull(skipped.findViewById(R.id.indicator));
        skipped.findViewById(R.id.btnSkip).performClick();
        // With isRateclicked unset, Skip starts the rating popup and finishes the intro.
        assertEquals(RatingPopupActivity.class.getName(), className(startedOnly()));
        assertTrue(skipped.isFinishing());

        IntroActivity backed = open(intro);
        backed.onBackPressed();
        assertEquals(RatingPopupActivity.class.getName(), className(startedOnly()));
        assertTrue(backed.isFinishing());

        // Once rated, Skip and Back only finish; no rating popup follows.
        prefs().edit().putBoolean("isRateclicked", true).commit();
        IntroActivity rated = open(intro);
        rated.findViewById(R.id.btnSkip).performClick();
        assertTrue(started().isEmpty());
        assertTrue(rated.isFinishing());
    }

    @Test
    public void launchPromptsRatingAndCommunityOnTheirCounts() {
        // Counts of 3 and 8 trigger the rating and community prompts; isHelpShown keeps the intro
        // out of the list. Each counter then rises by one, to 4 and 9.
        prefs().edit().putBoolean("isHelpShown", true).putInt("countofratingask", 3).putInt("gcommunityinvitecount", 8).commit();
        launch();
        assertEquals(Arrays.asList(RatingPopupActivity.class.getName(), GoogleCommunityInviteActivity.class.getName()), startedClasses());
        assertEquals(4, prefs().getInt("countofratingask", 0));
        assertEquals(9, prefs().getInt("gcommunityinvitecount", 0));
    }

    @Test
    public void promptCountersResetAtTheirEndsAndStopOnceClicked() {
        // At 4 and 15, neither prompt opens and both counters go back to 0.
        prefs().edit().putBoolean("isHelpShown", true).putInt("countofratingask", 4).putInt("gcommunityinvitecount", 15).commit();
        launch();
        assertTrue(startedClasses().isEmpty());
        assertEquals(0, prefs().getInt("countofratingask", -1));
        assertEquals(0, prefs().getInt("gcommunityinvitecount", -1));

        // With the clicked flags set, the counters stay frozen at 3 and 1 and nothing opens, even
        // at the rating count that prompts.
        prefs().edit().putBoolean("isRateclicked", true).putInt("countofratingask", 3)
                .putBoolean("isGPlusclicked", true).putInt("gcommunityinvitecount", 1).commit();
        launch();
        assertTrue(startedClasses().isEmpty());
        assertEquals(3, prefs().getInt("countofratingask", -1));
        assertEquals(1, prefs().getInt("gcommunityinvitecount", -1));
    }

    @Test
    public void inviteFriendsOpensOnItsCountAndSharesTheStoreLink() throws Exception {
        // A count of 15 opens the invite popup; the launch raises the count to 16, checked at 621,
        // and the next launch resets it to 0 without opening the popup.
        prefs().edit().putBoolean("isHelpShown", true).putInt("countofinviteask", 15).commit();
        launch();
        Intent invite = startedOnly();
        assertEquals(InviteFriendsActivity.class.getName(), className(invite));
        InviteFriendsActivity screen = open(invite);
        screen.findViewById(R.id.invite_friends_image).performClick();
        // Tapping the image starts a single chooser, which wraps the share intent.
        Intent chooser = startedOnly();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.solvoza.volumeinnotification", share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.invite_friends_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(16, prefs().getInt("countofinviteask", 0));

        launch();
        assertFalse(startedClasses().contains(InviteFriendsActivity.class.getName()));
        assertEquals(0, prefs().getInt("countofinviteask", -1));
    }
}
