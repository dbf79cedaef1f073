package start;

import android.app.Activity;

import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.AppTestSupport;

/**
 * The start: plays the host's part. Starts the server stand-in, launches the launcher intent
 * (Robolectric creates the Application from the manifest), runs the main looper past the splash
 * delay and saves a PNG of each screen reached under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        AppTestSupport.startServer();
        Activity splash = AppTestSupport.start(AppTestSupport.launcherIntent());
        AppTestSupport.screenshot(splash, new File(screens, "1-splash.png"));
        AppTestSupport.advance(3000);
        DashboardActivity dashboard = AppTestSupport.followNext(splash);
        AppTestSupport.idleUntil(() -> true, 1000);
        AppTestSupport.screenshot(dashboard, new File(screens, "2-dashboard.png"));
        System.out.println("Screens saved under " + screens.getAbsolutePath());
    }
}
