/*
 * Checks the app's start from the launcher: the splash fills MyApplication's static frame and
 * more-apps lists from the local titles folder and the server, and opens the dashboard only after
 * its delay. A second check reads the server's last more-apps request for the Firebase instance
 * token and the package name.
 */
package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import support.AppTestSupport;
import utils.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenDashboardWithServerFramesAfterLocalOnes() {
        AppTestSupport.startServer();
        // moreAppsList is static, so it is emptied before the wait for 3 entries, which would
        // otherwise pass on an earlier run's list.
        MyApplication.moreAppsList = new java.util.ArrayList<>();
        Activity splash = AppTestSupport.start(AppTestSupport.launcherIntent());
        AppTestSupport.idleUntil(() -> MyApplication.startFrameBigList.size() == 3
                && MyApplication.moreAppsList.size() == 3, 10000);

        String local = StorageUtils.getStoragePath(splash) + "titles/";
        // Local frames come first: entry 0 is a file in the titles folder, and entries after it
        // are URLs under baseUrl.
        assertEquals(local + "img_start_frame_big.png", MyApplication.startFrameBigList.get(0));
        assertTrue(new File(MyApplication.startFrameBigList.get(0)).exists());
        assertEquals(MyApplication.baseUrl + "content/titles/start/start_sun_big.png", MyApplication.startFrameBigList.get(1));
        assertEquals(MyApplication.baseUrl + "content/titles/start/start_wave_small.png", MyApplication.startFrameSmallList.get(2));
        assertEquals("Color Clock", MyApplication.moreAppsList.get(0).name);

        // the dashboard opens only after the splash delay
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        AppTestSupport.advance(3000);
        DashboardActivity dashboard = AppTestSupport.followNext(splash);
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, dashboard.mainLayout.getVisibility());
    }

    @Test
    public void withNoStoredTokenTheInstanceIdIsSentAsGcmId() {
        StandInServer server = AppTestSupport.startServer();
        MyApplication.moreAppsList = new java.util.ArrayList<>();
        Activity splash = AppTestSupport.start(AppTestSupport.launcherIntent());
        AppTestSupport.idleUntil(() -> MyApplication.moreAppsList.size() == 3, 10000);

        // getResult reads the instance-id task's result at once, and that token must appear as the
        // gcm_id parameter.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(server.lastRequest("Get_More_App").contains("gcm_id=" + token));
        assertTrue(server.lastRequest("Get_More_App").contains("package_name=" + splash.getPackageName()));
    }
}
