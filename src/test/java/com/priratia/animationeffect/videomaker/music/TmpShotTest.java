package com.priratia.animationeffect.videomaker.music;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.android.providers.media.MediaProvider;
import com.priratia.animationeffect.videomaker.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class TmpShotTest {
    @Test
    public void shots() throws Exception {
        android.app.Application app = ApplicationProvider.getApplicationContext();
        File dir = new File("/storage/emulated/0/Music/shot");
        ShadowEnvironment.setExternalStorageDirectory(new File("/storage/emulated/0").toPath());
        File f = AppTestSupport.ffmpeg(new File(dir, "half.mp3"), "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-filter_complex", "[0]atrim=0:1[a];[1]atrim=0:2,volume='if(lt(t,1),0.2,1)':eval=frame[b];[a][b]concat=n=2:v=0:a=1", "-b:a", "64k");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        audio_activity_tab tab = AppTestSupport.start(new Intent(app, audio_activity_tab.class));
        tab.findViewById(R.id.llFileExp).performClick();
        AppTestSupport.idleUntil(() -> tab.onlineFragment.recyclerView != null && tab.onlineFragment.recyclerView.getChildCount() > 0, 20000);
        tab.onlineFragment.recyclerView.getChildAt(0).performClick();
        AppTestSupport.idleUntil(() -> true, 100);
        AppTestSupport.screenshot(tab, new File("/tmp/shot_tab.png"));
        Intent i = new Intent(app, Crop_cutteraudio_activity.class); i.putExtra("pos", f.getAbsolutePath()); i.putExtra("name", "half.mp3");
        Crop_cutteraudio_activity c = Robolectric.buildActivity(Crop_cutteraudio_activity.class, i).setup().get();
        AppTestSupport.idleUntil(() -> c.maxPos > 0 && !c.progressDialog.isShowing(), 20000);
        c.startPos = c.maxPos / 4; c.updateDisplay();
        AppTestSupport.idleUntil(() -> true, 100);
        AppTestSupport.screenshot(c, new File("/tmp/shot_cut.png"));
        AppTestSupport.run("rm", "-r", dir.getAbsolutePath());
    }
}
