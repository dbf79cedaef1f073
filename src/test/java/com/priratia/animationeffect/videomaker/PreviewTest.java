/*
 * Drives the preview screen under Robolectric through the app's own activities and services. Setup
 * resets the static state each test depends on and tells the shadow MediaPlayer how long the music
 * is. Helper steps reach the preview in one of two ways: by tapping through the dashboard, option,
 * gallery, arrange and title screens, or by seeding the selection directly. They then run the
 * rendering service by hand and wait for the frames and the music. Each test exercises one preview
 * job, and several export an mp4 whose length and sampled pixel colours are read back with ffmpeg.
 * Started services are drained from the shadow application and run explicitly, so helpers must be
 * called in the order the app starts them.
 */
package com.priratia.animationeffect.videomaker;

import static com.priratia.animationeffect.videomaker.ManyPhotosTitlesTest.layout;
import static com.priratia.animationeffect.videomaker.ManyPhotosTitlesTest.tapCell;
import static com.priratia.animationeffect.videomaker.ManyPhotosTitlesTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.providers.media.MediaProvider;
import com.priratia.animationeffect.videomaker.Activity.AddEndTitleActivity;
import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;
import com.priratia.animationeffect.videomaker.Activity.ArrangeActivity;
import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.GalleryActivity;
import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;
import com.priratia.animationeffect.videomaker.Activity.ProgressActivity;
import com.priratia.animationeffect.videomaker.Activity.SelectOptionActivity;
import com.priratia.animationeffect.videomaker.Activity.TextnewActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;
import com.priratia.animationeffect.videomaker.music.audio_activity_tab;
import com.priratia.animationeffect.videomaker.service.CreateVideoService;
import com.priratia.animationeffect.videomaker.service.ImageCreatorService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import config.FrameConfig;
import model.ImageFolder;
import model.ImageItem;
import models.MusicData;
import support.AppTestSupport;
import utils.AppStorage;
import utils.StickerRegistry;
import utils.StorageUtils;

