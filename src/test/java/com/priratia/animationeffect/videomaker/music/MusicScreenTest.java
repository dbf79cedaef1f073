/*
 * Drives the music screen (audio_activity_tab) and its cutter (Crop_cutteraudio_activity) under
 * Robolectric, with real audio made by ffmpeg under a faked phone storage root. setUp points
 * external storage at STORAGE, makes a per-run songs folder and registers the media provider; each
 * test then creates songs, registers their measured lengths with knowMedia so the shadow player
 * and metadata reader report them, opens the screen and clicks rows found by their text. cut()
 * carries a picked song through the cutter and back to the screen, and assertMusicIsCut checks the
 * resulting MusicData on the application. Everything added to made is deleted after the test, and
 * MusicExportTest reuses these helpers and that list.
 */
package com.priratia.animationeffect.videomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.providers.media.MediaProvider;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.AudioSelectFragment;
import app.audio.FileSelectFragment;
import app.audio.MusicFragment;
import models.MusicData;
import player.AudioPlayer;
import support.AppTestSupport;

/**
 * The music screen as a screen's music button opens it: a song picked from each page (the
 * server's list, the device's songs, the file browser), cut in the cutter by dragging its
 * markers, played and saved; the cut becomes the app's music with its real length. The device's
 * storage is /storage/emulated/0, as on a phone; the songs are made there with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MusicScreenTest {

    /**
     * Handed to ShadowEnvironment as external storage, so the file browser's root and its Music
     * folder resolve under this path.
     */
    private static final File STORAGE = new File("/storage/emulated/0");

    private Application app;
    /** This test's own folder of songs on the device's storage. */
    File songs;
    /**
     * Files and folders removed recursively after each test; helpers and other test classes add
     * downloads, cuts and exports here.
     */
    final List<File> made = new ArrayList<>();

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Set before any folder is made, so the songs folder and the browser both see the same
        // storage root.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // The nanoTime suffix gives each run its own folder, so one test's songs never appear
        // among another's rows.
        songs = new File(STORAGE, "Music/test" + System.nanoTime());
        songs.mkdirs();
        made.add(songs);
        // Registers MediaProvider under the "media" authority so the device-songs page has a
        // provider to query.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ((MyApplication) app).setMusicData(null);
    }

    @After
    public void tearDown() {
        // Deletion goes through delete(), which also empties folders first.
        for (File file : made) {
            delete(file);
        }
    }

    /**
     * Depth-first: children go before their folder, because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file or a missing path, which ends the
     * recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A song made with ffmpeg: a tone of the given length. */
    private File song(String name, double seconds, String... codec) {
        // A 440 Hz sine at 44100 Hz of the given length; the codec arguments follow the input, so
        // ffmpeg applies them to the output. song("morning.mp3", 4, "-b:a", "64k") gives a 4 s MP3
        // at 64 kbps.
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=" + seconds));
        args.addAll(List.of(codec));
        return AppTestSupport.ffmpeg(new File(songs, name), args.toArray(new String[0]));
    }

    /** Tells the platform's player and metadata reader this file's real length, measured by ffprobe. */
    void knowMedia(String source, File file) {
        // ffprobe's seconds rounded to whole milliseconds, e.g. 4.0245 s becomes 4025 ms.
        int msec = (int) Math.round(AppTestSupport.duration(file) * 1000);
        // The same length is registered under the plain path, under a content-style Uri source and
        // for the metadata reader, since the app may open the file any of these ways and an
        // unregistered source has no length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(msec, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(source)), new ShadowMediaPlayer.MediaInfo(msec, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(msec));
    }

    private audio_activity_tab openMusicScreen() {
        // A plain intent with no extras, as opposed to the screen-started one MusicExportTest
        // uses.
        return AppTestSupport.start(new Intent(app, audio_activity_tab.class));
    }

    /** The row of a list that shows the text, once the list has laid it out. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently attached to the list are searched; a row not yet laid out yields
        // null, which is why callers go through waitForRow.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (shows(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares characters, so styled text still matches. Only the TextView's own
        // visibility is checked, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The list is passed in a one-element array so a caller can fill it later and this wait still
     * sees it; found carries the matching row out of the lambda. Gives up after 20000 ms.
     */
    static View waitForRow(RecyclerView[] list, String text) {
        View[] found = new View[1];
        AppTestSupport.idleUntil(() -> list[0] != null && (found[0] = row(list[0], text)) != null, 20000);
        return found[0];
    }

    /** Drags a marker along the screen by dx pixels, as a finger does. */
    private static void drag(View marker, int dx) {
        // Down at x=100, a move halfway, a move to the end and up, 40 ms apart; only dx matters,
        // e.g. dx=80 moves to 140 then 180.
        long t = SystemClock.uptimeMillis();
        float x = 100;
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx / 2f, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    private static double shownSeconds(Activity activity, int id) {
        // The start and end labels are parsed as plain decimal seconds.
        return Double.parseDouble(((TextView) activity.findViewById(id)).getText().toString());
    }

    /**
     * Add music -> the cutter: waits for the waveform, drags the markers to the range, plays the
     * selection, saves, and hands the cutter's result back to the music screen. Returns the
     * selected length in ms as the cutter showed it.
     */
    double cut(audio_activity_tab tab, String source, String format, double from, double to) {
        tab.findViewById(R.id.card_add_music).performClick();
        ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
        // The add-music card asks the cutter for a result with request code 4444 and the song path
        // under "pos".
        assertEquals(4444, request.requestCode);
        assertEquals(source, request.intent.getStringExtra("pos"));
        // Robolectric only records the started activity, so the cutter is built here from the
        // captured intent.
        Crop_cutteraudio_activity cutter = Robolectric.buildActivity(Crop_cutteraudio_activity.class, request.intent).setup().get();
        // Ready once the waveform has a length (maxPos > 0), the player exists and the progress
        // dialog has closed.
        AppTestSupport.idleUntil(() -> cutter.maxPos > 0 && cutter.player != null && !cutter.progressDialog.isShowing(), 20000);
        String info = cutter.infoView.getText().toString();
        // The info line begins with the format, e.g. "MP3, 44100 Hz, 64 kbps", and ends with the
        // total length in seconds.
        assertTrue(info, info.startsWith(format) && info.endsWith(" " + cutter.formatTime(cutter.maxPos) + " seconds"));
        assertEquals(cutter.formatTime(cutter.maxPos), cutter.endText.getText().toString());

        // Each drag is the target marker position minus its current one, both in waveform pixels.
        drag(cutter.endMarker, cutter.waveformView.secondsToPixels(to) - cutter.endPos);
        drag(cutter.startMarker, cutter.waveformView.secondsToPixels(from) - cutter.startPos);
        double start = shownSeconds(cutter, R.id.starttext);
        double end = shownSeconds(cutter, R.id.endtext);
        double pixel = cutter.waveformView.pixelsToSeconds(1);
        // Allows one pixel's worth of seconds plus 5 ms for the label's rounding.
        assertEquals(from, start, pixel + 0.005);
        assertEquals(to, end, pixel + 0.005);

        // The selection plays from its start and stops at its end.
        cutter.findViewById(R.id.play).performClick();
        assertTrue(cutter.isPlaying);
        AppTestSupport.advance(500);
        // After 500 ms of clock the player should be half a second into the selection, e.g. start
        // 1.0 s gives 1500 ms, within 40 ms.
        assertEquals(start * 1000 + 500, cutter.player.getCurrentPosition(), 40);
        // Advancing by the selection's length again overshoots its end by 500 ms, so playback must
        // have stopped on its own.
        AppTestSupport.advance((long) ((end - start) * 1000));
        assertTrue("stopped at the end of the selection", !cutter.isPlaying);

        cutter.findViewById(R.id.btnSave).performClick();
        AppTestSupport.idleUntil(cutter::isFinishing, 20000);
        ShadowActivity cutterShadow = shadowOf(cutter);
        assertEquals(Activity.RESULT_OK, cutterShadow.getResultCode());
        assertTrue(cutterShadow.getResultIntent().getBooleanExtra("result", false));

        // Feeds the cutter's result to the screen as onActivityResult would; the screen must then
        // close itself with RESULT_OK and result true.
        shadowOf(tab).receiveResult(request.intent, cutterShadow.getResultCode(), cutterShadow.getResultIntent());
        assertTrue(tab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        assertTrue(shadowOf(tab).getResultIntent().getBooleanExtra("result", false));
        // The selection length in ms, e.g. 1.0 to 3.5 s gives 2500.
        return (end - start) * 1000;
    }

    /** The app's music is the cut: a file of the source's format, as long as the selection. */
    void assertMusicIsCut(String extension, double selectedMsec, double frameMsec) {
        MusicData music = ((MyApplication) app).getMusicData();
        assertNotNull(music);
        File file = new File(music.path);
        made.add(file);
        assertTrue(music.path, file.isFile() && music.path.endsWith(extension));
        // The stored duration must match the file's measured length within 2 ms.
        assertEquals(AppTestSupport.duration(file) * 1000, music.duration, 2);
        // Encoders cut on whole frames, so the file may differ from the selection by about a
        // frame: 1152 samples at 44100 Hz is about 26.1 ms, plus 10 ms.
        assertEquals(selectedMsec, music.duration, frameMsec + 10);
    }

    @Test
    public void aDeviceSongIsPickedPlayedAndCut() {
        File first = song("morning.mp3", 4, "-b:a", "64k");
        File second = song("evening.mp3", 5, "-b:a", "64k");
        // Made a minute older so that, ordered by date, morning comes before evening and Next
        // steps from one to the other.
        first.setLastModified(System.currentTimeMillis() - 60000);
        knowMedia(first.getAbsolutePath(), first);
        knowMedia(second.getAbsolutePath(), second);

        audio_activity_tab tab = openMusicScreen();
        tab.findViewById(R.id.llFileExp).performClick();
        // The device-songs button turns the pager to page 1 and shows its divider.
        assertEquals(1, tab.viewPager.getCurrentItem());
        View divider = tab.findViewById(R.id.divider_file);
        assertEquals(View.VISIBLE, divider.getVisibility());

        RecyclerView[] list = new RecyclerView[1];
        list[0] = tab.songsFragment.recyclerView;
        View row = waitForRow(list, "morning.mp3");
        // The row's length label comes from the 4000 ms registered by knowMedia.
        AppTestSupport.idleUntil(() -> shows(row, "( 00:04 )"), 5000);
        row.performClick();
        AppTestSupport.idleUntil(() -> AudioPlayer.getInstance().isPlaying(), 5000);
        assertEquals(View.VISIBLE, tab.bottomLayout.getVisibility());
        assertEquals("/morning.mp3", tab.nameTextView.getText().toString());

        // Next steps to the song added after it.
        tab.nextButton.performClick();
        assertEquals("/evening.mp3", tab.nameTextView.getText().toString());
        AppTestSupport.idleUntil(() -> AudioPlayer.getInstance().isPlaying(), 5000);

        double selected = cut(tab, second.getAbsolutePath(), "MP3, 44100 Hz, 64 kbps", 1.0, 3.5);
        assertMusicIsCut(".mp3", selected, 1152 * 1000.0 / 44100);
    }

    @Test
    public void aWavFileIsPickedFromTheFileBrowserAndCut() {
        // Stereo 16-bit PCM at 44100 Hz is 44100 × 16 × 2 = 1411200 bit/s, shown as 1411 kbps
        // below.
        File wav = song("birds.wav", 3, "-ac", "2", "-c:a", "pcm_s16le");
        knowMedia(wav.getAbsolutePath(), wav);

        audio_activity_tab tab = openMusicScreen();
        tab.findViewById(R.id.llFileExp).performClick();
        // Page 2 is the file browser; its list exists only after the page's view is made, hence
        // the wait.
        tab.viewPager.setCurrentItem(2, true);
        RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.idleUntil(() -> (list[0] = tab.fileFragment.fileList) != null, 5000);

        // root -> Music -> this test's folder -> the file, following the rows.
        waitForRow(list, "Music").performClick();
        waitForRow(list, songs.getName()).performClick();
        View pathRow = tab.fileFragment.pathList;
        // The path bar lists each folder entered, from root down.
        AppTestSupport.idleUntil(() -> shows(pathRow, "root") && shows(pathRow, "Music") && shows(pathRow, songs.getName()), 5000);
        waitForRow(list, "birds.wav").performClick();
        assertEquals("/birds.wav", tab.nameTextView.getText().toString());
        // The player bar shows, without next/prev: the browser's rows are not the song list's.
        assertEquals(View.VISIBLE, tab.bottomLayout.getVisibility());
        // Files picked in the browser show no Next button.
        assertEquals(View.GONE, tab.nextButton.getVisibility());
        AppTestSupport.idleUntil(() -> AudioPlayer.getInstance().isPlaying(), 5000);

        double selected = cut(tab, wav.getAbsolutePath(), "WAV, 44100 Hz, 1411 kbps", 0.5, 2.25);
        // WAV is checked against a 1024-sample frame, about 23.2 ms at 44100 Hz.
        assertMusicIsCut(".wav", selected, 1024 * 1000.0 / 44100);
    }

    @Test
    public void anOnlineSongIsPlayedDownloadedAndCut() {
        AppTestSupport.startServer();
        File served = new File("stubs/server/content/music/bright_tone.mp3");
        String url = MyApplication.baseUrl + "content/music/bright_tone.mp3";
        // The length is registered under the URL because the player starts streaming before the
        // download finishes.
        knowMedia(url, served);

        audio_activity_tab tab = openMusicScreen();
        // The online list is the page shown first.
        assertEquals(0, tab.viewPager.getCurrentItem());
        RecyclerView[] list = new RecyclerView[1];
        list[0] = tab.musicFragment.recyclerView;
        View row = waitForRow(list, "bright tone");
        assertEquals(View.GONE, tab.musicFragment.loadingView.getVisibility());
        row.performClick();
        // Played from the server at once (only the URL is known to the player yet); the file
        // follows when the download ends.
        AppTestSupport.idleUntil(() -> AudioPlayer.getInstance().isPlaying(), 5000);
        // selectedPath holds the URL until the download ends and then the local file's path.
        AppTestSupport.idleUntil(() -> !tab.selectedPath.equals(url), 20000);
        File downloaded = new File(tab.selectedPath);
        made.add(downloaded);
        assertEquals(served.length(), downloaded.length());
        knowMedia(downloaded.getAbsolutePath(), downloaded);

        double selected = cut(tab, downloaded.getAbsolutePath(), "MP3, 16000 Hz, 16 kbps", 2.0, 5.0);
        // The served file is 16000 Hz, whose 576-sample MP3 frame is 36 ms.
        assertMusicIsCut(".mp3", selected, 576 * 1000.0 / 16000);
    }

    /** A list's rows: every adInterval-th row an ad, each song in a row. */
    private static void assertRows(List<String> types, List<String> paths, List<String> songs) {
        for (int i = 0; i < types.size(); i++) {
            // Row i is an ad exactly when i + 1 is a multiple of adInterval; were it 4, indexes 3
            // and 7 would be ads.
            assertEquals("row " + i, (i + 1) % MyApplication.adInterval == 0 ? "ad" : "audio", types.get(i));
        }
        // Order is not checked, and ad rows' paths are ignored.
        assertTrue(paths.toString(), paths.containsAll(songs));
    }

    private static int rowsShowingPlay(RecyclerView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Counts only rows currently laid out.
            shown += list.getChildAt(i).findViewById(R.id.iv_play).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void nineSongsOnTheDeviceAndOnTheServerAllGetRows() throws Exception {
        File served = new File("stubs/server/content/music/bright_tone.mp3");
        File content = new File("target/music-content" + System.nanoTime());
        made.add(content);
        List<String> device = new ArrayList<>();
        List<String> online = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            File song = new File(songs, "song" + i + ".mp3");
            Files.copy(served.toPath(), song.toPath());
            // song1 is nine minutes old and song9 one minute, giving the device list a fixed date
            // order.
            song.setLastModified(System.currentTimeMillis() - (10 - i) * 60000L);
            device.add(song.getAbsolutePath());
            File track = new File(content, "music/track_" + i + ".mp3");
            track.getParentFile().mkdirs();
            Files.copy(served.toPath(), track.toPath());
        }
        // The server serves this folder's nine tracks; the finally block restores the shipped
        // content for other tests.
        AppTestSupport.serveContent(content);
        for (int i = 1; i <= 9; i++) {
            online.add(MyApplication.baseUrl + "content/music/track_" + i + ".mp3");
        }
        try {
            audio_activity_tab tab = openMusicScreen();
            tab.findViewById(R.id.llFileExp).performClick();
            // Both lists fill asynchronously; the checks read their audioList only after both
            // adapters are set.
            AppTestSupport.idleUntil(() -> tab.songsFragment.recyclerView.getAdapter() != null
                    && tab.musicFragment.recyclerView.getAdapter() != null, 20000);
            List<String> types = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            tab.songsFragment.audioList.forEach(item -> { types.add(item.type); paths.add(item.path); });
            assertRows(types, paths, device);
            types.clear();
            paths.clear();
            tab.musicFragment.audioList.forEach(item -> { types.add(item.type); paths.add(item.path); });
            assertRows(types, paths, online);

            // Only the row picked last shows the play icon.
            RecyclerView[] list = {tab.songsFragment.recyclerView};
            waitForRow(list, "song1.mp3").performClick();
            waitForRow(list, "song2.mp3").performClick();
            // Waits for layout after the second click so the icons show the latest pick.
            AppTestSupport.idleUntil(() -> !list[0].isLayoutRequested(), 5000);
            assertEquals(1, rowsShowingPlay(list[0]));
            assertEquals(View.VISIBLE, waitForRow(list, "song2.mp3").findViewById(R.id.iv_play).getVisibility());
        } finally {
            AppTestSupport.serveShippedContent();
        }
    }

    /**
     * The device's pages as the framework makes them again after a rotation or a process
     * restore: they report to the screen; the browser goes up folder by folder and then closes.
     */
    @Test
    public void theDevicePagesMadeAgainReportToTheScreenAndTheBrowserGoesBack() {
        File tune = song("tune.mp3", 1);
        audio_activity_tab tab = openMusicScreen();
        FragmentManager fragments = tab.getSupportFragmentManager();
        // Pages are made by the fragment factory with no arguments, as the framework does on
        // restore, and must still reach the screen.
        AudioSelectFragment songList = (AudioSelectFragment) fragments.getFragmentFactory()
                .instantiate(tab.getClassLoader(), AudioSelectFragment.class.getName());
        FileSelectFragment browser = (FileSelectFragment) fragments.getFragmentFactory()
                .instantiate(tab.getClassLoader(), FileSelectFragment.class.getName());
        MusicFragment online = (MusicFragment) fragments.getFragmentFactory()
                .instantiate(tab.getClassLoader(), MusicFragment.class.getName());
        fragments.beginTransaction().add(android.R.id.content, songList).add(android.R.id.content, browser)
                .add(android.R.id.content, online).commitNow();
        assertSame(tab, online.listener);

        waitForRow(new RecyclerView[] {songList.recyclerView}, "tune.mp3").performClick();
        assertEquals(tune.getAbsolutePath(), tab.selectedPath);
        // Cleared so the next check proves the browser, not the song list, set it.
        tab.selectedPath = null;
        RecyclerView[] list = {browser.fileList};
        waitForRow(list, "Music").performClick();
        waitForRow(list, songs.getName()).performClick();
        waitForRow(list, "tune.mp3").performClick();
        assertEquals(tune.getAbsolutePath(), tab.selectedPath);

        // Each goBack climbs one folder: songs folder to Music, Music to root; a third at root
        // closes the screen.
        browser.goBack();
        waitForRow(list, songs.getName());
        browser.goBack();
        waitForRow(list, "Music");
        assertTrue(!tab.isFinishing());
        browser.goBack();
        assertTrue(tab.isFinishing());
        // The default true makes a missing extra fail the check.
        assertTrue(!shadowOf(tab).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void backReturnsNoMusic() {
        audio_activity_tab tab = openMusicScreen();
        tab.findViewById(R.id.btnBack).performClick();
        assertTrue(tab.isFinishing());
        // Back still answers RESULT_OK; only the "result" extra being false tells the caller no
        // music was chosen.
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        assertTrue(!shadowOf(tab).getResultIntent().getBooleanExtra("result", true));
    }

    /** Opens the cutter on a file as the add-music card does, and returns the error it shows. */
    private String cutterError(File file) {
        Intent intent = new Intent(app, Crop_cutteraudio_activity.class);
        // The same extras the add-music card sends, "pos" and "name".
        intent.putExtra("pos", file.getAbsolutePath());
        intent.putExtra("name", file.getName());
        Crop_cutteraudio_activity cutter = Robolectric.buildActivity(Crop_cutteraudio_activity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> cutter.errorDialog != null, 20000);
        String message = shadowOf(cutter.errorDialog).getMessage().toString();
        // Pressing the dialog's positive button closes the cutter, which the next wait checks.
        cutter.errorDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(cutter::isFinishing, 5000);
        return message;
    }

    @Test
    public void unsupportedAndMissingFilesShowTheirErrors() throws Exception {
        // The name has several dots and an upper-case extension; the message names only the last
        // part, lower-cased, "ogg".
        File ogg = AppTestSupport.ffmpeg(new File(songs, "Song.Live.OGG"), "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "libvorbis");
        assertEquals(app.getString(R.string.bad_extension_error) + " ogg", cutterError(ogg));

        File noExtension = new File(songs, "voice");
        // An empty file whose name has no dot.
        assertTrue(noExtension.createNewFile());
        assertEquals(app.getString(R.string.no_extension_error), cutterError(noExtension));

        // A path that does not exist.
        assertEquals(app.getString(R.string.read_error), cutterError(new File(songs, "gone.mp3")));

        File notAudio = new File(songs, "notes.mp3");
        // Text under an .mp3 name passes the extension check but fails to read.
        java.nio.file.Files.write(notAudio.toPath(), "not a song".getBytes("UTF-8"));
        assertEquals(app.getString(R.string.read_error), cutterError(notAudio));
    }
}
