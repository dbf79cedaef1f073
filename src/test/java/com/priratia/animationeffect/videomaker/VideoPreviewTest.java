/*
 * Drives the video editing flow end to end under Robolectric and runs real ffmpeg on the host to
 * make input clips and to inspect the app's exports. openVideo walks from the dashboard to
 * VideoPreviewActivity and waits for its first pass to write tempVideoPath. addSticker, pickMusic
 * and the taps on the panels change the edit, and next presses Next and waits for the
 * VideoViewActivity intent. The outputs are checked by stream probes, single-frame grabs and a
 * zero-crossing frequency estimate. Static state in StickerRegistry and
 * VideoPreviewActivity.videoPlayer is reset before every test because it outlives activities. The
 * screen qualifier matches the 400x800 size that layOut applies.
 */
package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.android.providers.media.MediaProvider;
import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.SelectOptionActivity;
import com.priratia.animationeffect.videomaker.Activity.StickerStoreActivity;
import com.priratia.animationeffect.videomaker.Activity.StoreActivity;
import com.priratia.animationeffect.videomaker.Activity.TextnewActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;
import com.priratia.animationeffect.videomaker.music.audio_activity_tab;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import models.MusicData;
import support.AppTestSupport;
import utils.AppStorage;
import utils.FileUtils;
import utils.StickerRegistry;
import utils.StorageUtils;