/**
 * Many photos, part 2: the preview's jobs and the export. The photos reach the preview
 * either through the gallery from the dashboard, or as the title screens leave them (the
 * selection in MyApplication, copies in .SelectedImage).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class PreviewTest {

    /**
     * Frames rendered per image; every expected frame count is images times this, so three photos
     * give 3 * FRAMES entries in videoImages.
     */
    private static final int FRAMES = FrameConfig.framesOfImage();

    /**
     * The Robolectric application, whose shadow queues the started services, started activities
     * and stopped services that the helpers drain.
     */
    private Application context;
    /**
     * Read from the static instance, which must already be set by the time the runner has created
     * the application.
     */
    private MyApplication app;

    /**
     * These are static fields, so a value left by an earlier test in the same JVM would otherwise
     * leak into this one.
     */
    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        app = MyApplication.instance;
        // what a newly started process holds
        StickerRegistry.stickers.clear();
        // Minus one lies below every list index, so no sticker counts as chosen at the start.
        StickerRegistry.selectedIndex = -1;
        MyApplication.selectedItems.clear();
        MyApplication.selectedPaths.clear();
        MyApplication.isRestarting = false;
        MyApplication.needsRestart = false;
        ImageCreatorService.isFinished = false;
        StorageUtils.isThemeSelected = false;
        StorageUtils.framePattern = null;
        // A border bitmap from an earlier run would otherwise still lie over the new preview.
        PreviewActivity.frameBitmap = null;
        // the shadow MediaPlayer knows a file's length only when told: the real length of the
        // app's music, measured by ffprobe, for the copy the preview plays
        File shine = new File("src/main/res/raw/shine.mp3");
        // The length is measured on the bundled track but registered for the temp copy, because
        // the copy is the file the preview plays.
        tellDuration(new File(AppStorage.tempDirectory, "temp.mp3"), shine);
    }

    // ---- steps ----

    private void tellDuration(File played, File measured) {
        // Seconds from the probe become whole milliseconds, so 12.3456 s rounds to 12346 ms.
        int ms = (int) Math.round(AppTestSupport.duration(measured) * 1000);
        // A preparation delay of zero lets prepare complete at once, so playback never waits on
        // the shadow.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        // The player may be given a plain path or a Uri, so the same length is registered under
        // both data-source keys; a key without info would leave the length unknown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(played.getAbsolutePath())), info);
    }

    /**
     * Writes one 640x480 frame of a solid colour to the given file with ffmpeg's lavfi colour
     * source; the colour may be a name such as "red" or a hex value such as "0xD02020".
     */
    private static File photo(File file, String color) {
        return AppTestSupport.ffmpeg(file, "-f", "lavfi", "-i", "color=c=" + color + ":s=640x480", "-frames:v", "1");
    }

    /** Three photos as the title screens leave them (skipped titles): copies in .SelectedImage. */
    private List<File> photosFromTitles(String... colors) {
        // The selection is placed where the title screens keep their copies, so the preview finds
        // the files as it would after a real run.
        File dir = new File(AppStorage.rootDirectory, ".SelectedImage");
        ArrayList<ImageItem> items = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Zero-padded names keep the list order on disk: index 0 becomes img00.jpg and index 2
            // becomes img02.jpg.
            File file = photo(new File(dir, String.format("img%02d.jpg", i)), colors[i]);
            ImageItem item = new ImageItem();
            item.imagePath = file.getAbsolutePath();
            items.add(item);
            files.add(file);
        }
        // Only imagePath is filled in; the selection is replaced as a whole, and the files are
        // returned in the same order.
        app.setSelectedImages(items);
        return files;
    }

    /**
     * Folders load asynchronously, so this waits up to 10 s for the list to fill, then matches by
     * absolute path; the AssertionError names the missing directory so a failed scan is easy to
     * spot.
     */
    private static int folderIndex(GalleryActivity gallery, File dir) {
        AppTestSupport.idleUntil(() -> !gallery.folders.isEmpty(), 10_000);
        for (int i = 0; i < gallery.folders.size(); i++) {
            if (gallery.folders.get(i).folderPath.equals(dir.getAbsolutePath())) {
                return i;
            }
        }
        throw new AssertionError("no folder " + dir);
    }

    /** Opens the photos' folder in the gallery and picks them in order. */
    private static void pick(GalleryActivity gallery, File... photos) {
        // The folder is taken from the first photo only, so every photo passed in must sit in that
        // same directory.
        int folder = folderIndex(gallery, photos[0].getParentFile());
        // Opening the folder switches the gallery from its folder grid to that folder's image
        // grid.
        tapCell(gallery, gallery.folderGrid, folder);
        ImageFolder images = gallery.folders.get(folder);
        for (File file : photos) {
            int index = -1;
            // A linear scan by absolute path; if the path appeared twice, the last index would
            // win.
            for (int i = 0; i < images.items.size(); i++) {
                if (images.items.get(i).imagePath.equals(file.getAbsolutePath())) {
                    index = i;
                }
            }
            assertTrue("in the gallery: " + file, index >= 0);
            // Taps go in argument order, so the order of the selection, and of the video, follows
            // the order of the arguments.
            tapCell(gallery, gallery.imageGrid, index);
        }
    }

    /**
     * From the dashboard: the slideshow tile, multiple photos, the gallery picks, arrange's Next
     * and no titles (or the first start and end titles), up to the preview.
     */
    private PreviewActivity previewFromGallery(boolean titles, File... photos) {
        // Registers the media store provider under the "media" authority so the gallery's queries
        // reach a real provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        tap(dashboard, dashboard.slideshowLayout);
        SelectOptionActivity option = AppTestSupport.followNext(dashboard);
        tap(option, option.multipleLayout);
        GalleryActivity gallery = AppTestSupport.followNext(option);
        pick(gallery, photos);
        tap(gallery, gallery.nextButton);
        AppTestSupport.advance(100);
        ArrangeActivity arrange = AppTestSupport.followNext(gallery);
        tap(arrange, arrange.nextButton);
        AddStartTitleActivity start = AppTestSupport.followNext(arrange);
        // The start-title screen opens with a dialog; Yes leads to title editing, while Cancel
        // skips both titles and goes straight on to the preview.
        tap(start, ShadowDialog.getLatestDialog().findViewById(titles ? R.id.btnYes : R.id.btnCancel));
        if (!titles) {
            // Without titles, the preview is the activity the start-title screen launches next.
            return AppTestSupport.followNext(start);
        }
        // With titles, Next keeps the first start title, and the end-title screen's Next does the
        // same for the end title.
        tap(start, start.nextButton);
        AddEndTitleActivity end = AppTestSupport.followNext(start);
        tap(end, end.nextButton);
        return AppTestSupport.followNext(end);
    }

    private PreviewActivity openPreview(DashboardActivity dashboard) {
        // Used after photosFromTitles has seeded the selection, so the preview is launched
        // directly rather than through the gallery flow.
        return AppTestSupport.start(new Intent(dashboard, PreviewActivity.class));
    }

    static void tap(Activity activity, View view) {
        // Lays the activity out first so the view is measured and attached before it is clicked.
        layout(activity);
        // performClick is true only when a click listener is set, so this also fails on a view
        // nothing listens to.
        assertTrue(view.performClick());
        // Ten milliseconds of clock let work posted by the click handler run before the next step.
        AppTestSupport.advance(10);
    }

    /** Starts a service the app asked for, as Android would (an IntentService runs on its own thread). */
    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            // The service class is looked up from the intent's component name, which is why the
            // unchecked cast is suppressed; a name that does not load fails the calling test.
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            // create then startCommand call onCreate and onStartCommand in that order; flags 0 and
            // start id 1 match a first start.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The services of the given class started since the last call, oldest first. */
    private List<Intent> startedServices(Class<?> cls) {
        // Each getNextStartedService call removes an intent from the queue, so intents of other
        // classes are dropped here too and a later call will not see them.
        List<Intent> found = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Runs the frame rendering the preview started, waits until every frame is made and the music
     * plays, and lets playback show the first frames.
     */
    private void renderFrames(PreviewActivity preview) {
        // The preview must have started exactly one rendering service, carrying the default theme
        // name as its extra.
        List<Intent> started = startedServices(ImageCreatorService.class);
        assertEquals("the preview starts the rendering", 1, started.size());
        assertEquals("Shine", started.get(0).getStringExtra("selected_theme"));
        // The rendering service runs only when started by hand here.
        runService(started.get(0));
        // With three photos the wait ends only once all 3 * FRAMES frames are listed and rendering
        // is reported finished.
        int expected = app.getSelectedImages().size() * FRAMES;
        // The music must also be playing, because playback of the frames depends on the player
        // being set up.
        AppTestSupport.idleUntil(() -> ImageCreatorService.isFinished && app.videoImages.size() == expected
                && preview.mediaPlayer != null && preview.mediaPlayer.isPlaying(), 30_000);
        // Half a second of clock lets playback draw its first frames before the loader's
        // visibility is checked.
        AppTestSupport.advance(500);
        assertEquals(View.GONE, PreviewActivity.loaderView.getVisibility());
    }

    /** Lets a restart (style or duration change) clear the old frames and render again. */
    private void renderAgain(PreviewActivity preview) {
        // One second lets the restart begin, so the old theme folder is being deleted and the new
        // service has been started.
        AppTestSupport.advance(1000);
        // The folder named after the current theme under cacheDir holds the old frames; waiting
        // until it is gone keeps the old deletion from removing the new frames.
        File theme = new File(AppStorage.cacheDir, app.getCurrentTheme());
        // resetPreview deletes the old frames on threads of their own; they end before the new run
        AppTestSupport.idleUntil(() -> !theme.exists(), 10_000);
        // A restart may start more than one rendering service; only the newest is run, and the
        // others are dropped from the queue.
        List<Intent> started = startedServices(ImageCreatorService.class);
        assertFalse(started.isEmpty());
        runService(started.get(started.size() - 1));
        int expected = app.getSelectedImages().size() * FRAMES;
        AppTestSupport.idleUntil(() -> ImageCreatorService.isFinished && app.videoImages.size() == expected, 30_000);
        // playback starts again 5 s after the restart, once the music is copied
        AppTestSupport.advance(5000);
        // After the five seconds, waits until playback is no longer paused, then gives it half a
        // second more to show frames.
        AppTestSupport.idleUntil(() -> !preview.playback.isPaused, 10_000);
        AppTestSupport.advance(500);
    }

    /**
     * Add Photo: the gallery (request 4444) keeps the chosen photos and picks one more, the preview
     * takes its result and renders the frames of all the images (then this many) again.
     */
    private void addPhoto(PreviewActivity preview, File photo, int images) {
        // Add Photo must start the gallery for a result; the onActivity extra and request code
        // 4444 are what the preview later matches the result against.
        tap(preview, preview.llayPhoto);
        ShadowActivity.IntentForResult asked = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertTrue(asked.intent.getBooleanExtra("onActivity", false));
        assertEquals(4444, asked.requestCode);

        // The requested gallery is started from the very intent the preview asked for, so it sees
        // the same extras.
        GalleryActivity gallery = AppTestSupport.start(asked.intent);
        pick(gallery, photo);
        tap(gallery, gallery.nextButton);
        AppTestSupport.advance(100);
        // Next both finishes the gallery and has already updated the app's selection to the new
        // count before any result reaches the preview.
        assertTrue(gallery.isFinishing());
        assertEquals(images, app.getSelectedImages().size());
        // Hands the gallery's own result code and intent to the preview's onActivityResult, as the
        // system would when the gallery closes.
        shadowOf(preview).receiveResult(asked.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // Taking the result must start exactly one new rendering, which is run here and awaited
        // until images * FRAMES frames exist.
        List<Intent> started = startedServices(ImageCreatorService.class);
        assertEquals(1, started.size());
        runService(started.get(0));
        AppTestSupport.idleUntil(() -> ImageCreatorService.isFinished && app.videoImages.size() == images * FRAMES, 30_000);
    }

    private File installTheme(String name) throws IOException {
        // Copies the entries of a stub theme directory into the app's theme directory under the
        // same name, so the preview lists it as installed.
        File to = new File(StorageUtils.getThemeDir(context), name);
        copyDir(new File("stubs/server/content/themes/" + name), to);
        return to;
    }

    private File installStickers(String name) throws IOException {
        // The same copy into the sticker directory; the returned directory lets tests check that
        // paths point inside this pack.
        File to = new File(StorageUtils.getStickerDir(context), name);
        copyDir(new File("stubs/server/content/stickers/" + name), to);
        return to;
    }

    private static void copyDir(File from, File to) throws IOException {
        // mkdirs makes the target and any missing parents; existing files are overwritten, so
        // installing twice is harmless.
        to.mkdirs();
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Done, then the progress screen and the export it starts, up to the video screen. */
    private File export(PreviewActivity preview) {
        // Laid out first so the Done button has a size and the preview can draw the snapshot it
        // saves.
        layout(preview);
        tap(preview, preview.doneButton);
        assertTrue(preview.isFinishing());
        ProgressActivity progress = AppTestSupport.followNext(preview);
        // Done must have written the preview snapshot to bitmap_temp.png before the progress
        // screen runs the export.
        assertTrue(new File(AppStorage.rootDirectory, "bitmap_temp.png").exists());
        // The progress screen starts exactly one export service, which is run here by hand like
        // the rendering.
        List<Intent> started = startedServices(CreateVideoService.class);
        assertEquals(1, started.size());
        runService(started.get(0));
        // A one-slot array lets the polling lambda record the viewer intent, since a lambda cannot
        // assign a local variable.
        Intent[] viewer = new Intent[1];
        AppTestSupport.idleUntil(() -> {
            // Each poll removes one started activity; any that is not the video viewer is
            // discarded, and polling stops once the viewer appears or after two minutes.
            Intent next = shadowOf(context).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(VideoViewActivity.class.getName())) {
                viewer[0] = next;
            }
            return viewer[0] != null;
        }, 120_000);
        assertTrue(progress.isFinishing());
        String said = ProgressActivity.processText.getText().toString();
        // The last progress text must have the export form, for example "Exporting Video
        // (57%)...".
        assertTrue(said, said.matches("Exporting Video \\(\\d+%\\)\\.\\.\\."));
        File video = new File(viewer[0].getStringExtra("filepath"));
        // The video handed to the viewer must be a non-empty mp4 placed directly in the app's
        // output directory.
        assertEquals(new File(StorageUtils.getOutputPath(context)), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue(video.length() > 0);
        return video;
    }

    private static int[] rgbAt(File video, double second, int x, int y) {
        // The probe image goes two directories above the video, outside the output folder, and is
        // deleted once the pixel is read.
        File png = new File(video.getParentFile().getParentFile(), "probe.png");
        // Putting -ss before -i seeks in the input, so the frame grabbed is the one at that second
        // of the video.
        AppTestSupport.ffmpeg(png, "-ss", String.valueOf(second), "-i", video.getAbsolutePath(), "-frames:v", "1");
        Bitmap frame = BitmapFactory.decodeFile(png.getAbsolutePath());
        // Returns the red, green and blue of one pixel of that frame; alpha is dropped.
        int c = frame.getPixel(x, y);
        png.delete();
        return new int[]{Color.red(c), Color.green(c), Color.blue(c)};
    }

    private static void assertNear(int[] expected, int[] actual) {
        for (int i = 0; i < 3; i++) {
            // Each channel may differ by at most 39 because compression shifts colours: an
            // expected 0xD0 (208) accepts anything from 169 to 247.
            assertTrue("colour " + java.util.Arrays.toString(actual) + " near " + java.util.Arrays.toString(expected),
                    Math.abs(expected[i] - actual[i]) < 40);
        }
    }

    // ---- the jobs ----

    /**
     * From the dashboard: the gallery (three photos), arrange, no titles, then in the preview a
     * style, a border and a sticker with the default music; Done makes the mp4.
     */
    @Test
    public void threePhotosWithStyleBorderStickerAndDefaultMusicBecomeAnMp4() throws IOException {
        // Photos under Pictures/Trip in external storage, all in one folder, as pick requires.
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        File red = photo(new File(trip, "red.jpg"), "0xD02020");
        File green = photo(new File(trip, "green.jpg"), "0x20B020");
        File blue = photo(new File(trip, "blue.jpg"), "0x2040D0");
        // false means the title dialog is cancelled, so only the three photos reach the preview.
        PreviewActivity preview = previewFromGallery(false, red, green, blue);
        assertEquals(3, preview.selectedImages.size());

        renderFrames(preview);
        assertEquals("Shine", app.getCurrentTheme());

        // a style: the styles row, its Shine cell
        tap(preview, preview.llayStyle);
        assertEquals(View.VISIBLE, preview.styleThemePanel.getVisibility());
        tapRow(preview, preview.themeRecycler, 0);
        renderAgain(preview);

        // a border: Edit, Frame, the first border
        tap(preview, preview.llayEditView);
        tap(preview, preview.llayFrameRecycle);
        // Row 1 is the first border, since row 0 of the border list takes the border off, as the
        // border test shows.
        tapRow(preview, preview.frameRecycler, 1);
        assertNotNull(((BitmapDrawable) preview.ivFrame.getDrawable()).getBitmap());

        // a sticker: the sticker tool, the first sticker of the bundled pack
        tap(preview, preview.ivAddSticker);
        tapRow(preview, preview.rvSelectStrickers, 0);
        // The first sticker of the bundled pack lands in the sticker container as its only child.
        assertEquals(1, preview.stickerContainer.getChildCount());

        // No track was picked, so the export uses the default music.
        assertFalse(app.customMusicSelected);
        File video = export(preview);

        // images x seconds per image, with the music as its audio
        assertEquals(3 * 2.0, AppTestSupport.duration(video), 0.3);
        String streams = AppTestSupport.probe(video, "stream=codec_type");
        assertTrue(streams, streams.contains("video"));
        assertTrue(streams, streams.contains("audio"));
        // the border (opaque red at its edge) lies over every frame; the photos show inside it
        assertNear(new int[]{0xE5, 0x39, 0x35}, rgbAt(video, 1.0, 2, 2));
        // At 2 s an image, second 1 falls in the first photo (0 to 2 s), second 3 in the second
        // and second 5 in the third.
        assertNear(new int[]{0xD0, 0x20, 0x20}, rgbAt(video, 1.0, 200, 330));
        assertNear(new int[]{0x20, 0xB0, 0x20}, rgbAt(video, 3.0, 200, 330));
        assertNear(new int[]{0x20, 0x40, 0xD0}, rgbAt(video, 5.0, 200, 330));
        // the frames are gone, the creation is forgotten
        assertFalse(new File(AppStorage.rootDirectory, "new_temp").exists());
        assertTrue(app.getSelectedImages().isEmpty());
    }

    @Test
    public void stylesListTheThemesAndAPickRendersTheFramesAgain() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);
        // Frames are stored per theme in one folder per image, so this is the first frame of the
        // first photo.
        File first = new File(AppStorage.getFolder("Shine"), "0/img0.jpg");
        assertTrue(first.exists());

        tap(preview, preview.llayStyle);
        assertEquals(View.VISIBLE, preview.styleThemePanel.getVisibility());
        // The styles list has one row per MusicResource value, and the current theme's row is
        // selected.
        assertEquals(music.MusicResource.values().length, preview.themeRecycler.getAdapter().getItemCount());
        layout(preview);
        assertTrue(preview.themeRecycler.findViewHolderForAdapterPosition(0).itemView.isSelected());
        tapRow(preview, preview.themeRecycler, 0);
        // The pick sets the restart flag and clears the frame list right away, before any new
        // frame exists.
        assertTrue(MyApplication.isRestarting);
        assertTrue(app.videoImages.isEmpty());
        renderAgain(preview);

        assertEquals("Shine", app.currentFolder);
        Bitmap frame = BitmapFactory.decodeFile(first.getAbsolutePath());
        // A newly rendered frame has the size FrameConfig sets, whatever the source photo's
        // 640x480.
        assertEquals(FrameConfig.width, frame.getWidth());
        assertEquals(FrameConfig.height, frame.getHeight());
        assertEquals(3 * FRAMES, app.videoImages.size());
        // playback runs again after the restart and shows the new frames
        AppTestSupport.advance(2000);
        // Two more seconds of playback must move the play position past zero once the frames are
        // back.
        assertTrue(preview.playPosition > 0);
        assertEquals(View.GONE, PreviewActivity.loaderView.getVisibility());
    }

    @Test
    public void bordersShowOverThePreviewAndNoneTakesThemOff() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);

        tap(preview, preview.llayEditView);
        tap(preview, preview.llayFrameRecycle);
        assertEquals(View.VISIBLE, preview.framePanel.getVisibility());
        // Row 2 is a border; row 0 takes the border off.
        tapRow(preview, preview.frameRecycler, 2);
        Bitmap shown = ((BitmapDrawable) preview.ivFrame.getDrawable()).getBitmap();
        // The border is scaled to the preview width, 400 here for the w400dp screen of the test
        // configuration.
        assertEquals(400, shown.getWidth());
        // The middle of the border is transparent so the photo shows through, while its edge is
        // fully opaque.
        assertEquals(Color.TRANSPARENT, shown.getPixel(200, 200));
        assertEquals(255, Color.alpha(shown.getPixel(1, 1)));

        tapRow(preview, preview.frameRecycler, 0);
        // Choosing none leaves the frame view without a bitmap.
        assertNull(((BitmapDrawable) preview.ivFrame.getDrawable()).getBitmap());
    }

    @Test
    public void overlayThemesListTheInstalledThemesAndThePickedOneGoesToTheExport() throws IOException {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        // Installs the stub Ocean theme before the preview opens, so it appears in the overlay
        // row.
        File ocean = installTheme("Ocean");
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);

        tap(preview, preview.llayOverlay);
        assertEquals(View.VISIBLE, preview.overlayPanel.getVisibility());
        android.widget.LinearLayout row = preview.findViewById(R.id.effectLayout);
        // The overlay row shows two entries, the installed Ocean among them; its position in
        // preview.themes gives the child to tap.
        assertEquals(2, row.getChildCount());
        int index = -1;
        for (int i = 0; i < preview.themes.size(); i++) {
            if (preview.themes.get(i).name.equals("Ocean")) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        tap(preview, row.getChildAt(index).findViewById(R.id.effectItem));
        assertEquals(index, preview.selectedThemeIndex);
        // Picking an overlay starts its frame animation, and all of its frame files come from the
        // installed Ocean directory.
        assertTrue(preview.themeAnimator.isRunning());
        for (String frame : preview.themeFrameFiles) {
            assertTrue(frame, frame.startsWith(ocean.getAbsolutePath()));
        }
        // Two hundred milliseconds let the animator put a drawable on the overlay image.
        AppTestSupport.advance(200);
        assertNotNull(preview.overlayImage.getDrawable());

        layout(preview);
        tap(preview, preview.doneButton);
        // Done hands the export a numbered pattern for the overlay's d*.png frames inside the
        // chosen theme.
        assertEquals(ocean.getAbsolutePath() + "/d%d.png", StorageUtils.framePattern);
    }

    @Test
    public void addPhotosOpensTheGalleryAndTheAddedPhotoIsRendered() {
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        File red = photo(new File(trip, "red.jpg"), "red");
        File green = photo(new File(trip, "green.jpg"), "green");
        File blue = photo(new File(trip, "blue.jpg"), "blue");
        File yellow = photo(new File(trip, "yellow.jpg"), "yellow");
        PreviewActivity preview = previewFromGallery(false, red, green, blue);
        renderFrames(preview);

        // The gallery keeps the three chosen photos and adds yellow, giving four images to render.
        addPhoto(preview, yellow, 4);
        assertEquals(4, preview.selectedImages.size());
        // the fourth photo's frames show the yellow photo
        Bitmap last = BitmapFactory.decodeFile(new File(AppStorage.getFolder("Shine"), "3/img" + (FRAMES - 1) + ".jpg").getAbsolutePath());
        int c = last.getPixel(200, 300);
        // Yellow shows as high red and high green with low blue.
        assertTrue(Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 80);
    }

    /** With both titles on, a photo added from the preview comes once, between the photos and the end title. */
    @Test
    public void addPhotosWithTitlesKeepsTheTitlesAtTheEnds() {
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        File red = photo(new File(trip, "red.jpg"), "0xD02020");
        File green = photo(new File(trip, "green.jpg"), "0x20B020");
        File blue = photo(new File(trip, "blue.jpg"), "0x2040D0");
        File yellow = photo(new File(trip, "yellow.jpg"), "0xE0E020");
        // true accepts the title dialog, so the start and end titles join the three photos.
        PreviewActivity preview = previewFromGallery(true, red, green, blue);
        assertTrue(app.isTitleAdded);
        // Five items: the start title, the three photos and the end title.
        assertEquals(5, app.getSelectedImages().size());
        // The title files' bytes are taken now so that their place after the added photo can be
        // checked.
        byte[] startTitle = ManyPhotosTitlesTest.bytes(new File(app.getSelectedImages().get(0).imagePath));
        byte[] endTitle = ManyPhotosTitlesTest.bytes(new File(app.getSelectedImages().get(4).imagePath));
        renderFrames(preview);

        addPhoto(preview, yellow, 6);

        // start title, the three photos, the added one once, the end title: in the list and on disk
        List<ImageItem> images = app.getSelectedImages();
        assertEquals(6, images.size());
        // Exactly six files on disk, so the added photo was copied once and nothing was left
        // behind.
        assertEquals(6, ManyPhotosTitlesTest.selectedDir().listFiles().length);
        assertArrayEquals(startTitle, ManyPhotosTitlesTest.bytes(new File(images.get(0).imagePath)));
        File[] photos = {red, green, blue, yellow};
        // Items 1 to 4 hold, byte for byte, the three picked photos and then the added one.
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(ManyPhotosTitlesTest.bytes(photos[i]), ManyPhotosTitlesTest.bytes(new File(images.get(i + 1).imagePath)));
        }
        assertArrayEquals(endTitle, ManyPhotosTitlesTest.bytes(new File(images.get(5).imagePath)));

        // and in the export: the bundled start title (blue) first, yellow fifth, the end title (orange) last
        File video = export(preview);
        // Six images at 2 s make 12 s; second 1 lies in the start title, second 9 in the fifth
        // image (8 to 10 s), second 11 in the end title.
        assertEquals(6 * 2.0, AppTestSupport.duration(video), 0.3);
        assertNear(new int[]{0x28, 0x5A, 0xC8}, rgbAt(video, 1.0, 200, 200));
        assertNear(new int[]{0xE0, 0xE0, 0x20}, rgbAt(video, 9.0, 200, 330));
        assertNear(new int[]{0xDC, 0x6E, 0x1E}, rgbAt(video, 11.0, 200, 200));
    }

    @Test
    public void musicButtonOpensTheMusicScreenAndThePickedTrackPlays() throws IOException {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);

        tap(preview, preview.llayMusic);
        ShadowActivity.IntentForResult asked = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(audio_activity_tab.class.getName(), asked.intent.getComponent().getClassName());
        // Music is chosen on a separate screen for a result with request code 101.
        assertEquals(101, asked.requestCode);

        // what the music screen leaves when a track is chosen
        File track = new File(AppStorage.audioDirectory, "calm_tone.mp3");
        track.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/content/music/calm_tone.mp3").toPath(), track.toPath(), StandardCopyOption.REPLACE_EXISTING);
        tellDuration(track, track);
        MusicData chosen = new MusicData();
        chosen.path = track.getAbsolutePath();
        // The track's length in milliseconds as a long, taken from the same probe used for the
        // player.
        chosen.duration = (long) (AppTestSupport.duration(track) * 1000);
        app.setMusicData(chosen);
        // RESULT_OK with an empty intent is enough, since the preview reads the chosen track from
        // the app and not from the intent.
        shadowOf(preview).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());

        assertTrue(app.customMusicSelected);
        ShadowMediaPlayer player = Shadow.extract(preview.mediaPlayer);
        // The player now plays the picked track through its Uri data source and loops it.
        assertEquals(DataSource.toDataSource(context, Uri.parse(track.getAbsolutePath())), player.getDataSource());
        assertTrue(preview.mediaPlayer.isLooping());
    }

    @Test
    public void textFromTheTextScreenBecomesASticker() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);

        tap(preview, preview.ivAddText);
        ShadowActivity.IntentForResult asked = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(TextnewActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Text is made on a separate screen for a result with request code 5555.
        assertEquals(5555, asked.requestCode);

        // the text screen: a word typed, OK
        TextnewActivity textScreen = AppTestSupport.start(asked.intent);
        textScreen.textInput.setText("Holiday");
        tap(textScreen, textScreen.okButton);
        assertTrue(textScreen.isFinishing());
        // The text screen leaves its rendering in a static screenshot, which the preview turns
        // into a sticker.
        Bitmap text = TextnewActivity.screenshot;
        assertNotNull(text);
        shadowOf(preview).receiveResult(asked.intent, shadowOf(textScreen).getResultCode(), shadowOf(textScreen).getResultIntent());

        assertEquals(1, preview.stickerContainer.getChildCount());
        ClgSingleFingerView sticker = (ClgSingleFingerView) preview.stickerContainer.getChildAt(0);
        // The sticker shows that screenshot bitmap, is the one registered sticker, and starts with
        // its controls hidden.
        assertEquals(text, ((BitmapDrawable) sticker.getDrawable()).getBitmap());
        assertEquals(1, StickerRegistry.stickers.size());
        assertFalse(sticker.isControlsVisible());
    }

    @Test
    public void stickersOfEachPackAreAddedOverThePreview() throws IOException {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        // Installs the stub Symbols pack, so the pack list holds two packs, this one among them.
        File symbols = installStickers("Symbols");
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);

        tap(preview, preview.ivAddSticker);
        assertEquals(View.VISIBLE, preview.stickerPanel.getVisibility());
        assertEquals(View.VISIBLE, preview.rvSelectStrickers.getVisibility());
        assertEquals(2, preview.stickerRecycler.getAdapter().getItemCount());
        // The sticker list first shows the bundled pack; row 0 adds its first sticker.
        tapRow(preview, preview.rvSelectStrickers, 0);
        assertEquals(1, preview.stickerContainer.getChildCount());

        // the other pack: its thumb in the pack row, then one of its stickers
        int pack = -1;
        for (int i = 0; i < preview.stickers.size(); i++) {
            // The Symbols pack is found by its thumb path, since its position in the pack list is
            // not fixed.
            if (preview.stickers.get(i).thumbPath.equals(new File(symbols, "thumb.png").getAbsolutePath())) {
                pack = i;
            }
        }
        assertTrue(pack >= 0);
        tapRow(preview, preview.stickerRecycler, pack);
        // Picking the pack sets the static category and lists its three stickers, all inside the
        // installed directory.
        assertEquals("Symbols", PreviewActivity.selectedCategory);
        assertEquals(3, preview.stickerPaths.size());
        for (String path : preview.stickerPaths) {
            assertTrue(path, path.startsWith(symbols.getAbsolutePath()));
        }
        // Row 1 adds the pack's second sticker as the second child, decoded at the same width as
        // its file.
        tapRow(preview, preview.rvSelectStrickers, 1);
        assertEquals(2, preview.stickerContainer.getChildCount());
        ClgSingleFingerView added = (ClgSingleFingerView) preview.stickerContainer.getChildAt(1);
        Bitmap expected = BitmapFactory.decodeFile(preview.stickerPaths.get(1));
        Bitmap shown = ((BitmapDrawable) added.getDrawable()).getBitmap();
        assertEquals(expected.getWidth(), shown.getWidth());
        assertEquals(2, StickerRegistry.stickers.size());
    }

    @Test
    public void durationOneToFourSecondsSetsTheLengthOfTheVideo() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);
        // Three images at the default 2 s show an end time of 00:06.
        assertEquals("00:06", preview.endTimeText.getText().toString());

        tap(preview, preview.llayEditView);
        tap(preview, preview.ivDuration);
        assertEquals(View.VISIBLE, preview.durationRecycler.getVisibility());
        RecyclerView.Adapter<?> durations = preview.durationRecycler.getAdapter();
        // Six durations are offered; row 0 reads "1.0 Sec." and row 5 is the 4 s choice.
        assertEquals(6, durations.getItemCount());
        layout(preview);
        android.widget.CheckedTextView first = preview.durationRecycler.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.text1_chechk);
        assertEquals("1.0 Sec.", first.getText().toString());

        // 4 s: the end time shows 3 x 4 s
        android.widget.CheckedTextView four = preview.durationRecycler.findViewHolderForAdapterPosition(5)
                .itemView.findViewById(R.id.text1_chechk);
        tap(preview, four);
        assertEquals(4.0f, app.getFrameDuration(), 0f);
        renderAgain(preview);
        // After the new rendering the end time is 3 x 4 s, 00:12.
        assertEquals("00:12", preview.endTimeText.getText().toString());

        // 1 s: the export lasts 3 x 1 s
        layout(preview);
        // The view holder is fetched again after layout, since the list may have rebound its rows
        // during the restart.
        first = preview.durationRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text1_chechk);
        tap(preview, first);
        renderAgain(preview);
        layout(preview);
        first = preview.durationRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text1_chechk);
        assertTrue(first.isChecked());
        // At 1 s an image the end time is 00:03, and the export lasts about 3 s.
        assertEquals("00:03", preview.endTimeText.getText().toString());
        File video = export(preview);
        assertEquals(3 * 1.0, AppTestSupport.duration(video), 0.3);
        // with no border, the edge shows the bundled theme's frames (each edged in its own colour)
        int[] edge = rgbAt(video, 1.5, 2, 200);
        boolean theme = false;
        // The check passes if the edge is near any one of the three frame colours; |= keeps a
        // match once found.
        for (int[] colour : new int[][]{{0x7C, 0x4D, 0xFF}, {0x00, 0xBF, 0xA5}, {0xFF, 0x40, 0x81}}) {
            theme |= Math.abs(colour[0] - edge[0]) < 40 && Math.abs(colour[1] - edge[1]) < 40 && Math.abs(colour[2] - edge[2]) < 40;
        }
        assertTrue(java.util.Arrays.toString(edge), theme);
    }

    @Test
    public void seekingShowsTheFrameAtThatPlaceAndMovesTheMusic() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);
        tap(preview, preview.findViewById(R.id.video_clicker));
        // The first tap on the video area pauses playback, so the seek is not overtaken by ticks.
        assertTrue(preview.playback.isPaused);

        // a drag on the seek bar to its middle
        SeekBar bar = preview.playSeekBar;
        layout(preview);
        float y = bar.getHeight() / 2f;
        // The middle of the seek bar's track, leaving out its padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A one-pixel move after the down starts a drag, so the preview reports tracking while the
        // finger is held down.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        assertTrue(preview.mTrackingTouch);
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + 1, y, 0));
        assertFalse(preview.mTrackingTouch);
        AppTestSupport.advance(10);
        // On release the progress sits at the middle within 3, and the play position is one past
        // it within 1.
        int middle = bar.getMax() / 2;
        assertEquals(middle, bar.getProgress(), 3);
        assertEquals(bar.getProgress() + 1, preview.playPosition, 1);
        // the music moved to the same place: (position / 30) x seconds per image
        int expectedMs = (int) ((preview.playPosition / 30f) * preview.secondsPerFrame * 1000) % preview.mediaPlayer.getDuration();
        assertEquals(expectedMs, preview.mediaPlayer.getCurrentPosition(), 200);
        // The seek must also bring up the frame at that place in the preview image.
        AppTestSupport.idleUntil(() -> preview.previewImage.getDrawable() != null, 10_000);
    }

    @Test
    public void playPauseStopsAndResumesFramesAndMusic() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);
        // With playback running, both the frames and the music are active before the pause.
        AppTestSupport.advance(500);
        assertFalse(preview.playback.isPaused);
        assertTrue(preview.mediaPlayer.isPlaying());

        View clicker = preview.findViewById(R.id.video_clicker);
        tap(preview, clicker);
        assertTrue(preview.playback.isPaused);
        assertFalse(preview.mediaPlayer.isPlaying());
        // While paused the play position must stay put for a full second, and the play button
        // shows.
        int paused = preview.playPosition;
        AppTestSupport.advance(1000);
        assertEquals(paused, preview.playPosition);
        assertEquals(View.VISIBLE, preview.playPauseButton.getVisibility());

        tap(preview, clicker);
        assertFalse(preview.playback.isPaused);
        assertTrue(preview.mediaPlayer.isPlaying());
        AppTestSupport.advance(1000);
        // After the second tap, one second of clock moves the position forward again and the music
        // plays.
        assertTrue(preview.playPosition > paused);
    }

    /** Pause and play within one tick keep one tick chain; a rewind releases the player it replaces. */
    @Test
    public void playbackRunsOneTickChainAndARewindReleasesTheOldPlayer() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);

        View clicker = preview.findViewById(R.id.video_clicker);
        layout(preview);
        // Two clicks with no clock advance between them pause and resume within one tick.
        assertTrue(clicker.performClick());
        assertTrue(clicker.performClick());
        assertFalse(preview.playback.isPaused);
        int from = preview.playPosition;
        // 2 s an image: a frame each 60 ms, so 10 in 600 ms
        AppTestSupport.advance(600);
        // A second tick chain would roughly double this count of about ten frames.
        assertEquals(10, preview.playPosition - from, 2);

        // a sticker rewinds playback and prepares the music again
        MediaPlayer old = preview.mediaPlayer;
        tap(preview, preview.ivAddSticker);
        tapRow(preview, preview.rvSelectStrickers, 0);
        // Adding a sticker rewinds with a new player, and the old one reaches END, the state a
        // released shadow player is in.
        assertNotSame(old, preview.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(old)).getState());
    }

    /** The progress screen opened with no preview snapshot still opens and starts the export. */
    @Test
    public void progressWithoutASnapshotOpensAndStartsTheExport() {
        // The progress screen is opened straight away, without any preview run before it.
        ProgressActivity progress = AppTestSupport.start(new Intent(context, ProgressActivity.class));
        assertFalse(progress.isFinishing());
        // It still starts exactly one export service and does not finish itself.
        assertEquals(1, startedServices(CreateVideoService.class).size());
    }

    /** Where the locale writes a decimal comma, 4 s an image (a 7.5 fps frame rate) still exports. */
    @Test
    public void exportWorksWhereTheLocaleWritesADecimalComma() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);
        tap(preview, preview.llayEditView);
        tap(preview, preview.ivDuration);
        layout(preview);
        // Row 5 sets 4 s an image before the locale changes, so only the export runs under the
        // German locale.
        tap(preview, preview.durationRecycler.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.text1_chechk));
        renderAgain(preview);

        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the finally block restores the old
        // default so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            File video = export(preview);
            // Three images at 4 s must still make a video of about 12 s.
            assertEquals(3 * 4.0, AppTestSupport.duration(video), 0.3);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void backStopsTheRenderingAndTheMusicAndLeaves() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        photosFromTitles("red", "green", "blue");
        PreviewActivity preview = openPreview(dashboard);
        renderFrames(preview);
        AppTestSupport.advance(500);
        assertTrue(preview.mediaPlayer.isPlaying());

        // Back is called directly; the preview must finish, stop the music and stop the rendering
        // service.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertFalse(preview.mediaPlayer.isPlaying());
        // The stopped service is read from the shadow application's queue, which records
        // stopService calls.
        Intent stopped = shadowOf(context).getNextStoppedService();
        assertEquals(ImageCreatorService.class.getName(), stopped.getComponent().getClassName());
    }
}
