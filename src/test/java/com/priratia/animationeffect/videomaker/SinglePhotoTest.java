/*
 * Drives the single-photo flow end to end under Robolectric with native graphics, then checks the
 * exported video with ffmpeg. Each test makes a real JPEG and reaches the option screen through
 * launchToDashboard and openSelectOption. pickAndCrop then answers the gallery and crop requests
 * by hand, so the effect screen starts on the cropped file. setUp clears the static
 * StickerRegistry, which tests and screens share, and gives ShadowMediaPlayer the music's length
 * so the effect screen's player can report a duration. The helpers at the end decode sound to PCM
 * and frames to images for the correlation and pixel checks.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.android.providers.media.MediaProvider;
import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;
import com.priratia.animationeffect.videomaker.Activity.SelectOptionActivity;
import com.priratia.animationeffect.videomaker.Activity.StickerStoreActivity;
import com.priratia.animationeffect.videomaker.Activity.StoreActivity;
import com.priratia.animationeffect.videomaker.Activity.TextnewActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoPreviewActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;
import com.priratia.animationeffect.videomaker.music.audio_activity_tab;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.util.DataSource;

import picker.PickerCallback;
import picker.PickerSource;
import support.AppTestSupport;
import utils.AppStorage;
import utils.FileUtils;
import utils.StickerRegistry;
import utils.StorageUtils;

/**
 * The single-photo video: dashboard -> single tile -> gallery pick -> crop -> effect
 * screen (theme, stickers, text, frame, music, play/pause) -> Done -> ffmpeg -> video screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class SinglePhotoTest {

    /**
     * Application context, used to register media info under a Uri and, in the video-tile test, to
     * grant a permission.
     */
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Registers MediaProvider under the "media" authority so the MediaStore content URIs
        // handed back as pick results resolve through it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // StickerRegistry is static, so stickers left by an earlier test would otherwise be
        // counted by this one's size checks.
        StickerRegistry.stickers.clear();
        StickerRegistry.selectedIndex = -1;
        // Robolectric's MediaPlayer knows a file's length only if told: tell it the default
        // track's real length, measured by ffprobe, under the path the screen copies it to.
        File track = new File(AppStorage.tempDirectory, "temp.mp3");
        // ffprobe reports seconds, and MediaInfo wants whole milliseconds: for example, 12.3456 s
        // rounds to 12346 ms, which the cast keeps.
        int ms = (int) Math.round(AppTestSupport.duration(new File("src/main/res/raw/shine.mp3")) * 1000);
        // The second argument is the preparation delay, so prepare completes at once with the
        // given duration.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        // The same info is registered under both a path and a Uri data source, so it is found
        // whichever form the screen passes to setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(track.getAbsolutePath())), info);
    }

    /** A real photo in the device's pictures: a plain blue 640x480 JPEG. */
    private File makePhoto() {
        // The photo is put under DCIM in external storage, where gallery photos live, and whatever
        // AppTestSupport.ffmpeg returns is handed back.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/blue.jpg");
        // The lavfi colour source with one frame gives a single still; blueImage later rebuilds an
        // image in this same colour for comparison.
        return AppTestSupport.ffmpeg(photo, "-f", "lavfi", "-i", "color=c=0x2040C0:s=640x480", "-frames:v", "1");
    }

    /** The launcher's start, as AppTestSupport.launchToDashboard does it. */
    private DashboardActivity launchToDashboard() {
        // The splash's requests go to this server, so it must be answering before the launcher
        // intent is started.
        try {
            AppTestSupport.startServer();
        } catch (UncheckedIOException e) {
            // Another test run on this machine holds the port with the same stand-in, which then
            // answers the splash; this path needs nothing else from the server.
        }
        // The splash opens the dashboard only after its delay, so the clock is advanced 3000 ms
        // before followNext starts the activity the splash launched.
        Activity splash = AppTestSupport.start(AppTestSupport.launcherIntent());
        AppTestSupport.advance(3000);
        return AppTestSupport.followNext(splash);
    }

    private SelectOptionActivity openSelectOption() {
        DashboardActivity dashboard = launchToDashboard();
        // Robolectric records started activities instead of launching them, so the test checks the
        // recorded intent and starts the screen itself.
        dashboard.slideshowLayout.performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SelectOptionActivity.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.start(next);
    }

    /** Single tile -> the gallery (7458) answered with the photo -> the crop, run for real. */
    private SelectEffectActivity pickAndCrop(SelectOptionActivity option, File photo) {
        // The single tile starts a gallery pick for result; the test answers it with receiveResult
        // as if the gallery had returned.
        option.singleLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(7458, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The answer is a MediaStore content URI for the photo, which resolves only because setUp
        // registered MediaProvider.
        shadowOf(option).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
                AppTestSupport.mediaUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo)));

        // The option screen reacts to the picked photo by starting the crop for result with
        // request code 69.
        ShadowActivity.IntentForResult crop = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity is expected to finish during setup, so its result code and intent are
        // already set; they are passed back unchanged to the option screen.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertTrue(cropper.isFinishing());
        shadowOf(option).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent effect = shadowOf(option).getNextStartedActivity();
        assertEquals(SelectEffectActivity.class.getName(), effect.getComponent().getClassName());
        // The effect screen gets the cropped file as the "processedImagePath" extra, which must be
        // CropImage.jpg in the option screen's cache directory.
        String cropped = effect.getStringExtra("processedImagePath");
        assertEquals(new File(option.getCacheDir(), "CropImage.jpg").getAbsolutePath(), cropped);
        return AppTestSupport.start(effect);
    }

    /**
     * Measures and lays out the whole window at exactly 400 x 800 so the lists create their child
     * views; the tests read those with getChildAt, which returns null before layout. The 100 ms
     * advance lets posted work run.
     */
    private void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);
        AppTestSupport.advance(100);
    }

    @Test
    public void photoWithThemeStickerTextAndFrameBecomesTenSecondVideoWithTheMusic() throws Exception {
        File photo = makePhoto();
        SelectOptionActivity option = openSelectOption();
        SelectEffectActivity effect = pickAndCrop(option, photo);

        // the crop is square, and the screen prepares a 480x480 copy and copies the default music
        AppTestSupport.idleUntil(() -> effect.processedImagePath.endsWith("tempPic.jpg")
                && effect.mediaPlayer != null && effect.app.getMusicData().duration > 0, 20000);
        // The 640x480 photo is cropped square and prepared at 480 pixels wide.
        assertEquals(480, javax.imageio.ImageIO.read(new File(effect.processedImagePath)).getWidth());
        assertEquals(new File(AppStorage.tempDirectory, "temp.mp3").getAbsolutePath(), effect.app.getMusicData().path);
        assertTrue(effect.mediaPlayer.isPlaying());

        // the theme overlay plays theme1's frames; tapping the theme in the row selects it
        layOut(effect);
        assertNotNull(effect.overlayView.getDrawable());
        assertTrue(effect.frameSequence.isRunning());
        assertTrue(effect.themes.get(0).folderPath.endsWith("/theme1"));
        // Opening the theme row shows effectPanel; the first cell's ImageView is looked up inside
        // the first child of the effectLayout row.
        effect.overlayButton.performClick();
        assertEquals(View.VISIBLE, effect.effectPanel.getVisibility());
        ImageView themeCell = (ImageView) ((android.view.ViewGroup) effect.findViewById(R.id.effectLayout))
                .getChildAt(0).findViewById(R.id.effectItem);
        themeCell.performClick();
        assertTrue(themeCell.isSelected());
        assertEquals(0, effect.selectedThemeIndex);
        assertFalse(effect.effectPreview.paused);

        // a sticker from the bundled pack, picked from the category row and the sticker grid
        effect.stickerButton.performClick();
        assertEquals(View.VISIBLE, effect.stickerPanel.getVisibility());
        assertEquals(View.GONE, effect.effectPanel.getVisibility());
        layOut(effect);
        // Category 0 is named "stiker" and holds 4 sticker paths; a second layOut is needed so the
        // sticker grid has children before one is tapped.
        effect.stickerCategoryList.getChildAt(0).performClick();
        assertEquals("stiker", effect.selectedCategory);
        assertEquals(4, effect.stickerPaths.size());
        layOut(effect);
        // Adding a sticker puts one entry in the shared registry and one view in the container,
        // and closes the sticker panel.
        effect.stickerList.getChildAt(0).performClick();
        assertEquals(1, StickerRegistry.stickers.size());
        assertEquals(1, effect.container.getChildCount());
        assertEquals(View.GONE, effect.stickerPanel.getVisibility());

        // a text: the text screen makes a bitmap that comes back as a second sticker
        effect.textButton.performClick();
        // The text button starts TextnewActivity for result with request code 5555; the test
        // builds that activity itself from the recorded intent.
        ShadowActivity.IntentForResult textRequest = shadowOf(effect).getNextStartedActivityForResult();
        assertEquals(5555, textRequest.requestCode);
        assertEquals(TextnewActivity.class.getName(), textRequest.intent.getComponent().getClassName());
        TextnewActivity text = Robolectric.buildActivity(TextnewActivity.class, textRequest.intent).setup().get();
        text.textInput.setText("Hello");
        layOut(text);
        // OK leaves a bitmap in the static TextnewActivity.screenshot and finishes; passing its
        // result back adds the second sticker, which sits at container index 1 after the first.
        text.okButton.performClick();
        assertTrue(text.isFinishing());
        assertNotNull(TextnewActivity.screenshot);
        shadowOf(effect).receiveResult(textRequest.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertEquals(2, StickerRegistry.stickers.size());
        assertEquals(2, effect.container.getChildCount());
        assertTrue(effect.container.getChildAt(1) instanceof ClgSingleFingerView);

        // a frame: item 1 is the first border of assets/Border
        effect.frameButton.performClick();
        assertEquals(View.VISIBLE, effect.framePanel.getVisibility());
        layOut(effect);
        effect.frameEffectList.getChildAt(1).performClick();
        assertNotNull(effect.frameImage.getDrawable());

        // play/pause: the text screen left the preview paused; a tap on the preview resumes the
        // music and the overlay, the next pauses them, the next resumes them again
        assertTrue(effect.effectPreview.paused);
        assertFalse(effect.mediaPlayer.isPlaying());
        effect.effectPreviewLayout.performClick();
        assertFalse(effect.effectPreview.paused);
        assertTrue(effect.mediaPlayer.isPlaying());
        assertTrue(effect.frameSequence.isRunning());
        effect.effectPreviewLayout.performClick();
        assertTrue(effect.effectPreview.paused);
        assertFalse(effect.mediaPlayer.isPlaying());
        assertFalse(effect.frameSequence.isRunning());
        effect.effectPreviewLayout.performClick();
        assertFalse(effect.effectPreview.paused);
        assertTrue(effect.mediaPlayer.isPlaying());

        // Done: audio join, the photo + theme pass, the stickers/text/frame pass, the video screen
        layOut(effect);
        // The processing dialog is shown as soon as the click is handled, before any pass
        // finishes.
        effect.doneButton.performClick();
        assertTrue(effect.processingDialog.isShowing());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it; the wait allows 180 s for all the ffmpeg passes.
        AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(effect).peekNextStartedActivity();
            return next != null && VideoViewActivity.class.getName().equals(next.getComponent().getClassName());
        }, 180000);
        Intent view = shadowOf(effect).getNextStartedActivity();
        File video = new File(view.getStringExtra("filepath"));
        // The video must land directly in the folder StorageUtils.getOutputPath names, with an
        // .mp4 name.
        assertEquals(new File(StorageUtils.getOutputPath(effect)).getAbsolutePath(), video.getParent());
        assertTrue(video.getName().endsWith(".mp4"));
        assertFalse(effect.processingDialog.isShowing());
        // The .lastvideos folder must exist, since listFiles on a missing folder returns null and
        // the length call would throw, and it must hold no files after the export.
        assertEquals(0, new File(AppStorage.rootDirectory, ".lastvideos").listFiles().length);

        double seconds = AppTestSupport.duration(video);
        // The tolerance is 0.5 s either way: for example, 9.6 s passes and 10.5 s fails.
        assertTrue("duration " + seconds, Math.abs(seconds - 10) < 0.5);
        String streams = AppTestSupport.probe(video, "stream=codec_type");
        assertTrue(streams, streams.contains("video") && streams.contains("audio"));
        // The file's first seconds of sound must match the bundled track closely; correlation
        // returns 1 for identical signals.
        assertTrue("the audio is not the music", correlation(video, new File("src/main/res/raw/shine.mp3")) > 0.8);

        // the frames: the theme's frame (400x400 at the origin) changes colour along the right
        // and bottom of that area and nowhere inside it; the border is red at the edge; the
        // stickers cover the middle of the blue photo
        BufferedImage first = frame(video, "0");
        // Frames at 0 s and 0.05 s are compared so that only animated parts differ between them.
        BufferedImage second = frame(video, "0.05");
        // More than 1000 changed pixels in the strip at the right edge of the theme area, and
        // likewise at its bottom edge, show that the theme animates there.
        assertTrue(AppTestSupport.changedPixels(first, second, 392, 0, 400, 400) > 1000);
        assertTrue(AppTestSupport.changedPixels(first, second, 0, 392, 400, 400) > 1000);
        // Inside the theme area, fewer than 5 pixels may change between the two frames.
        assertTrue(AppTestSupport.changedPixels(first, second, 260, 260, 390, 390) < 5);
        int edge = first.getRGB(6, 240);
        // The red channel is bits 16 to 23 and green is bits 8 to 15: for example, 0xD03020 has
        // red 208 and green 48, which passes.
        assertTrue(Integer.toHexString(edge), ((edge >> 16) & 0xff) > 150 && ((edge >> 8) & 0xff) < 110);
        int blue = first.getRGB(400, 400);
        // At (400,400), outside the theme area, the photo's colour 0x2040C0 gives blue 192 and red
        // 32, inside both limits.
        assertTrue(Integer.toHexString(blue), (blue & 0xff) > 150 && ((blue >> 16) & 0xff) < 90);
        // Compared with a plain image in the photo's colour, more than 500 pixels of the middle
        // must differ, which the drawn stickers cause.
        assertTrue(AppTestSupport.changedPixels(first, blueImage(first), 180, 180, 300, 300) > 500);

        // the video screen opens on the file
        VideoViewActivity player = AppTestSupport.start(view);
        assertFalse(player.isFinishing());
    }

    @Test
    public void anEarlierExportsSuccessDoesNotCarryAFailedPassToTheVideoScreen() {
        SelectOptionActivity option = openSelectOption();
        SelectEffectActivity effect = pickAndCrop(option, makePhoto());
        AppTestSupport.idleUntil(() -> effect.processedImagePath.endsWith("tempPic.jpg")
                && effect.mediaPlayer != null && effect.app.getMusicData().duration > 0, 20000);
        layOut(effect);
        // an earlier export on this screen succeeded; this one's photo pass cannot read its input
        effect.videoFinished = true;
        effect.exportSucceeded = true;
        // Deleting the prepared photo makes the photo pass fail to read its input.
        new File(effect.processedImagePath).delete();

        effect.doneButton.performClick();
        assertTrue(effect.processingDialog.isShowing());
        AppTestSupport.idleUntil(() -> !effect.processingDialog.isShowing(), 60000);
        // The audio join runs before the photo pass, so its audio.mp3 exists even though the
        // export failed.
        assertTrue(new File(AppStorage.rootDirectory, "audio.mp3").exists());
        assertFalse(effect.videoFinished);
        assertNoViewerStarted(effect);
    }

    @Test
    public void aFailedExportPassClosesTheDialogAndOpensNoViewer() {
        SelectOptionActivity option = openSelectOption();
        SelectEffectActivity effect = pickAndCrop(option, makePhoto());
        AppTestSupport.idleUntil(() -> effect.processedImagePath.endsWith("tempPic.jpg")
                && effect.mediaPlayer != null && effect.app.getMusicData().duration > 0, 20000);
        layOut(effect);
        // The log is cleared so the wait below sees only this export's "FAILED" line.
        ShadowLog.clear();
        effect.doneButton.performClick();
        assertTrue(effect.processingDialog.isShowing());
        // the stickers layer that only the export pass reads is gone: the photo pass succeeds,
        // the export pass fails
        assertTrue(new File(AppStorage.rootDirectory, "bitmap_temp.png").delete());
        // Waits up to 120 s for a message starting with "FAILED" under the log tag "tag".
        AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("tag").stream()
                .anyMatch(item -> item.msg.startsWith("FAILED")), 120000);
        assertTrue(effect.videoFinished);
        assertFalse(effect.processingDialog.isShowing());
        assertNoViewerStarted(effect);
    }

    /** Of the screens the activity started, none is the video viewer. */
    private static void assertNoViewerStarted(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent() != null && VideoViewActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void backOnTheEffectScreenStopsTheMusicAndReturns() {
        SelectOptionActivity option = openSelectOption();
        SelectEffectActivity effect = pickAndCrop(option, makePhoto());
        AppTestSupport.idleUntil(() -> effect.mediaPlayer != null && effect.mediaPlayer.isPlaying(), 20000);
        effect.backButton.performClick();
        assertTrue(effect.isFinishing());
        assertFalse(effect.mediaPlayer.isPlaying());

        option.backButton.performClick();
        assertTrue(option.isFinishing());
    }

    @Test
    public void storeAndMusicButtonsOpenTheirScreens() {
        SelectOptionActivity option = openSelectOption();
        SelectEffectActivity effect = pickAndCrop(option, makePhoto());
        AppTestSupport.idleUntil(() -> effect.mediaPlayer != null, 20000);

        // Each button starts its screen for result with its own code: store 100, sticker store
        // 444, music 101.
        effect.moreEffectButton.performClick();
        ShadowActivity.IntentForResult store = shadowOf(effect).getNextStartedActivityForResult();
        assertEquals(100, store.requestCode);
        assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());

        effect.stickerMoreButton.performClick();
        ShadowActivity.IntentForResult stickers = shadowOf(effect).getNextStartedActivityForResult();
        assertEquals(444, stickers.requestCode);
        assertEquals(StickerStoreActivity.class.getName(), stickers.intent.getComponent().getClassName());

        effect.musicButton.performClick();
        ShadowActivity.IntentForResult music = shadowOf(effect).getNextStartedActivityForResult();
        assertEquals(101, music.requestCode);
        assertEquals(audio_activity_tab.class.getName(), music.intent.getComponent().getClassName());
        // Opening the music screen pauses the preview, and the music intent must start without
        // error.
        assertTrue(effect.effectPreview.paused);
        assertNotNull(AppTestSupport.start(music.intent));
    }

    @Test
    public void videoTileAsksForStoragePermissionThenOpensThePickedVideo() throws Exception {
        SelectOptionActivity option = openSelectOption();
        option.videoLayout.performClick();
        // on SDK 35 the write permission is never granted: the read permission is asked for
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(option).getLastRequestedPermission().requestedPermissions[0]);
        // only the permission request (code 1) was started, no video chooser
        assertEquals(1, shadowOf(option).getNextStartedActivityForResult().requestCode);
        ShadowActivity.IntentForResult other;
        while ((other = shadowOf(option).getNextStartedActivityForResult()) != null) {
            assertFalse(other.requestCode == 444);
        }

        // After the read permission is granted, the same tile starts the chooser with request code
        // 444 instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        option.videoLayout.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(444, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        // A one-second 160x120 clip in Movies stands as the picked video.
        AppTestSupport.ffmpeg(clip, "-f", "lavfi", "-i", "color=c=red:s=160x120:d=1");
        shadowOf(option).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(
                AppTestSupport.mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip)));
        Intent next = shadowOf(option).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The content URI is resolved back to the clip's file path, which the preview screen gets
        // as the "path" extra.
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("path"));
    }

    @Test
    public void pickerResultsGiveReadableFilesOrErrors() throws Exception {
        // The option screen is built directly because these checks need only a context and the
        // screen's gallery handling.
        SelectOptionActivity option = Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
        File photo = makePhoto();
        // A file URI maps to its own path, while an http URI gives null.
        assertEquals(photo.getAbsolutePath(), FileUtils.getPath(option, Uri.fromFile(photo)));
        assertNull(FileUtils.getPath(option, Uri.parse("http://127.0.0.1:8765/x.png")));

        List<File> picked = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        // Collects callback results so each call's outcome can be counted.
        PickerCallback callback = new PickerCallback() {
            @Override
            public void onImagePickerError(Exception e, PickerSource source, int type) {
                errors.add(e);
            }

            @Override
            public void onCanceled(PickerSource source, int type) {
            }

            @Override
            public void onImagesPicked(List<File> files, PickerSource source, int type) {
                picked.addAll(files);
            }
        };
        // a picked document is copied to a file of the app's, with the same bytes
        FileUtils.handlePickedDocument(new Intent().setData(Uri.fromFile(photo)), option, callback);
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getName().endsWith(".jpg"));
        assertEquals(photo.length(), picked.get(0).length());
        // no photo stored for the camera: an error, nothing picked
        FileUtils.handleCameraResult(option, callback);
        assertEquals(1, errors.size());
        assertEquals(1, picked.size());

        // a gallery answer that cannot be read starts no crop
        option.singleLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(option).getNextStartedActivityForResult();
        shadowOf(option).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo.getParent(), "missing.jpg"))));
        // An unreadable gallery answer must start no crop, so no for-result start is recorded.
        assertNull(shadowOf(option).getNextStartedActivityForResult());
    }

    // -- media checks with ffmpeg --

    /** Best normalised correlation of the first 4 s of both files' sound (8 kHz mono). */
    private static double correlation(File a, File b) throws IOException {
        short[] x = pcm(a);
        short[] y = pcm(b);
        int n = 8000 * 4;
        double best = 0;
        for (int lag = 0; lag < 800; lag++) {
            double xy = 0, xx = 0, yy = 0;
            for (int i = 0; i < n; i++) {
                double p = x[i + lag];
                double q = y[i];
                xy += p * q;
                xx += p * p;
                yy += q * q;
            }
            // The tiny 1e-9 keeps silence, where xx or yy is 0, from dividing by zero.
            best = Math.max(best, xy / Math.sqrt(xx * yy + 1e-9));
        }
        return best;
    }

    /**
     * Decodes the first 5 s to raw mono 8 kHz signed 16-bit big-endian samples, the byte order
     * DataInputStream.readShort reads; two bytes make one sample, so 5 s gives up to 40000
     * samples.
     */
    private static short[] pcm(File media) throws IOException {
        File raw = File.createTempFile("pcm", ".raw");
        AppTestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-i", media.getAbsolutePath(), "-t", "5",
                "-ac", "1", "-ar", "8000", "-f", "s16be", raw.getAbsolutePath());
        short[] samples = new short[(int) (raw.length() / 2)];
        try (DataInputStream in = new DataInputStream(new FileInputStream(raw))) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = in.readShort();
            }
        }
        return samples;
    }

    /**
     * With -ss before -i, ffmpeg seeks the input to the given time and writes the single frame
     * there as a PNG.
     */
    private static BufferedImage frame(File video, String time) throws IOException {
        File png = File.createTempFile("frame", ".png");
        AppTestSupport.run("ffmpeg", "-y", "-loglevel", "error", "-ss", time, "-i", video.getAbsolutePath(),
                "-frames:v", "1", png.getAbsolutePath());
        return ImageIO.read(png);
    }

    /**
     * A solid image of the same size in the photo's colour, used as the baseline showing what the
     * frame would be with no overlay.
     */
    private static BufferedImage blueImage(BufferedImage like) {
        BufferedImage image = new BufferedImage(like.getWidth(), like.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < like.getWidth(); x++) {
            for (int y = 0; y < like.getHeight(); y++) {
                image.setRGB(x, y, 0x2040C0);
            }
        }
        return image;
    }
}
