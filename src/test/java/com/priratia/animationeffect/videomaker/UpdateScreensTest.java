/*
 * Checks which dashboard update screen appears for each update status and version code that a test
 * serves, and what each screen's buttons do. Each test writes its own content folder through
 * dashboardWithUpdate and runs the launch path to the dashboard. It then asserts the visibility of
 * the new-update, hard-update and main layouts, the message text, the ACTION_VIEW intent for URL,
 * and the dont-show-again preference. setUp resets the process state before every test, and
 * tearDown serves the shipped content again so that later tests do not see this class's update
 * entries.
 */
package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.AppTestSupport;
import util.PrefsStore;

/**
 * The dashboard's update screens, chosen by the update info that the splash stored from the
 * server stand-in's Get_More_App (its content folder written by each test).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreensTest {
    /**
     * Every update button is expected to open this address, compared as a parsed Uri against the
     * started intent's data.
     */
    private static final String URL = "https://example.org/app/latest";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        DashboardSteps.freshProcess();
    }

    @After
    public void tearDown() {
        // Runs after every test because each test redirects the served content to its own
        // temporary folder.
        AppTestSupport.serveShippedContent();
    }

    /**
     * Serves one update entry built from status, versionCode, URL and the message "Version <code>
     * is out", then launches the dashboard. For example, ("3", "3") yields the message "Version 3
     * is out" that optionalDialog expects.
     */
    private DashboardActivity dashboardWithUpdate(String status, String versionCode) {
        AppTestSupport.serveContent(DashboardSteps.contentWithUpdate(folder.getRoot(), status, versionCode, URL,
                "Version " + versionCode + " is out"));
        return DashboardSteps.launchToDashboard(true);
    }

    @Test
    public void typeOneShowsTheNewVersionScreen() {
        DashboardActivity dashboard = dashboardWithUpdate("1", "2");

        assertEquals(View.VISIBLE, dashboard.newUpdateLayout.getVisibility());
        assertEquals(View.GONE, dashboard.hardUpdateLayout.getVisibility());
        assertEquals(View.GONE, dashboard.mainLayout.getVisibility());
        assertEquals("Version 2 is out", ((TextView) dashboard.findViewById(R.id.tv_bottom_new_update)).getText().toString());
        // A click on the bottom bar, not on the text, is what starts the intent, which nextStarted
        // then returns.
        dashboard.findViewById(R.id.ll_bottom_new_update).performClick();
        Intent open = DashboardSteps.nextStarted(dashboard);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(URL), open.getData());
    }

    @Test
    public void typeTwoShowsTheHardUpdateScreen() {
        DashboardActivity dashboard = dashboardWithUpdate("2", "2");

        assertEquals(View.VISIBLE, dashboard.hardUpdateLayout.getVisibility());
        assertEquals(View.GONE, dashboard.newUpdateLayout.getVisibility());
        assertEquals(View.GONE, dashboard.mainLayout.getVisibility());
        assertEquals("Version 2 is out", ((TextView) dashboard.findViewById(R.id.tv_bottom_hard_update)).getText().toString());
        dashboard.findViewById(R.id.ll_bottom_hard_update).performClick();
        assertEquals(Uri.parse(URL), DashboardSteps.nextStarted(dashboard).getData());
    }

    @Test
    public void noScreenWhenTheInstalledVersionIsTheLatest() {
        // Same status as the hard-update test but version code 1, so the screen choice depends on
        // versionCode as well as on status. Here the main layout stays up and no dialog is shown.
        DashboardActivity dashboard = dashboardWithUpdate("2", "1");

        assertEquals(View.VISIBLE, dashboard.mainLayout.getVisibility());
        assertEquals(View.GONE, dashboard.hardUpdateLayout.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Status 3 leaves the main layout visible and shows a dialog instead of a full screen. This
     * helper asserts the dialog's state and message and returns the dialog for the three button
     * tests.
     */
    private Dialog optionalDialog(DashboardActivity dashboard) {
        assertEquals(View.VISIBLE, dashboard.mainLayout.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 3 is out", ((TextView) dialog.findViewById(R.id.tv_rate_text_optional)).getText().toString());
        return dialog;
    }

    @Test
    public void typeThreeDialogUpdateOpensTheUrlAndIsNotShownAgain() {
        DashboardActivity dashboard = dashboardWithUpdate("3", "3");
        PrefsStore prefs = new PrefsStore(dashboard);
        Dialog dialog = optionalDialog(dashboard);

        // The update button closes the dialog, opens URL and also sets the dont-show-again flag.
        dialog.findViewById(R.id.tv_rate_update).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse(URL), DashboardSteps.nextStarted(dashboard).getData());
        assertTrue(prefs.preferences.getBoolean(prefs.dontShowAgainKey, false));
    }

    @Test
    public void typeThreeDialogDontShowAgainIsRemembered() {
        DashboardActivity dashboard = dashboardWithUpdate("3", "3");
        PrefsStore prefs = new PrefsStore(dashboard);
        Dialog dialog = optionalDialog(dashboard);

        // Unlike the update button, this one opens nothing, but it sets the same flag.
        dialog.findViewById(R.id.tv_dontshowagain).performClick();

        assertFalse(dialog.isShowing());
        assertNull(DashboardSteps.nextStarted(dashboard));
        assertTrue(prefs.preferences.getBoolean(prefs.dontShowAgainKey, false));
        // the next start of the app shows no dialog
        ShadowDialog.reset();
        DashboardSteps.freshProcess();
        // No new content is served, so the update entry is still status 3. The dialog can only
        // stay away because the flag survived freshProcess.
        DashboardActivity again = DashboardSteps.launchToDashboard(true);
        assertEquals(View.VISIBLE, again.mainLayout.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void typeThreeDialogCancelOnlyCloses() {
        DashboardActivity dashboard = dashboardWithUpdate("3", "3");
        PrefsStore prefs = new PrefsStore(dashboard);
        Dialog dialog = optionalDialog(dashboard);

        // Cancel only closes the dialog: no intent is started and the flag stays false, so the
        // dialog can appear on the next start.
        dialog.findViewById(R.id.tv_cancel).performClick();

        assertFalse(dialog.isShowing());
        assertNull(DashboardSteps.nextStarted(dashboard));
        assertFalse(prefs.preferences.getBoolean(prefs.dontShowAgainKey, false));
    }
}
