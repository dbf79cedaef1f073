/*
 * Drives the dashboard through Robolectric as a user would: each test resets process statics,
 * starts the app from its launcher to the dashboard online or offline, clicks a tile or presses
 * back, then checks the intents the activity started or the screen it opened. An online launch
 * stores update data and a three-app promotion list in MyApplication.moreAppsList, which the
 * more-apps and start-tile tests read back. An offline launch leaves that list empty.
 * installViewer registers an activity for a URI scheme, so intent resolution decides which rate
 * link can start.
 */
package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.SelectOptionActivity;
import com.priratia.animationeffect.videomaker.Activity.SkipActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import model.AdItem;
import support.AppTestSupport;

/** The dashboard's tiles and back key, run from the launcher as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    @Before
    public void setUp() {
        // The test JVM keeps SplashActivity, StorageUtils and MyApplication statics between tests,
        // so without this reset an update flag or app list left by an earlier test would change
        // which screen a tile opens.
        DashboardSteps.freshProcess();
    }

    /** An app that opens the given scheme, as a store app or a browser on a device. */
    private static void installViewer(String packageName, String scheme) {
        ShadowPackageManager pm = shadowOf(DashboardSteps.context().getPackageManager());
        // The viewer's class name is derived from the package, e.g. "com.android.vending.View",
        // and it is registered before its filter is attached.
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
        // With activity checking on, startActivity fails for an intent that no registered activity
        // resolves, so the market link only succeeds when a market viewer is installed.
        shadowOf((Application) DashboardSteps.context()).checkActivities(true);
    }

    @Test
    public void rateOpensTheStoreAppsListing() {
        installViewer("com.android.vending", "market");
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);

        dashboard.rateLayout.performClick();

        Intent rate = DashboardSteps.nextStarted(dashboard);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + dashboard.getPackageName()), rate.getData());
    }

    @Test
    public void rateWithNoStoreAppOpensTheListingOverHttp() {
        // Only an http viewer exists here, so the market intent cannot resolve and the dashboard
        // is expected to fall back to the web listing.
        installViewer("org.example.browser", "http");
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);

        dashboard.rateLayout.performClick();

        Intent rate = DashboardSteps.nextStarted(dashboard);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + dashboard.getPackageName()), rate.getData());
        // Null means the http listing was the only started intent left in the queue.
        assertNull(DashboardSteps.nextStarted(dashboard));
    }

    @Test
    public void shareOffersTheStoreLinkInAChooser() {
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);

        dashboard.shareLayout.performClick();

        Intent chooser = DashboardSteps.nextStarted(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Using", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // endsWith lets any message text come before the https link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + dashboard.getPackageName()));
    }

    @Test
    public void moreAppsShowsTheSplashListWithAFeaturedApp() {
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);
        // This copy of the list the splash stored is taken before the click, and it pins the
        // served list at three apps.
        List<AdItem> apps = new ArrayList<>(MyApplication.moreAppsList);
        assertEquals(3, apps.size());

        dashboard.findViewById(R.id.lv_moreapps).performClick();
        ExitActivity1 exit = AppTestSupport.followNext(dashboard);

        assertTrue(exit.fromMoreApps);
        assertEquals(View.GONE, exit.topLayout.getVisibility());
        assertEquals(View.VISIBLE, exit.ad1Layout.getVisibility());
        assertEquals(View.VISIBLE, exit.ad2Layout.getVisibility());
        // the featured app and the grid together show each app once
        String featured = ((TextView) exit.findViewById(R.id.tv_appname)).getText().toString();
        GridView grid = exit.findViewById(R.id.gridview);
        // Three apps give one featured and two grid cells. The featured pick is not fixed, so the
        // names are compared as sets: featured plus grid must equal all served names, which fails
        // if an app is missing or shown twice.
        assertEquals(2, grid.getAdapter().getCount());
        Set<String> shown = new HashSet<>();
        shown.add(featured);
        for (int i = 0; i < 2; i++) {
            shown.add(((AdItem) ((ExitActivity1.AppListAdapter) grid.getAdapter()).apps.get(i)).name);
        }
        Set<String> names = new HashSet<>();
        for (AdItem app : apps) {
            names.add(app.name);
        }
        assertEquals(names, shown);
        AdItem featuredApp = apps.stream().filter(a -> a.name.equals(featured)).findFirst().get();
        assertEquals(featuredApp.description, ((TextView) exit.findViewById(R.id.tv_discription)).getText().toString());

        // the featured app and a grid row open their store pages
        exit.findViewById(R.id.lv_root).performClick();
        assertEquals(Uri.parse(featuredApp.url), DashboardSteps.nextStarted(exit).getData());
        // A null convertView inflates a fresh row for position 1, so its label and click can be
        // checked apart from the grid's laid-out children.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals(((ExitActivity1.AppListAdapter) grid.getAdapter()).apps.get(1).name,
                ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(Uri.parse(((ExitActivity1.AppListAdapter) grid.getAdapter()).apps.get(1).url),
                DashboardSteps.nextStarted(exit).getData());

        // cancel closes only this screen
        exit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(exit.isFinishing());
        // Cancel finishes the promotion screen but leaves the dashboard open.
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void backWithAnUpdateOpensTheExitScreenWhoseExitClosesTheApp() {
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);

        dashboard.onBackPressed();
        // Peeking leaves the intent in the queue, so followNext can still open it afterwards.
        Intent next = shadowOf(dashboard).peekNextStartedActivity();
        // The default of true makes this fail if the extra is missing as well as if it is true.
        assertFalse(next.getBooleanExtra("isFromMoreApps", true));
        ExitActivity1 exit = AppTestSupport.followNext(dashboard);
        assertEquals(View.VISIBLE, exit.topLayout.getVisibility());

        // back does not leave this screen: the user chooses
        exit.onBackPressed();
        // Back is ignored on the exit screen reached from the back key; only the exit button
        // closes it.
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btn_exit).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void moreAppsWhenTheSplashGotNoListShowsNoPromotions() {
        // The splash runs offline, so no list is stored. The device comes back online before the
        // click, so only the empty list, and not lost connectivity, can hide the promotions.
        DashboardSteps.goOffline();
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(false);
        DashboardSteps.goOnline();

        dashboard.findViewById(R.id.lv_moreapps).performClick();
        ExitActivity1 exit = AppTestSupport.followNext(dashboard);

        assertEquals(View.GONE, exit.ad1Layout.getVisibility());
        assertEquals(View.GONE, exit.ad2Layout.getVisibility());
        exit.onBackPressed();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void startTileWithAnUpdateOpensTheSkipScreen() {
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);
        List<AdItem> apps = new ArrayList<>(MyApplication.moreAppsList);

        dashboard.startLayout.performClick();
        // The online launch stored an update, so the start tile leads to the skip screen instead
        // of straight to the options.
        SkipActivity skip = AppTestSupport.followNext(dashboard);

        // three apps: the first is featured, the other two fill the grid
        assertEquals(View.VISIBLE, skip.adContainerOne.getVisibility());
        assertEquals(apps.get(0).name, ((TextView) skip.findViewById(R.id.tv_appname)).getText().toString());
        assertEquals(apps.get(0).description, ((TextView) skip.findViewById(R.id.tv_discription)).getText().toString());
        GridView grid = skip.findViewById(R.id.gridview);
        SkipActivity.AdAppAdapter adapter = (SkipActivity.AdAppAdapter) grid.getAdapter();
        assertEquals(2, adapter.getCount());
        // Here the order is fixed: the first served app is featured, and the second and third fill
        // the grid cells 0 and 1.
        assertEquals(apps.get(1).name, adapter.adItems.get(0).name);
        assertEquals(apps.get(2).name, adapter.adItems.get(1).name);

        skip.findViewById(R.id.lv_root).performClick();
        assertEquals(Uri.parse(apps.get(0).url), DashboardSteps.nextStarted(skip).getData());
        View row = adapter.getView(1, null, grid);
        assertEquals(apps.get(2).name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(Uri.parse(apps.get(2).url), DashboardSteps.nextStarted(skip).getData());

        skip.findViewById(R.id.btnSkip).performClick();
        assertEquals(SelectOptionActivity.class.getName(), DashboardSteps.nextStarted(skip).getComponent().getClassName());
    }

    @Test
    public void startTileWithNoUpdateInfoOpensTheOptionScreen() {
        // Offline, the splash gets no update info, so the start tile skips the skip screen.
        DashboardSteps.goOffline();
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(false);

        dashboard.startLayout.performClick();

        assertEquals(SelectOptionActivity.class.getName(), DashboardSteps.nextStarted(dashboard).getComponent().getClassName());
        // Null shows that the option screen was the only activity started.
        assertNull(DashboardSteps.nextStarted(dashboard));
    }

    @Test
    public void backTwiceExitsButNotWhenTheSecondComesLate() {
        DashboardSteps.goOffline();
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(false);

        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(DashboardSteps.killed());
        // Advancing the clock 2000 ms makes the next press late. It neither kills the process nor
        // starts anything, so it acts as a fresh first press.
        AppTestSupport.advance(2000);
        dashboard.onBackPressed();
        assertFalse(DashboardSteps.killed());
        assertNull(DashboardSteps.nextStarted(dashboard));

        // This press follows at once with no clock advance, so it lands in the window and kills
        // the process, which is checked through ShadowProcess.
        dashboard.onBackPressed();
        assertTrue(DashboardSteps.killed());
    }
}
