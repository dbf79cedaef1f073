package com.priratia.animationeffect.videomaker.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import player.AudioPlayer;
import support.AppTestSupport;
import utils.AppStorage;

/**
 * A song cut in the music screen opened by a screen's music button is the sound of that screen's
 * next export: 4 s of 440 Hz then 4 s of 1500 Hz, cut to the second half, sounds at 1500 Hz.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class MusicExportTest {

    private final MusicScreenTest steps = new MusicScreenTest();

    @Before
    public void setUp() {
        steps.setUp();
    }

    @After
    public void tearDown() {
        // the joined audio an export leaves in the app's folder, else a song on the device
        steps.made.add(new File(AppStorage.rootDirectory, "audio.mp3"));
        steps.tearDown();
    }

    @Test
    public void aDeviceSongCutOnTheEffectScreenIsTheSoundOfItsVideo() throws IOException {
        File song = twoTones("halves.mp3", "-b:a", "64k");
        // the default track, which the effect screen copies and plays first
        steps.knowMedia(new File(AppStorage.tempDirectory, "temp.mp3").getPath(), new File("src/main/res/raw/shine.mp3"));
        File photo = AppTestSupport.ffmpeg(new File(steps.songs, "blue.jpg"), "-f", "lavfi", "-i", "color=c=blue:s=640x480", "-frames:v", "1");
        SelectEffectActivity effect = open(SelectEffectActivity.class, "processedImagePath", photo);
        AppTestSupport.idleUntil(() -> effect.mediaPlayer != null, 20000);

        effect.musicButton.performClick();
        audio_activity_tab tab = openMusic(effect);
        tab.findViewById(R.id.llFileExp).performClick();
        MusicScreenTest.waitForRow(new RecyclerView[] {tab.songsFragment.recyclerView}, song.getName()).performClick();
        cutSecondHalf(effect, tab, song, "MP3, 44100 Hz, 64 kbps", ".mp3", 1152);

        effect.doneButton.performClick();
        File video = exported(effect);
        // the 4 s cut, repeated and trimmed to the 10 s video
        for (String streamSeconds : AppTestSupport.probe(video, "stream=duration").split("\n")) {
            assertEquals(10, Double.parseDouble(streamSeconds), 0.1);
        }
        for (double second : new double[] {0.5, 2.5, 5, 7.5, 9.3}) {
            assertEquals("at " + second + " s", 1500, frequency(video, second), 60);
        }
    }

    @Test
    public void aWavCutFromTheFileBrowserIsTheSoundOfTheVideoScreensExport() throws IOException {
        File song = twoTones("halves.wav", "-ac", "2");
        File clip = AppTestSupport.ffmpeg(new File(steps.songs, "clip.mp4"), "-f", "lavfi", "-i", "testsrc=d=2:s=320x240", "-pix_fmt", "yuv420p");
        steps.knowMedia(clip.getPath(), clip);
        VideoPreviewActivity preview = open(VideoPreviewActivity.class, "path", clip);
        AppTestSupport.idleUntil(() -> preview.videoView != null, 60000);
        // the device's VideoView prepares the fixed video and hands its player to the screen
        steps.knowMedia(preview.tempVideoPath, new File(preview.tempVideoPath));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(preview.tempVideoPath);
        player.prepare();
        shadowOf(preview.videoView).getOnPreparedListener().onPrepared(player);

        preview.findViewById(R.id.ll_ibAddMusic).performClick();
        audio_activity_tab tab = openMusic(preview);
        tab.findViewById(R.id.llFileExp).performClick();
        tab.viewPager.setCurrentItem(2, true);
        RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.idleUntil(() -> (list[0] = tab.fileFragment.fileList) != null, 5000);
        for (String row : new String[] {"Music", steps.songs.getName(), song.getName()}) {
            MusicScreenTest.waitForRow(list, row).performClick();
        }
        cutSecondHalf(preview, tab, song, "WAV, 44100 Hz, 1411 kbps", ".wav", 1024);

        preview.nextButton.performClick();
        File video = exported(preview);
        // the cut from its start, trimmed to the 2 s video; the WAV's sound encoded to AAC
        assertEquals("h264\naac", AppTestSupport.probe(video, "stream=codec_name"));
        assertEquals(2, Double.parseDouble(AppTestSupport.probe(video, "stream=duration").split("\n")[1]), 0.1);
        assertEquals(1500, frequency(video, 0.2), 60);
        assertEquals(1500, frequency(video, 1.4), 60);
    }

    /** 4 s of 440 Hz then 4 s of 1500 Hz, made with ffmpeg in the test's folder of songs. */
    private File twoTones(String name, String option, String value) {
        File song = AppTestSupport.ffmpeg(new File(steps.songs, name),
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4",
                "-f", "lavfi", "-i", "sine=frequency=1500:duration=4",
                "-filter_complex", "concat=n=2:v=0:a=1", option, value);
        steps.knowMedia(song.getPath(), song);
        return song;
    }

    /** The screen opened on the picked (photo: cropped) file as SelectOptionActivity opens it. */
    private static <T extends Activity> T open(Class<T> screen, String extra, File file) {
        return AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, file.getPath()));
    }

    /** Answers the screen's last request for a result. */
    private static void answer(Activity screen, int code, Intent data) {
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, code, data);
    }

    /** The music screen that the music button started (request 101). */
    private static audio_activity_tab openMusic(Activity screen) {
        assertEquals(101, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        return AppTestSupport.start(shadowOf(screen).peekNextStartedActivityForResult().intent);
    }

    /** The picked song plays, is cut to 4..8 s, and the music screen answers the screen. */
    private void cutSecondHalf(Activity screen, audio_activity_tab tab, File song, String format, String type, int frame) {
        AppTestSupport.idleUntil(() -> AudioPlayer.getInstance().isPlaying(), 5000);
        double selected = steps.cut(tab, song.getPath(), format, 4, 8);
        steps.assertMusicIsCut(type, selected, frame * 1000.0 / 44100);
        String cut = ((MyApplication) screen.getApplication()).getMusicData().path;
        steps.knowMedia(cut, new File(cut));
        answer(screen, shadowOf(tab).getResultCode(), shadowOf(tab).getResultIntent());
    }

    /** The export the screen opens the video screen on after its ffmpeg passes. */
    private File exported(Activity screen) {
        AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && VideoViewActivity.class.getName().equals(next.getComponent().getClassName());
        }, 180000);
        File video = new File(shadowOf(screen).getNextStartedActivity().getStringExtra("filepath"));
        steps.made.add(video);
        return video;
    }

    /** The sound's frequency in half a second from the given one, by zero crossings (as VideoPreviewTest). */
    private static double frequency(File media, double from) throws IOException {
        File raw = File.createTempFile("pcm", ".raw");
        AppTestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(from), "-i", media.getPath(),
                "-t", "0.5", "-vn", "-ac", "1", "-ar", "22050", "-f", "s16be", raw.getPath());
        byte[] pcm = Files.readAllBytes(raw.toPath());
        raw.delete();
        int crossings = 0;
        for (int i = 2; i < pcm.length; i += 2) {
            // big-endian: a sample's sign is its first byte's
            crossings += (pcm[i - 2] < 0) != (pcm[i] < 0) ? 1 : 0;
        }
        return crossings / 2.0 / (pcm.length / 2 / 22050.0);
    }
}
