/*
 * Robolectric tests for the promotion screens: the bundled app catalogue, the ad list, the single
 * big promo, the app-family list with its header slideshow, and the community invite. Each test
 * builds a screen, reaches rows through row() and views through AppDriver helpers, clicks them,
 * and checks the intents raised against AdsManager.getApps() entries in catalogue order. Images
 * are set asynchronously, so awaitImage() polls for them. The app-family test reads the private
 * slideshowTimer field by reflection to show that the timer is cancelled both when the header
 * rebinds and when the activity is destroyed.
 */
package com.solvoza.volumeinnotification;

import static com.solvoza.volumeinnotification.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvoza.volumeinnotification.marketing.AdsManager;
import com.solvoza.volumeinnotification.marketing.AppInfo;
import com.solvoza.volumeinnotification.marketing.BhanuFamilyActivity;
import com.solvoza.volumeinnotification.marketing.BigAdsNextActivity;
import com.solvoza.volumeinnotification.marketing.GoogleCommunityInviteActivity;
import com.solvoza.volumeinnotification.marketing.ListAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * RobolectricTestRunner runs the activities on the JVM with shadowed Android classes and resets
 * application state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {

    /** Lays the list out tall enough to hold every row, and returns the row at position. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView only creates view holders for rows that fit its height. An exact 1080 by
        // 5000 spec makes every row of these short lists fit. Measuring and laying out again on
        // each call also applies pending adapter changes, which the slideshow test relies on after
        // notifyItemChanged.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // If the position is not laid out, findViewHolderForAdapterPosition returns null and this
        // line throws NullPointerException, which fails the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Glide loads off the main thread and delivers through the main looper. */
    private static void awaitImage(ImageView view, int millis) throws InterruptedException {
        // Polls in 20 ms steps up to millis. idle() runs callbacks already delivered to the main
        // looper, and the sleep gives the loader time. With 5000 ms that is at most 250 rounds,
        // and the loop stops as soon as a drawable appears.
        for (int waited = 0; waited < millis && view.getDrawable() == null; waited += 20) {
            idle();
            Thread.sleep(20);
        }
        // After the time runs out the drawable is still checked, so a load that never arrives
        // fails here instead of hanging.
        assertNotNull(view.getDrawable());
    }

    @Test
    public void shippedCatalogueListsAppsWithEveryField() throws Exception {
        List<AppInfo> apps = AdsManager.getApps();
        // The catalogue holds exactly 4 apps. The list tests below compare rows 0 to 2 and use
        // apps 0 and 1, so they need at least 3.
        assertEquals(4, apps.size());
        for (AppInfo app : apps) {
            assertFalse(app.getName().isEmpty());
            // Package ids must start with "com."; assertMarket later matches store intents against
            // these ids.
            assertTrue(app.getDomainName().startsWith("com."));
            assertFalse(app.getDescription().isEmpty());
            assertFalse(app.getLongDescription().isEmpty());
            for (String image : new String[] {app.getIconUrl(), app.getHeaderImage1()}) {
                // Each image URL must point into the APK assets. Stripping the prefix gives the
                // asset path, and open() throws IOException if the file is absent, which fails the
                // test. The stream is closed at once because only its existence matters.
                assertTrue(image.startsWith("file:///android_asset/"));
                app().getAssets().open(image.substring("file:///android_asset/".length())).close();
            }
        }
    }

    @Test
    public void adListShowsEveryAppInColouredRowsThatOpenTheStore() {
        // setup() drives the activity through create, start and resume, so its views are ready to
        // query.
        ListAdsActivity screen = Robolectric.buildActivity(ListAdsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.viewAppList);
        List<AppInfo> apps = AdsManager.getApps();
        // One adapter row per app, with no header or footer on this screen.
        assertEquals(apps.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < apps.size(); i++) {
            assertEquals(apps.get(i).getName(), text(row(list, i), R.id.txtItemAppName));
            assertEquals(apps.get(i).getDescription(), text(row(list, i), R.id.txtItemAppDescription));
        }
        // Row 0 differs from row 1 but matches row 2, which fits colours alternating by even and
        // odd position. A background that is not a ColorDrawable makes the cast throw.
        assertNotEquals(((ColorDrawable) row(list, 0).getBackground()).getColor(), ((ColorDrawable) row(list, 1).getBackground()).getColor());
        assertEquals(((ColorDrawable) row(list, 0).getBackground()).getColor(), ((ColorDrawable) row(list, 2).getBackground()).getColor());
        // The whole row and its install icon both open the store. Intents are checked in click
        // order, so opened.get(0) belongs to row 0 and get(1) to row 1.
        row(list, 0).performClick();
        row(list, 1).findViewById(R.id.imgItemInstall).performClick();
        List<Intent> opened = started();
        assertMarket(apps.get(0).getDomainName(), opened.get(0));
        assertMarket(apps.get(1).getDomainName(), opened.get(1));
        screen.findViewById(R.id.imgClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bigPromoShowsOneAppAndOpensItsListing() throws Exception {
        BigAdsNextActivity screen = Robolectric.buildActivity(BigAdsNextActivity.class).setup().get();
        // The screen picks one app itself, so the test identifies it by matching the title against
        // every catalogue name; if names repeated, the last match would win.
        AppInfo shown = null;
        for (AppInfo app : AdsManager.getApps()) {
            if (app.getName().equals(text(screen.getWindow().getDecorView(), R.id.txtAppTitle))) {
                shown = app;
            }
        }
        assertNotNull(shown);
        assertEquals(shown.getDescription(), text(screen.getWindow().getDecorView(), R.id.txtAppSubTitle));
        assertEquals(shown.getLongDescription(), text(screen.getWindow().getDecorView(), R.id.txtSortDescription));
        // The icon and banner come from the asset URLs checked in the first test, each given up to
        // 5 seconds.
        awaitImage(screen.findViewById(R.id.imgAppIcon), 5000);
        awaitImage(screen.findViewById(R.id.imgBanner), 5000);
        screen.findViewById(R.id.viewPlaystore).performClick();
        assertMarket(shown.getDomainName(), startedOnly());
        screen.findViewById(R.id.imgClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appFamilyListsAppsAndSlidesHeadersUntilClosed() throws Exception {
        // Robolectric records started activities without launching them, so the family screen is
        // built from the captured intent.
        MainActivity main = launch();
        started();
        ((NavigationView) main.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(R.id.menu_moreapps, 0);
        Intent family = startedOnly();
        assertEquals(BhanuFamilyActivity.class.getName(), className(family));
        ActivityController<BhanuFamilyActivity> controller = Robolectric.buildActivity(BhanuFamilyActivity.class, family).setup();
        RecyclerView list = controller.get().findViewById(R.id.viewAppList);
        List<AppInfo> apps = AdsManager.getApps();
        // The adapter adds a header at position 0 and a footer at the end. App i therefore sits at
        // row i + 1 and the footer at apps.size() + 1. With 4 apps that gives 6 rows, positions 0
        // to 5.
        assertEquals(apps.size() + 2, list.getAdapter().getItemCount());
        for (int i = 0; i < apps.size(); i++) {
            assertEquals(apps.get(i).getName(), text(row(list, i + 1), R.id.txtItemAppName));
            assertEquals(apps.get(i).getDescription(), text(row(list, i + 1), R.id.txtItemAppDescription));
        }
        View footer = row(list, apps.size() + 1);
        assertEquals("www.developer.example", text(footer, R.id.txtWebsiteLink));
        assertEquals("contact@developer.example", text(footer, R.id.txtEmail));
        row(list, 1).performClick();
        row(list, 2).findViewById(R.id.imgItemInstall).performClick();
        footer.findViewById(R.id.txtWebsiteLink).performClick();
        List<Intent> opened = started();
        assertMarket(apps.get(0).getDomainName(), opened.get(0));
        assertMarket(apps.get(1).getDomainName(), opened.get(1));
        assertEquals("http://www.developer.example", opened.get(2).getDataString());

        ImageView header = row(list, 0).findViewById(R.id.imgHeader);
        // The header is empty right after setup and its image arrives later, so it gets a longer
        // wait than the big promo.
        assertNull(header.getDrawable());
        awaitImage(header, 9000);

        // The timer is read before rebinding because the bind may replace the field. Rebinding row
        // 0 must cancel the timer that the earlier bind started.
        Timer firstTimer = slideshowTimer(controller.get());
        list.getAdapter().notifyItemChanged(0);
        row(list, 0);
        assertCancelled(firstTimer);
        // Destroying the activity must also cancel whatever timer the field holds at that point.
        controller.destroy();
        assertCancelled(slideshowTimer(controller.get()));
    }

    private static Timer slideshowTimer(BhanuFamilyActivity screen) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, and the test's
        // throws clause turns that into a failure.
        Field field = BhanuFamilyActivity.class.getDeclaredField("slideshowTimer");
        field.setAccessible(true);
        return (Timer) field.get(screen);
    }

    /**
     * Timer.schedule throws IllegalStateException once the timer is cancelled, so a schedule that
     * succeeds means the timer is still live. The empty task with a 1 ms delay does nothing if it
     * does fire.
     */
    private static void assertCancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1);
            fail("the slideshow timer still runs");
        } catch (IllegalStateException cancelled) {
            // expected: the timer was cancelled
        }
    }

    @Test
    public void communityInviteRemembersTheClickAndOpensTheCommunity() {
        GoogleCommunityInviteActivity screen = Robolectric.buildActivity(GoogleCommunityInviteActivity.class).setup().get();
        screen.findViewById(R.id.invite_friends_image).performClick();
        // The click stores the isGPlusclicked flag as well as opening the community page.
        assertTrue(prefs().getBoolean("isGPlusclicked", false));
        assertTrue(startedOnly().getDataString().startsWith("https://plus.google.com/communities/"));
        screen.findViewById(R.id.invite_friends_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
