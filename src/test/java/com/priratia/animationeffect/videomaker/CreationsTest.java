/*
 * Robolectric tests of the creations list and the video viewer, each driven from a fresh process
 * through DashboardSteps and AppTestSupport. setUp makes two real videos in the creations folder,
 * one an hour old and one a minute old, so the expected newest-first order is fixed. The tests
 * reach the list by clicking the dashboard's creations entry and following the activity it starts.
 * They then check the list contents, the intent that opens the viewer, the player state, share
 * intents read back through the content provider, the rate dialog and back navigation.
 */
package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.Activity.CreationActivity;
import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppTestSupport;
import utils.AppStorage;
import utils.StorageUtils;

/**
 * My creations: the exported videos listed newest first, one opened in the viewer, shared, rated.
 * The two videos are made with ffmpeg in the creations folder before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * The file provider authority that every share Uri must carry; assertSharesFile compares
     * against it.
     */
    private static final String AUTHORITY = "com.priratia.animationeffect.videomaker.fileprovider";

    private File older;
    private File newer;

    @Before
    public void setUp() {
        DashboardSteps.freshProcess();
        File creations = new File(StorageUtils.getOutputPath(DashboardSteps.context()));
        // Two different test sources give the files different bytes, so the byte comparisons in
        // the share checks would catch the wrong file.
        older = DashboardSteps.makeVideo(new File(creations, "video_morning.mp4"), "testsrc");
        newer = DashboardSteps.makeVideo(new File(creations, "video_evening.mp4"), "smptebars");
        // Older is set an hour back and newer a minute back, so newer must come first in the list.
        older.setLastModified(System.currentTimeMillis() - 3600_000L);
        newer.setLastModified(System.currentTimeMillis() - 60_000L);
    }

    private static CreationActivity openCreations(DashboardActivity dashboard) {
        dashboard.creationLayout.performClick();
        CreationActivity creations = AppTestSupport.followNext(dashboard);
        // The wait lasts up to 5000 ms, until the recycler has bound one child for each list
        // entry, because the list may fill after the activity starts.
        AppTestSupport.idleUntil(() -> creations.recyclerView.getChildCount() == creations.videoList.size(), 5000);
        return creations;
    }

    /** The viewer, as a tap on the newest video of the creations list opens it. */
    private VideoViewActivity openNewestVideo() {
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);
        CreationActivity creations = openCreations(dashboard);
        // Position 0 holds the newest video once the list is sorted.
        creations.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        return AppTestSupport.followNext(creations);
    }

    @Test
    public void creationsListTheExportedVideosNewestFirstAndOpenOne() throws IOException {
        // a file that is not a video stays out of the list
        Files.write(new File(older.getParentFile(), "notes.txt").toPath(), new byte[]{1});
        // The one-byte notes.txt written just above sits beside the videos and must not be listed.
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);
        // the dashboard's start-up cleanup left the creations alone
        assertFalse(AppStorage.appDirectory.exists());
        assertTrue(newer.exists() && older.exists());

        CreationActivity creations = openCreations(dashboard);

        // The count is two, not three, because the text file is left out.
        assertEquals(2, creations.videoList.size());
        assertEquals(newer.getAbsolutePath(), creations.videoList.get(0).path);
        assertEquals(older.getAbsolutePath(), creations.videoList.get(1).path);
        assertEquals(View.GONE, creations.emptyView.getVisibility());
        View first = creations.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("video_evening.mp4", ((TextView) first.findViewById(R.id.tv_video_name)).getText().toString());

        creations.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(creations).peekNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), open.getStringExtra("filepath"));
        // The backpressed extra marks a visit from the list; firstVisit leaves it out, and that
        // changes both the rate dialog and back navigation.
        assertTrue(open.getBooleanExtra("backpressed", false));

        // the viewer plays the file at once on a return visit, with no rate dialog
        ActivityController<VideoViewActivity> controller =
                Robolectric.buildActivity(VideoViewActivity.class, shadowOf(creations).getNextStartedActivity()).setup();
        VideoViewActivity viewer = controller.get();
        assertEquals(older.getAbsolutePath(), viewer.videoPath);
        assertEquals(older.getAbsolutePath(), viewer.videoPlayer.getCurrentUrl());
        // PREPARING shows that playback started at once; on a first visit the state stays NORMAL
        // while the rate dialog is up.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, viewer.videoPlayer.currentState);
        assertEquals(older.getAbsolutePath(), JZMediaManager.getCurrentDataSource());
        assertNull(ShadowDialog.getLatestDialog());

        // back closes only the viewer, and leaving it releases the player
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // No activity is started on back here, unlike a first visit, where back starts the
        // dashboard.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        controller.pause().stop().destroy();
        // After destroy, the player is back at NORMAL and no current player remains registered.
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, viewer.videoPlayer.currentState);
        assertNull(JZVideoPlayerManager.getCurrentJzvd());
    }

    @Test
    public void creationsWithNoVideosSaySo() {
        // Both videos are deleted before launch, so the list loads empty.
        older.delete();
        newer.delete();
        DashboardActivity dashboard = DashboardSteps.launchToDashboard(true);

        CreationActivity creations = openCreations(dashboard);

        assertEquals(0, creations.videoList.size());
        assertEquals(View.VISIBLE, creations.emptyView.getVisibility());
    }

    /** The stream a share intent carries: a content Uri of the app's provider for the file. */
    private static void assertSharesFile(Intent send, File video) throws IOException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The read permission flag lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(AUTHORITY, stream.getAuthority());
        // Reading the Uri through the resolver and comparing bytes proves that it resolves to this
        // very file.
        try (InputStream in = DashboardSteps.context().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void shareButtonsSendTheVideoToEachApp() throws IOException {
        VideoViewActivity viewer = openNewestVideo();
        assertEquals(newer.getAbsolutePath(), viewer.videoPath);

        // Each app button targets its own fixed package, and every intent must still carry the
        // same file.
        viewer.iv_whatsapp.performClick();
        Intent whatsapp = DashboardSteps.nextStarted(viewer);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertSharesFile(whatsapp, newer);

        viewer.iv_facebook.performClick();
        Intent facebook = DashboardSteps.nextStarted(viewer);
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertSharesFile(facebook, newer);

        viewer.iv_instagram.performClick();
        Intent instagram = DashboardSteps.nextStarted(viewer);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertSharesFile(instagram, newer);

        viewer.iv_more.performClick();
        Intent chooser = DashboardSteps.nextStarted(viewer);
        // The more button wraps a send intent with no package in a chooser, and its text holds a
        // store link with the app's own package name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        assertSharesFile(send, newer);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + viewer.getPackageName()));
    }

    @Test
    public void shareToAnAppThatIsNotInstalledSaysSo() {
        VideoViewActivity viewer = openNewestVideo();
        // checkActivities(true) makes Robolectric reject a start that matches no activity, which
        // stands in for the target app being absent.
        shadowOf((Application) DashboardSteps.context()).checkActivities(true);

        viewer.iv_whatsapp.performClick();

        // The expected text includes its trailing space, which must match exactly.
        assertEquals("This App is not installed ", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
    }

    /** The viewer as an export opens it: a first visit. */
    private VideoViewActivity firstVisit(File video) {
        // Without the backpressed extra, the viewer treats this as a visit straight after an
        // export.
        Intent intent = new Intent(DashboardSteps.context(), VideoViewActivity.class);
        intent.putExtra("filepath", video.getAbsolutePath());
        return AppTestSupport.start(intent);
    }

    @Test
    public void rateDialogOnFirstVisitsUntilRated() {
        // checkRateas defaults to true, so a missing key still means "ask".
        SharedPreferences rate = DashboardSteps.context().getSharedPreferences("Rate_As", 0);
        VideoViewActivity viewer = firstVisit(newer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(newer.getAbsolutePath(), viewer.videoPlayer.getCurrentUrl());
        // The player stays NORMAL and does not start while the dialog is showing.
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, viewer.videoPlayer.currentState);

        // later: closes, and the next first visit asks again
        dialog.findViewById(R.id.bt_later).performClick();
        assertFalse(dialog.isShowing());
        // Later leaves the flag true, so the next first visit asks again.
        assertTrue(rate.getBoolean("checkRateas", true));
        VideoViewActivity second = firstVisit(older);
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance, not the one dismissed above, must be showing.
        assertTrue(again != dialog && again.isShowing());

        // rate: the store page, and no more asking
        again.findViewById(R.id.bt_rate).performClick();
        Intent store = DashboardSteps.nextStarted(second);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + second.getPackageName()), store.getData());
        assertFalse(again.isShowing());
        // Rating writes false, which stops all later asking.
        assertFalse(rate.getBoolean("checkRateas", true));
        firstVisit(newer);
        // The latest dialog is still the old one, which proves that no new dialog was created.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void backOnAFirstVisitReturnsToTheDashboard() {
        VideoViewActivity viewer = firstVisit(newer);

        viewer.onBackPressed();

        // Back on a first visit starts the dashboard and finishes the viewer.
        assertEquals(DashboardActivity.class.getName(), DashboardSteps.nextStarted(viewer).getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}