/**
 * The video path: dashboard -> slideshow tile -> video tile -> the picked clip ->
 * VideoPreviewActivity (fix pass, themes, stickers, text, frames, music, play/pause) -> Next ->
 * the ffmpeg passes -> VideoViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class VideoPreviewTest {

    /**
     * Used to grant permissions and to register media lengths with the MediaPlayer shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // These fields are static, so stickers and the selected index from an earlier test would
        // otherwise leak into the counts asserted here.
        StickerRegistry.stickers.clear();
        StickerRegistry.selectedIndex = -1;
        // Cleared so that prepareVideoView's identity check sees only the player handed over in
        // the current test.
        VideoPreviewActivity.videoPlayer = null;
    }

    // -- the jobs --

    @Test
    public void clipWithSoundGivenThemeAndStickerBecomesSquareMp4WithItsSound() throws Exception {
        File clip = makeClip("tone.mp4", true);
        VideoPreviewActivity preview = openVideo(clip);

        // the fix pass: a 400x400 copy (blurred square, footage centred, overlay.png) keeping the
        // sound, which the preview plays
        File fixed = new File(preview.tempVideoPath);
        // The probe prints width and height on separate lines, so "400\n400" means a 400x400
        // stream made from the 320x240 source.
        assertEquals("400\n400", AppTestSupport.probe(fixed, "stream=width,height").trim());
        assertTrue(AppTestSupport.probe(fixed, "stream=codec_type").contains("audio"));
        assertTrue(preview.fixProgressText.getText().toString().startsWith("Video Fixing...."));
        assertEquals(fixed.getAbsolutePath(), shadowOf(preview.videoView).getVideoPath());
        // The preview must play the square copy, not the source clip, and be started.
        assertEquals(ShadowVideoView.START, shadowOf(preview.videoView).getCurrentVideoState());

        // the theme: theme1 (from the assets) plays on the overlay
        assertTrue(preview.themes.get(preview.selectedThemeIndex).folderPath.endsWith("/theme1"));
        assertTrue(preview.frameSequence.isRunning());
        assertNotNull(preview.overlayImage.getDrawable());

        // a sticker from the bundled pack
        addSticker(preview);
        assertEquals(1, StickerRegistry.stickers.size());
        assertEquals(1, preview.stickerContainer.getChildCount());

        File video = next(preview);
        assertEquals("400\n400", AppTestSupport.probe(video, "stream=width,height").trim());
        assertEquals("h264\naac", AppTestSupport.probe(video, "stream=codec_name").trim());
        // Around 440 Hz in the first half second means the clip's own tone survived every pass,
        // with 40 Hz allowed for the estimate's error.
        assertEquals(440, dominantFrequency(video, 0), 40);

        // the theme's frame (400x400, over the whole picture) changes colour along its right and
        // bottom edges too, the sticker covers the middle, the rest is the fixed video
        BufferedImage out = frame(video, "0.5");
        BufferedImage out2 = frame(video, "0.55");
        BufferedImage plain = frame(fixed, "0.5");
        // Only the animated theme frames change between the two instants, so many changed pixels
        // in the edge strips show the frame covers the whole 400x400 picture.
        assertTrue(AppTestSupport.changedPixels(out, out2, 392, 0, 400, 400) > 1000);
        assertTrue(AppTestSupport.changedPixels(out, out2, 0, 392, 400, 400) > 1000);
        // The centre box differs from the copy because of the sticker, while the lower-right box
        // must stay close to the copy, with fewer than 200 changed pixels.
        assertTrue(AppTestSupport.changedPixels(out, plain, 150, 150, 250, 250) > 500);
        assertTrue(AppTestSupport.changedPixels(out, plain, 300, 300, 390, 390) < 200);

        // the video screen opens on the file
        VideoViewActivity player = AppTestSupport.start(shadowOf(preview).getNextStartedActivity());
        assertFalse(player.isFinishing());
        // The viewer receives the export path under the "filepath" extra.
        assertEquals(video.getAbsolutePath(), player.getIntent().getStringExtra("filepath"));
    }

    @Test
    public void silentClipGivenThemeAndStickerBecomesSquareMp4WithoutSound() throws Exception {
        File clip = makeClip("silent.mp4", false);
        VideoPreviewActivity preview = openVideo(clip);
        // The silent source gives a copy with a single video stream.
        assertEquals("video", AppTestSupport.probe(new File(preview.tempVideoPath), "stream=codec_type").trim());
        addSticker(preview);

        File video = next(preview);
        assertEquals("400\n400", AppTestSupport.probe(video, "stream=width,height").trim());
        assertEquals("video", AppTestSupport.probe(video, "stream=codec_type").trim());
        // About 2 s, the clip's length, within 0.2 s.
        assertEquals(2.0, AppTestSupport.duration(video), 0.2);
        assertNotNull(AppTestSupport.start(shadowOf(preview).getNextStartedActivity()));
    }

    @Test
    public void withChosenMusicTheExportsSoundIsThatMusic() throws Exception {
        File clip = makeClip("tone.mp4", true);
        // A 3 s, 1000 Hz mono track in the Music folder, far from the clip's 440 Hz so the two are
        // easy to tell apart.
        File music = AppTestSupport.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Music/beep.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=22050:duration=3", "-ac", "1", "-b:a", "32k");
        VideoPreviewActivity preview = openVideo(clip);
        prepareVideoView(preview);
        pickMusic(preview, music);
        // The music result sets this application-wide flag and starts the music player at once.
        assertTrue(MyApplication.instance.audioChanged);
        assertTrue(preview.musicPlayer.isPlaying());
        addSticker(preview);

        File video = next(preview);
        // the mux took the fixed 400x400 video, not the 320x240 source
        assertEquals("400\n400", AppTestSupport.probe(video, "stream=width,height").trim());
        assertTrue(AppTestSupport.probe(video, "stream=codec_type").contains("audio"));
        // 1000 Hz at both 0 s and 1 s shows the music replaced the clip's sound for the whole
        // length, not only at the start.
        assertEquals(1000, dominantFrequency(video, 0), 60);
        assertEquals(1000, dominantFrequency(video, 1), 60);
        assertNotNull(AppTestSupport.start(shadowOf(preview).getNextStartedActivity()));
    }

    @Test
    public void aTrackWithAnAmpersandInItsNameIsTheExportsSound() throws Exception {
        // The ampersand in the file name must reach the export's command intact. A 1000 Hz result
        // proves the track was read.
        File music = AppTestSupport.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Music/rock & roll.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=22050:duration=3", "-ac", "1", "-b:a", "32k");
        VideoPreviewActivity preview = openVideo(makeClip("tone.mp4", true));
        prepareVideoView(preview);
        pickMusic(preview, music);

        File video = next(preview);
        assertEquals(1000, dominantFrequency(video, 0), 60);
    }

    @Test
    public void playPauseTapOnThePreviewStopsAndResumesVideoMusicAndTheme() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("tone.mp4", true));
        File music = AppTestSupport.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Music/beep.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=22050:duration=3", "-ac", "1", "-b:a", "32k");
        pickMusic(preview, music);
        View previewLayout = preview.findViewById(R.id.effectPreviewLayout);

        // A tap on the preview area toggles a pause of the video, the music and the theme
        // animation together. The play/pause button shows only while paused.
        previewLayout.performClick();
        assertTrue(preview.playback.paused);
        assertEquals(View.VISIBLE, preview.playPauseButton.getVisibility());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(preview.videoView).getCurrentVideoState());
        assertFalse(preview.musicPlayer.isPlaying());
        assertFalse(preview.frameSequence.isRunning());

        previewLayout.performClick();
        assertFalse(preview.playback.paused);
        assertEquals(View.INVISIBLE, preview.playPauseButton.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(preview.videoView).getCurrentVideoState());
        assertTrue(preview.musicPlayer.isPlaying());
        assertTrue(preview.frameSequence.isRunning());
    }

    @Test
    public void themesRowSelectsAThemeAndTheStoreAddsAnother() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("tone.mp4", true));
        // The overlay button opens the panel holding the theme row.
        preview.overlayButton.performClick();
        assertEquals(View.VISIBLE, preview.effectPanel.getVisibility());

        // more themes: the store screen opens (request 100)
        preview.findViewById(R.id.llMoreEffect).performClick();
        ShadowActivity.IntentForResult store = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(100, store.requestCode);
        assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());
        // Opening the store pauses playback, and the store's result resumes it.
        assertTrue(preview.playback.paused);
        assertNotNull(AppTestSupport.start(store.intent));

        // the store unpacks the downloaded theme into the themes folder and names it
        try (InputStream zip = new URL(MyApplication.baseUrl + "content/themes/Ocean.zip").openStream()) {
            FileUtils.unzip(zip, StorageUtils.getThemeDir(preview) + "/Ocean");
        }
        shadowOf(preview).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Ocean"));
        // The bundled theme1 plus Ocean. The returned theme becomes selected, its frames drive the
        // animation and playback resumes.
        assertEquals(2, preview.themes.size());
        String ocean = StorageUtils.getThemeDir(preview) + "/Ocean";
        assertEquals(ocean, preview.themes.get(preview.selectedThemeIndex).folderPath);
        assertTrue(preview.framePaths.get(0).startsWith(ocean + "/"));
        assertFalse(preview.playback.paused);

        // a tap on a cell of the row selects that theme and plays
        ViewGroup row = preview.findViewById(R.id.effectLayout);
        assertEquals(2, row.getChildCount());
        // Picks whichever cell is not selected, so the click must move the selection. 1 - other is
        // the remaining cell, which must lose its selected state.
        int other = preview.selectedThemeIndex == 0 ? 1 : 0;
        ImageView cell = row.getChildAt(other).findViewById(R.id.effectItem);
        cell.performClick();
        assertTrue(cell.isSelected());
        assertFalse(((ImageView) row.getChildAt(1 - other).findViewById(R.id.effectItem)).isSelected());
        assertEquals(other, preview.selectedThemeIndex);
        assertTrue(preview.frameSequence.isRunning());
    }

    @Test
    public void stickersTabAddsStickersAndTheStoreAddsAPack() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("tone.mp4", true));
        // At start only the bundled pack is listed, and it is the selected category.
        assertEquals(1, preview.stickerCategories.size());
        assertTrue(preview.stickerCategories.get(0).selected);

        addSticker(preview);
        addSticker(preview);
        assertEquals(2, StickerRegistry.stickers.size());
        assertEquals(2, preview.stickerContainer.getChildCount());
        // The index is that of the newest sticker: after two adds it is 1. Adding a sticker pauses
        // playback.
        assertEquals(1, StickerRegistry.selectedIndex);
        assertTrue(preview.playback.paused);
        // the newest sticker is placed and its handles are hidden, as are the others'
        assertTrue(preview.stickerView.getStickerScale() > 0);
        assertFalse(preview.stickerView.isControlsVisible());

        // more stickers: the sticker store opens (request 444); the pack it unpacks is listed
        preview.stickerMoreButton.performClick();
        ShadowActivity.IntentForResult store = shadowOf(preview).getNextStartedActivityForResult();
        // The sticker store uses request code 444, the same code openVideo asserts for the clip
        // chooser.
        assertEquals(444, store.requestCode);
        assertEquals(StickerStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertNotNull(AppTestSupport.start(store.intent));
        try (InputStream zip = new URL(MyApplication.baseUrl + "content/stickers/Shapes.zip").openStream()) {
            FileUtils.unzip(zip, StorageUtils.getStickerDir(preview) + "/Shapes");
        }
        shadowOf(preview).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Shapes"));
        assertEquals(2, preview.stickerCategories.size());
        // The new pack's stickers are listed: three paths, the first from the Shapes folder.
        assertEquals(3, preview.stickerPaths.size());
        assertTrue(preview.stickerPaths.get(0).startsWith(StorageUtils.getStickerDir(preview) + "/Shapes/"));
        // The list only gets child views after a layout pass.
        layOut(preview);
        assertEquals(3, preview.stickerList.getChildCount());
    }

    @Test
    public void textComesBackFromTheTextScreenAsASticker() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("tone.mp4", true));
        preview.textButton.performClick();
        assertTrue(preview.playback.paused);
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        // The text button pauses playback and asks TextnewActivity for a result under code 5555.
        assertEquals(5555, request.requestCode);
        assertEquals(TextnewActivity.class.getName(), request.intent.getComponent().getClassName());

        // The text screen is built from the request's own intent. After OK finishes it, the test
        // passes its result code and intent back to the preview by hand.
        TextnewActivity text = Robolectric.buildActivity(TextnewActivity.class, request.intent).setup().get();
        text.textInput.setText("Hello");
        layOut(text);
        text.okButton.performClick();
        assertTrue(text.isFinishing());
        shadowOf(preview).receiveResult(request.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());

        assertEquals(1, StickerRegistry.stickers.size());
        assertEquals(1, preview.stickerContainer.getChildCount());
        ClgSingleFingerView sticker = (ClgSingleFingerView) preview.stickerContainer.getChildAt(0);
        // Identity check: the one sticker added is the preview's textStickerView, and its bitmap
        // is as wide as the text screen's static screenshot.
        assertTrue(sticker == preview.textStickerView);
        assertEquals(TextnewActivity.screenshot.getWidth(),
                ((android.graphics.drawable.BitmapDrawable) sticker.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void framesTabShowsTheChosenBorderAndTheFirstCellClearsIt() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("tone.mp4", true));
        preview.frameButton.performClick();
        assertEquals(View.VISIBLE, preview.framePanel.getVisibility());
        assertEquals(View.GONE, preview.stickerPanel.getVisibility());
        layOut(preview);

        // The second cell shows a 400x400 border bitmap over the preview.
        preview.frameEffectList.getChildAt(1).performClick();
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.frameImage.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(400, shown.getHeight());

        // Laid out again before the next tap because the first tap may have changed the list's
        // children.
        layOut(preview);
        preview.frameEffectList.getChildAt(0).performClick();
        // The first cell clears the border: the drawable stays, but with a null bitmap.
        assertNull(((android.graphics.drawable.BitmapDrawable) preview.frameImage.getDrawable()).getBitmap());
    }

    // -- rules and error paths --

    @Test
    public void musicStartsWhereThePreviewLeftItInWholeSeconds() throws Exception {
        File clip = makeClip("tone.mp4", true);
        // 1 s at 600 Hz, then 2 s at 1500 Hz
        File music = AppTestSupport.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Music/two.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=600:sample_rate=22050:duration=1",
                "-f", "lavfi", "-i", "sine=frequency=1500:sample_rate=22050:duration=2",
                "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1", "-ac", "1", "-b:a", "32k");
        VideoPreviewActivity preview = openVideo(clip);
        // The video player must be handed over before the music starts, so that the completion
        // below has a player to report.
        MediaPlayer player = prepareVideoView(preview);
        pickMusic(preview, music);

        // the music plays 1.3 s, then the video reaches its end: the music's place is kept
        AppTestSupport.advance(1300);
        shadowOf(preview.videoView).getOnCompletionListener().onCompletion(player);
        assertFalse(preview.musicPlayer.isPlaying());
        // The kept position is cut to whole seconds: 1.3 s gives 1.
        assertEquals(1, preview.currentMusicStart);

        // from 1 s of the music on (the first second, at 600 Hz, is skipped)
        File video = next(preview);
        // At 0.2 s into the export the tone is 1500 Hz, so the music starts at 1 s. Starting at 0
        // s would give 600 Hz.
        assertEquals(1500, dominantFrequency(video, 0.2), 90);
    }

    @Test
    public void aFailedThemePassAfterAGoodExportOpensNoViewer() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("silent.mp4", false));
        // A first export succeeds. Its viewer intent is consumed and the exports are counted, so
        // the failed run can be shown to add none.
        File first = next(preview);
        assertTrue(first.exists());
        shadowOf(preview).getNextStartedActivity();
        int exports = new File(StorageUtils.getOutputPath(preview)).listFiles().length;

        // the theme's frames are gone: the theme pass fails and the export must not run
        for (File f : new File(preview.themes.get(preview.selectedThemeIndex).folderPath).listFiles()) {
            f.delete();
        }
        ShadowLog.clear();
        layOut(preview);
        preview.nextButton.performClick();
        // Waits up to 60 s for a log under the tag "FAILED with output : ". The extra 100 ms lets
        // the failure's main-thread work run.
        AppTestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("FAILED with output : ").isEmpty(), 60000);
        AppTestSupport.advance(100);
        assertFalse(preview.exportDialog.isShowing());
        // the export pass would have logged its start at once, on the main thread
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            assertFalse(item.msg, item.msg.startsWith("Started command"));
        }
        assertNull(shadowOf(preview).getNextStartedActivity());
        // Neither a viewer nor a new file in the output folder may appear.
        assertEquals(exports, new File(StorageUtils.getOutputPath(preview)).listFiles().length);
    }

    @Test
    public void aFailedExportPassAfterTheThemePassClosesTheDialogAndOpensNoViewer() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("silent.mp4", false));
        layOut(preview);
        // The loop body is empty on purpose: it only drains the already started intents so the
        // final null check concerns Next alone.
        while (shadowOf(preview).getNextStartedActivity() != null) {
            // the chooser that picked the clip
        }
        ShadowLog.clear();
        preview.nextButton.performClick();
        assertTrue(preview.exportDialog.isShowing());
        // the sticker layer that only the export pass reads is gone: the theme pass succeeds,
        // the export pass fails
        assertTrue(new File(AppStorage.rootDirectory, "bitmap_temp.png").delete());
        // Waits up to 120 s for a log under "tag" starting with "FAILED".
        AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("tag").stream()
                .anyMatch(item -> item.msg.startsWith("FAILED")), 120000);
        assertFalse(preview.exportDialog.isShowing());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void musicInAFormatTheExportCannotTakeRendersNothing() throws Exception {
        VideoPreviewActivity preview = openVideo(makeClip("silent.mp4", false));
        // Music data pointing at an .ogg file in the Music folder, with a length of 3000 ms.
        MyApplication.instance.setMusicData(new MusicData(new File(Environment.getExternalStorageDirectory(), "Music/voice.ogg").getAbsolutePath(), 3000));
        while (shadowOf(preview).getNextStartedActivity() != null) {
            // the chooser that picked the clip
        }
        preview.nextButton.performClick();
        assertTrue(preview.playback.paused);
        // Next still pauses playback, but no export dialog opens, and after 500 ms no screen has
        // been started.
        assertFalse(preview.exportDialog.isShowing());
        AppTestSupport.advance(500);
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    // -- the user's steps --

    /** A 2 s clip made with ffmpeg in the device's Movies folder: a test pattern, with a 440 Hz tone or silent. */
    private static File makeClip(String name, boolean sound) {
        // Both clips last 2 s at 20 frames per second. The sound clip is a 320x240 landscape
        // pattern with a 440 Hz AAC tone cut to the shorter input, and the silent clip is a
        // 240x320 portrait pattern with no audio stream.
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        if (sound) {
            return AppTestSupport.ffmpeg(clip, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=20:duration=2",
                    "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=22050:duration=2",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-b:a", "32k", "-shortest");
        }
        return AppTestSupport.ffmpeg(clip, "-f", "lavfi", "-i", "testsrc=size=240x320:rate=20:duration=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
    }

    /** Robolectric's MediaPlayer knows a file's length only if told: its real length, by ffprobe. */
    private static int tellDuration(Context context, File media) {
        // Seconds to rounded milliseconds: a 2.0 s clip gives 2000.
        int ms = (int) Math.round(AppTestSupport.duration(media) * 1000);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        // Registered under both the plain path and a Uri parsed from it, so the length is known
        // whichever form the app passes to MediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(media.getAbsolutePath())), info);
        return ms;
    }

    /** Dashboard -> slideshow tile -> video tile -> the chooser answered with the clip -> the video screen after its fix pass. */
    private VideoPreviewActivity openVideo(File clip) {
        // The length must be registered before the flow reads it. That is why timeInSeconds below
        // is 2.
        tellDuration(app, clip);
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        dashboard.slideshowLayout.performClick();
        SelectOptionActivity option = AppTestSupport.followNext(dashboard);
        // on SDK 35 the video tile asks for the read permission
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        option.videoLayout.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(444, chooser.requestCode);
        // The media provider must exist before the chooser result arrives, so that the content Uri
        // resolves back to the clip's path, as sourcePath shows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(option).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(
                AppTestSupport.mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip)));

        VideoPreviewActivity preview = AppTestSupport.followNext(option);
        assertEquals(clip.getAbsolutePath(), preview.sourcePath);
        assertEquals(2, preview.timeInSeconds);
        // The loading dialog stays up until the first pass creates the video view. The wait allows
        // up to 60 s, then 100 ms more for posted work.
        assertTrue(preview.loadingDialog.isShowing());
        AppTestSupport.idleUntil(() -> preview.videoView != null, 60000);
        assertFalse(preview.loadingDialog.isShowing());
        AppTestSupport.advance(100);
        return preview;
    }

    /** The device's VideoView prepares the fixed video and hands its player to the screen. */
    private MediaPlayer prepareVideoView(VideoPreviewActivity preview) throws IOException {
        // Registers the copy's length, prepares a real shadowed player on it and passes that
        // player to the view's prepared listener, as the device would.
        tellDuration(app, new File(preview.tempVideoPath));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(preview.tempVideoPath);
        player.prepare();
        shadowOf(preview.videoView).getOnPreparedListener().onPrepared(player);
        // The screen must keep this exact player in its static field.
        assertTrue(VideoPreviewActivity.videoPlayer == player);
        return player;
    }

    /** The music button opens the music screen (101); the chosen track comes back as the app's music. */
    private void pickMusic(VideoPreviewActivity preview, File music) {
        preview.findViewById(R.id.ll_ibAddMusic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        assertEquals(audio_activity_tab.class.getName(), request.intent.getComponent().getClassName());
        // The result intent is empty: the track travels through the application's music data, set
        // just before the result arrives.
        int ms = tellDuration(app, music);
        MyApplication.instance.setMusicData(new MusicData(music.getAbsolutePath(), ms));
        shadowOf(preview).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** Opens the sticker tab and taps the first sticker of the bundled pack. */
    private void addSticker(VideoPreviewActivity preview) {
        preview.stickerButton.performClick();
        assertEquals(View.VISIBLE, preview.stickerPanel.getVisibility());
        layOut(preview);
        assertTrue(preview.stickerList.getChildCount() > 0);
        // Taps the first sticker, then lays out again so that the new sticker view gets measured
        // and placed.
        preview.stickerList.getChildAt(0).performClick();
        layOut(preview);
    }

    /** Next: the passes run and the viewer is started on the export, which is returned. */
    private File next(VideoPreviewActivity preview) {
        layOut(preview);
        Intent earlier;
        // Drains intents already started, such as the chooser or a store, so the peek below can
        // only find what Next starts.
        while ((earlier = shadowOf(preview).getNextStartedActivity()) != null) {
            System.out.println("started earlier: " + earlier);
        }
        preview.nextButton.performClick();
        assertTrue(preview.exportDialog.isShowing());
        // Polls without consuming until the next started intent targets VideoViewActivity, for up
        // to 180 s for all passes. The intent stays queued for callers that start the viewer.
        AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(preview).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && VideoViewActivity.class.getName().equals(next.getComponent().getClassName());
        }, 180000);
        File video = new File(shadowOf(preview).peekNextStartedActivity().getStringExtra("filepath"));
        assertEquals(new File(StorageUtils.getOutputPath(preview)).getAbsolutePath(), video.getParent());
        assertTrue(video.getName().endsWith(".mp4"));
        assertFalse(preview.exportDialog.isShowing());
        // After a good export the .lastvideos folder under the app root must be empty.
        assertEquals(0, new File(AppStorage.rootDirectory, ".lastvideos").listFiles().length);
        return video;
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at 400x800 px, then advances 100 ms so that posted
        // layout work runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);
        AppTestSupport.advance(100);
    }

    // -- media checks with ffmpeg --

    /** The frequency of the sound in the half second from the given second, by zero crossings. */
    private static double dominantFrequency(File media, double from) throws IOException {
        File raw = File.createTempFile("pcm", ".raw");
        // Decodes 0.5 s from the given second to mono 22050 Hz signed 16-bit big-endian samples,
        // the byte order DataInputStream.readShort expects.
        AppTestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(from), "-i", media.getAbsolutePath(),
                "-t", "0.5", "-vn", "-ac", "1", "-ar", "22050", "-f", "s16be", raw.getAbsolutePath());
        // Two bytes per sample: a full 0.5 s gives n = 11025. With fewer than two bytes the first
        // readShort throws EOFException.
        int n = (int) (raw.length() / 2);
        int crossings = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(raw))) {
            short last = in.readShort();
            for (int i = 1; i < n; i++) {
                short s = in.readShort();
                // Counts sign changes between consecutive samples. A sine crosses zero twice per
                // cycle.
                if ((last < 0) != (s < 0)) {
                    crossings++;
                }
                last = s;
            }
        }
        // Crossings halved, divided by the decoded length in seconds. For example, 440 crossings
        // over 11025 samples, which is 0.5 s, give 440 / 2 / 0.5 = 440 Hz.
        return crossings / 2.0 / (n / 22050.0);
    }

    private static BufferedImage frame(File video, String time) throws IOException {
        File png = File.createTempFile("frame", ".png");
        // Writes the single frame at the given time, passed to -ss as text, to a temporary PNG and
        // reads it back for pixel comparison.
        AppTestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-ss", time, "-i", video.getAbsolutePath(),
                "-frames:v", "1", png.getAbsolutePath());
        return ImageIO.read(png);
    }
}
