package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.priratia.animationeffect.videomaker.Activity.AddEndTitleActivity;
import com.priratia.animationeffect.videomaker.Activity.AddStartTitleActivity;
import com.priratia.animationeffect.videomaker.Activity.ArrangeActivity;
import com.priratia.animationeffect.videomaker.Activity.DashboardActivity;
import com.priratia.animationeffect.videomaker.Activity.GalleryActivity;
import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;
import com.priratia.animationeffect.videomaker.Activity.SelectOptionActivity;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adapter.ImageArrangeAdapter;
import model.ImageFolder;
import model.ImageItem;
import support.AppTestSupport;
import utils.AppStorage;
import utils.StickerRegistry;
import utils.StorageUtils;

/**
 * Many photos, part 1: the multiple-photos tile -> GalleryActivity (pick) ->
 * ArrangeActivity (drag) -> AddStartTitleActivity (downloaded title) -> AddEndTitleActivity
 * (sticker) -> PreviewActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class ManyPhotosTitlesTest {

    private File red, green, blue;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        StickerRegistry.stickers.clear();
        StickerRegistry.selectedIndex = -1;
        MyApplication.selectedItems.clear();
        MyApplication.selectedPaths.clear();
        // Three photos of the device, newest first: red, green, blue (640x480 JPEGs).
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        long now = System.currentTimeMillis();
        red = photo(new File(dir, "red.jpg"), "0xD02020", now + 3_600_000L * 3);
        green = photo(new File(dir, "green.jpg"), "0x20B020", now + 3_600_000L * 2);
        blue = photo(new File(dir, "blue.jpg"), "0x2040D0", now + 3_600_000L);
    }

    private static File photo(File file, String color, long time) {
        AppTestSupport.ffmpeg(file, "-f", "lavfi", "-i", "color=c=" + color + ":s=640x480", "-frames:v", "1");
        assertTrue(file.setLastModified(time));
        return file;
    }

    // ---- steps a user takes ----

    /** Lays the window out at a fixed size, as a frame would. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static void layout(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** Taps the cell at an adapter position of a grid. */
    static void tapCell(Activity activity, GridView grid, int position) {
        layout(activity);
        grid.setSelection(position);
        layout(activity);
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("cell " + position, cell);
        assertTrue(cell.performClick());
        AppTestSupport.advance(10);
    }

    /** Taps the row at an adapter position of a list. */
    static void tapRow(Activity activity, RecyclerView list, int position) {
        layout(activity);
        list.scrollToPosition(position);
        layout(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        assertTrue(holder.itemView.performClick());
        AppTestSupport.advance(10);
    }

    static void tap(View view) {
        assertTrue(view.performClick());
        AppTestSupport.advance(10);
    }

    static int indexOfPath(ImageFolder folder, File file) {
        for (int i = 0; i < folder.items.size(); i++) {
            if (folder.items.get(i).imagePath.equals(file.getAbsolutePath())) {
                return i;
            }
        }
        throw new AssertionError(file + " not in " + folder.folderPath);
    }

    static GalleryActivity openGallery() {
        DashboardActivity dashboard = AppTestSupport.launchToDashboard();
        dashboard.slideshowLayout.performClick();
        SelectOptionActivity option = AppTestSupport.followNext(dashboard);
        option.multipleLayout.performClick();
        Intent next = shadowOf(option).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.start(next);
    }

    /** Opens the folder of the given file and waits for MediaStore's rows. */
    static int openFolderOf(GalleryActivity gallery, File file) {
        AppTestSupport.idleUntil(() -> !gallery.folders.isEmpty(), 10_000);
        int folder = -1;
        for (int i = 0; i < gallery.folders.size(); i++) {
            if (gallery.folders.get(i).folderPath.equals(file.getParent())) {
                folder = i;
            }
        }
        assertTrue("folder of " + file, folder >= 0);
        tapCell(gallery, gallery.folderGrid, folder);
        assertEquals(folder, gallery.imageAdapter.folderIndex);
        assertEquals(file.getParentFile().getName(), gallery.titleText.getText().toString());
        return folder;
    }

    static void pick(GalleryActivity gallery, File file) {
        ImageFolder folder = gallery.folders.get(gallery.imageAdapter.folderIndex);
        tapCell(gallery, gallery.imageGrid, indexOfPath(folder, file));
    }

    /** Presses on the image of a row, moves to another row's place in small steps and lets go. */
    static void drag(ArrangeActivity arrange, int from, int to) {
        RecyclerView list = arrange.recyclerView;
        layout(arrange);
        View source = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        float x = source.getLeft() + source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        // A little past the target's middle, as a finger overshoots, so the last swap happens.
        float tx = target.getLeft() + target.getWidth() / 2f + Math.signum(target.getLeft() - source.getLeft()) * target.getWidth() * 0.3f;
        float ty = target.getTop() + target.getHeight() / 2f + Math.signum(target.getTop() - source.getTop()) * target.getHeight() * 0.3f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            float mx = x + (tx - x) * i / steps;
            float my = y + (ty - y) * i / steps;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, mx, my, 0));
            AppTestSupport.advance(20);
            layout(arrange);
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, tx, ty, 0));
        AppTestSupport.advance(1000);
        layout(arrange);
    }

    static List<String> paths(List<ImageItem> items) {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : items) {
            paths.add(item.imagePath);
        }
        return paths;
    }

    static byte[] bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static File selectedDir() {
        return new File(AppStorage.rootDirectory, ".SelectedImage");
    }

    /** The colour at the centre of an image file. */
    static int centre(File png) {
        try {
            BufferedImage image = ImageIO.read(png);
            return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static int corner(File png) {
        try {
            return ImageIO.read(png).getRGB(4, 4);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks red, green and blue, presses Next and returns the arrange screen, resumed. */
    static ActivityController<ArrangeActivity> pickThree(GalleryActivity gallery, File red, File green, File blue) {
        openFolderOf(gallery, red);
        pick(gallery, red);
        pick(gallery, green);
        pick(gallery, blue);
        tap(gallery.nextButton);
        AppTestSupport.advance(100);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ArrangeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ArrangeActivity.class, next).setup();
    }

    /** Answers the add-title dialog of the start-title screen. */
    static void answerTitles(boolean yes) {
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        tap(ask.findViewById(yes ? R.id.btnYes : R.id.btnCancel));
        assertFalse(ask.isShowing());
    }

    static File titleFile(Activity activity, String url) {
        return new File(StorageUtils.getStoragePath(activity) + "titles" + url.substring(url.lastIndexOf("/")));
    }

    // ---- the jobs ----

    /** The whole path: three photos, reordered, a downloaded start title, an end title with a sticker. */
    @Test
    public void threePhotosReorderedWithTitlesReachThePreview() throws IOException {
        MyApplication app = MyApplication.instance;

        // Gallery: the photos' folder, three picks, Next copies them to .SelectedImage.
        GalleryActivity gallery = openGallery();
        openFolderOf(gallery, red);
        pick(gallery, red);
        pick(gallery, green);
        pick(gallery, blue);
        assertEquals("(3)", gallery.countText.getText().toString());
        assertEquals(3, gallery.selectedRecycler.getAdapter().getItemCount());
        tap(gallery.nextButton);
        AppTestSupport.advance(100);
        ArrangeActivity arrange = AppTestSupport.followNext(gallery);
        File dir = selectedDir();
        File img0 = new File(dir, "img00.jpg"), img1 = new File(dir, "img01.jpg"), img2 = new File(dir, "img02.jpg");
        assertArrayEquals(bytes(red), bytes(img0));
        assertArrayEquals(bytes(green), bytes(img1));
        assertArrayEquals(bytes(blue), bytes(img2));

        // Arrange: blue dragged to the front reorders the app's own list.
        drag(arrange, 2, 0);
        assertEquals(List.of(img2.getAbsolutePath(), img0.getAbsolutePath(), img1.getAbsolutePath()),
                paths(app.getSelectedImages()));
        tap(arrange.nextButton);
        AddStartTitleActivity start = AppTestSupport.followNext(arrange);

        // Start title: yes to titles (fetches the end titles), then a server title, downloaded.
        answerTitles(true);
        AppTestSupport.idleUntil(() -> MyApplication.endFrameBigList.size() > 1
                && MyApplication.startFrameBigList.size() > 1, 10_000);
        start.titleAdapter.notifyDataSetChanged();
        File startTitle = titleFile(start, MyApplication.startFrameBigList.get(1));
        assertFalse(startTitle.exists());
        tapRow(start, start.findViewById(R.id.rvFrames), 1);
        AppTestSupport.idleUntil(() -> startTitle.exists() && !start.downloadingDialog.isShowing(), 10_000);
        layout(start);
        assertEquals(1, start.selectedTitleIndex);
        assertEquals(400, start.frameWidth);
        File symbols = new File(StorageUtils.getStickerDir(start), "Symbols");
        copyTree(new File("stubs/server/content/stickers/Symbols"), symbols);
        tap(start.nextButton);
        File startPng = new File(AppStorage.appDirectory, "start_title.png");
        assertEquals(centre(startTitle), centre(startPng));
        AddEndTitleActivity end = AppTestSupport.followNext(start);

        // End title: a server title, downloaded, with a sticker in the middle.
        File endTitle = titleFile(end, MyApplication.endFrameBigList.get(1));
        assertFalse(endTitle.exists());
        tapRow(end, end.findViewById(R.id.rvFrames), 1);
        AppTestSupport.idleUntil(() -> endTitle.exists() && !end.downloadDialog.isShowing(), 10_000);
        tap(end.findViewById(R.id.llStickerMain));
        // a tap on a category lists that pack's stickers
        int symbolsRow = 0;
        while (!end.stickerCategories.get(symbolsRow).thumbPath.contains("/Symbols/")) {
            symbolsRow++;
        }
        tapRow(end, end.categoryList, symbolsRow);
        assertFalse(end.stickerPaths.isEmpty());
        assertTrue(end.stickerPaths.get(0).startsWith(symbols.getAbsolutePath()));
        tapRow(end, end.stickerList, 0);
        String stickerPath = end.stickerPaths.get(0);
        assertEquals(1, StickerRegistry.stickers.size());
        assertEquals(1, end.stickerContainer.getChildCount());
        layout(end);
        tap(end.nextButton);
        File endPng = new File(AppStorage.appDirectory, "end_title.png");
        assertEquals(centre(new File(stickerPath)), centre(endPng));
        assertEquals(corner(endTitle), corner(endPng));
        Intent preview = shadowOf(end).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(end.isFinishing());
        assertTrue(start.isFinishing());

        // Five images: the start title, blue, red, green, the end title.
        List<String> five = paths(app.getSelectedImages());
        assertEquals(List.of(new File(dir, "img00.jpg").getAbsolutePath(),
                new File(dir, "img03.jpg").getAbsolutePath(),
                new File(dir, "img01.jpg").getAbsolutePath(),
                new File(dir, "img02.jpg").getAbsolutePath(),
                new File(dir, "img04.jpg").getAbsolutePath()), five);
        assertArrayEquals(bytes(startPng), bytes(new File(five.get(0))));
        assertArrayEquals(bytes(blue), bytes(new File(five.get(1))));
        assertArrayEquals(bytes(red), bytes(new File(five.get(2))));
        assertArrayEquals(bytes(green), bytes(new File(five.get(3))));
        assertArrayEquals(bytes(endPng), bytes(new File(five.get(4))));
        assertEquals(5, dir.listFiles().length);
        assertTrue(app.isTitleAdded);

        PreviewActivity previewActivity = AppTestSupport.start(preview);
        assertEquals(five, paths(previewActivity.selectedImages));
    }

    /** Back from the preview with both titles on takes the titles out and keeps the photos once each, in order. */
    @Test
    public void backFromThePreviewWithTitlesKeepsTheArrangedPhotos() {
        MyApplication app = MyApplication.instance;
        ActivityController<ArrangeActivity> screen = pickThree(openGallery(), red, green, blue);
        ArrangeActivity arrange = screen.get();
        drag(arrange, 2, 0);
        PreviewActivity preview = titlesToPreview(arrange);
        screen.pause().stop();
        assertEquals(5, preview.selectedImages.size());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        screen.restart().resume();

        File dir = selectedDir();
        File img0 = new File(dir, "img00.jpg"), img1 = new File(dir, "img01.jpg"), img2 = new File(dir, "img02.jpg");
        assertEquals(3, dir.listFiles().length);
        assertArrayEquals(bytes(red), bytes(img0));
        assertArrayEquals(bytes(green), bytes(img1));
        assertArrayEquals(bytes(blue), bytes(img2));
        List<String> arranged = List.of(img2.getAbsolutePath(), img0.getAbsolutePath(), img1.getAbsolutePath());
        assertEquals(arranged, paths(app.getSelectedImages()));
        assertEquals(arranged, paths(((ImageArrangeAdapter) arrange.recyclerView.getAdapter()).imageList));
        assertFalse(app.isTitleAdded);

        // Next with titles again: the start title, blue, red, green, the end title.
        List<String> five = paths(titlesToPreview(arrange).selectedImages);
        assertEquals(5, five.size());
        assertArrayEquals(bytes(new File(AppStorage.appDirectory, "start_title.png")), bytes(new File(five.get(0))));
        assertArrayEquals(bytes(blue), bytes(new File(five.get(1))));
        assertArrayEquals(bytes(red), bytes(new File(five.get(2))));
        assertArrayEquals(bytes(green), bytes(new File(five.get(3))));
        assertArrayEquals(bytes(new File(AppStorage.appDirectory, "end_title.png")), bytes(new File(five.get(4))));
    }

    /** Arrange's Next, yes to titles, the default start and end titles, up to the preview. */
    static PreviewActivity titlesToPreview(ArrangeActivity arrange) {
        tap(arrange.nextButton);
        AddStartTitleActivity start = AppTestSupport.followNext(arrange);
        answerTitles(true);
        tap(start.nextButton);
        AddEndTitleActivity end = AppTestSupport.followNext(start);
        tap(end.nextButton);
        return AppTestSupport.followNext(end);
    }

    /** Gallery rules: at least two picks, a pick leaves from the strip, Back drops the selection. */
    @Test
    public void galleryNeedsTwoPicksAndTheStripAndBackRemovePicks() {
        GalleryActivity gallery = openGallery();
        openFolderOf(gallery, red);
        pick(gallery, red);
        tap(gallery.nextButton);
        AppTestSupport.advance(100);
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(View.VISIBLE, gallery.nextButton.getVisibility());

        // Two more, then red leaves through its cancel mark in the strip.
        pick(gallery, green);
        pick(gallery, blue);
        assertEquals("(3)", gallery.countText.getText().toString());
        layout(gallery);
        View first = gallery.selectedRecycler.findViewHolderForAdapterPosition(0).itemView;
        tap(first.findViewById(R.id.imgCancel));
        assertEquals("(2)", gallery.countText.getText().toString());
        assertEquals(List.of(green.getAbsolutePath(), blue.getAbsolutePath()), MyApplication.selectedPaths);

        // Back leaves the gallery and forgets the picks; the next visit starts empty.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertTrue(MyApplication.selectedPaths.isEmpty());
        assertTrue(MyApplication.selectedItems.isEmpty());
        GalleryActivity again = AppTestSupport.start(new Intent(gallery, GalleryActivity.class));
        assertEquals("(0)", again.countText.getText().toString());
        assertEquals(0, again.selectedRecycler.getAdapter().getItemCount());

        // Two picks are enough: exactly those two are copied, in tap order.
        openFolderOf(again, red);
        pick(again, blue);
        pick(again, red);
        tap(again.nextButton);
        AppTestSupport.advance(100);
        AppTestSupport.followNext(again);
        File dir = selectedDir();
        assertEquals(2, dir.listFiles().length);
        assertArrayEquals(bytes(blue), bytes(new File(dir, "img00.jpg")));
        assertArrayEquals(bytes(red), bytes(new File(dir, "img01.jpg")));
        assertEquals(2, MyApplication.instance.getSelectedImages().size());
    }

    /** A rotation hands the new gallery the loader's cursor again: its folders and photos stay listed. */
    @Test
    public void galleryKeepsItsFoldersAcrossARotation() {
        ActivityController<GalleryActivity> screen =
                Robolectric.buildActivity(GalleryActivity.class, openGallery().getIntent()).setup();
        openFolderOf(screen.get(), red);
        screen.recreate();
        AppTestSupport.idleUntil(() -> !screen.get().folders.isEmpty(), 10_000);
        openFolderOf(screen.get(), red);
        assertEquals(3, screen.get().imageGrid.getAdapter().getCount());
    }

    /** Skip on the add-title dialog: straight to the preview with the arranged photos, no titles. */
    @Test
    public void skippingTitlesOpensThePreviewWithThePicks() {
        ArrangeActivity arrange = pickThree(openGallery(), red, green, blue).get();
        drag(arrange, 0, 2);
        List<String> arranged = paths(MyApplication.instance.getSelectedImages());
        File dir = selectedDir();
        assertEquals(List.of(new File(dir, "img01.jpg").getAbsolutePath(),
                new File(dir, "img02.jpg").getAbsolutePath(),
                new File(dir, "img00.jpg").getAbsolutePath()), arranged);
        tap(arrange.nextButton);
        AddStartTitleActivity start = AppTestSupport.followNext(arrange);
        assertTrue(MyApplication.instance.isEditMode);

        answerTitles(false);
        Intent preview = shadowOf(start).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(MyApplication.instance.isEditMode);
        assertFalse(MyApplication.instance.isTitleAdded);
        assertEquals(arranged, paths(MyApplication.instance.getSelectedImages()));
        assertEquals(3, dir.listFiles().length);
    }

    /** A title the server cannot give stays locked and shows no preview; a later tap downloads it. */
    @Test
    public void aFailedTitleDownloadKeepsTheTitleLocked() throws IOException {
        // A copy of the server's content, so one title can go missing and come back.
        File content = Files.createTempDirectory("titles-content").toFile();
        copyTree(new File("stubs/server/content"), content);
        AppTestSupport.serveContent(content);
        try {
            ArrangeActivity arrange = pickThree(openGallery(), red, green, blue).get();
            tap(arrange.nextButton);
            AddStartTitleActivity start = AppTestSupport.followNext(arrange);
            answerTitles(true);
            AppTestSupport.idleUntil(() -> MyApplication.startFrameBigList.size() > 1, 10_000);
            start.titleAdapter.notifyDataSetChanged();
            String url = MyApplication.startFrameBigList.get(1);
            File onServer = new File(content, url.substring(url.indexOf("content/") + "content/".length()));
            File kept = new File(content.getParentFile(), onServer.getName() + ".kept");
            assertTrue(url + " -> " + onServer, onServer.renameTo(kept));
            File title = titleFile(start, url);
            int width = start.frameWidth;

            RecyclerView frames = start.findViewById(R.id.rvFrames);
            tapRow(start, frames, 1);
            AppTestSupport.idleUntil(() -> start.downloadingDialog != null && !start.downloadingDialog.isShowing(), 10_000);
            layout(start);
            // Nothing was downloaded and the preview keeps the bundled title's size. (Robolectric's
            // BitmapFactory.decodeFile leaves an empty file behind when it is asked for a missing
            // path, which a device does not; it is removed here as a device would never have it.)
            assertEquals(0, title.length());
            assertEquals(width, start.frameWidth);
            title.delete();

            // Back on the server: the next tap downloads it and the preview takes its size.
            assertTrue(kept.renameTo(onServer));
            tapRow(start, frames, 1);
            AppTestSupport.idleUntil(() -> title.exists() && !start.downloadingDialog.isShowing(), 10_000);
            layout(start);
            Bitmap downloaded = BitmapFactory.decodeFile(title.getAbsolutePath());
            assertEquals(downloaded.getWidth(), start.frameWidth);
            // Its download mark goes once the thumbnail is shown again.
            AppTestSupport.idleUntil(() -> {
                layout(start);
                AddStartTitleActivity.TitleAdapter.TitleViewHolder row =
                        (AddStartTitleActivity.TitleAdapter.TitleViewHolder) frames.findViewHolderForAdapterPosition(1);
                return row != null && row.downloadImage.getVisibility() == View.GONE;
            }, 10_000);
        } finally {
            AppTestSupport.serveShippedContent();
        }
    }

    /** A title download the network drops midway can be tapped again, on both title screens. */
    @Test
    public void titleDownloadsDroppedMidwayCanBeTappedAgain() throws IOException {
        ArrangeActivity arrange = pickThree(openGallery(), red, green, blue).get();
        tap(arrange.nextButton);
        AddStartTitleActivity start = AppTestSupport.followNext(arrange);
        answerTitles(true);
        AppTestSupport.idleUntil(() -> MyApplication.endFrameBigList.size() > 1
                && MyApplication.startFrameBigList.size() > 1, 10_000);
        start.titleAdapter.notifyDataSetChanged();
        RecyclerView startFrames = start.findViewById(R.id.rvFrames);
        File startTitle = titleFile(start, MyApplication.startFrameBigList.get(1));
        dropMidway(MyApplication.startFrameBigList, () -> tapRow(start, startFrames, 1),
                () -> !start.downloadingDialog.isShowing(), startTitle);
        tapRow(start, startFrames, 1);
        AppTestSupport.idleUntil(() -> !start.downloadingDialog.isShowing(), 10_000);
        layout(start);
        assertEquals(BitmapFactory.decodeFile(startTitle.getAbsolutePath()).getWidth(), start.frameWidth);

        // The end screen opens even when its free title's file is not in the titles folder.
        assertTrue(new File(MyApplication.endFrameBigList.get(0)).delete());
        tap(start.nextButton);
        AddEndTitleActivity end = AppTestSupport.followNext(start);
        RecyclerView endFrames = end.findViewById(R.id.rvFrames);
        layout(end);
        File endTitle = titleFile(end, MyApplication.endFrameBigList.get(1));
        dropMidway(MyApplication.endFrameBigList, () -> tapRow(end, endFrames, 1),
                () -> !end.downloadDialog.isShowing(), endTitle);
        tapRow(end, endFrames, 1);
        AppTestSupport.idleUntil(() -> !end.downloadDialog.isShowing(), 10_000);
        layout(end);
        assertEquals(BitmapFactory.decodeFile(endTitle.getAbsolutePath()).getWidth(), end.frameWidth);
    }

    /**
     * Taps with row 1's title served by a host that sends a PNG's first bytes and hangs up, until the
     * download is over; no byte of it may stay in the title's file. (Robolectric's decodeFile leaves
     * an empty file for a missing path, which a device does not; it goes here.)
     */
    static void dropMidway(List<String> urls, Runnable tap, BooleanSupplier over, File title) throws IOException {
        String url = urls.get(1);
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                        while (!request.readLine().isEmpty()) {
                            // the request's head
                        }
                        client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + "8\r\n\u0089PNG\r\n\u001a\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    } catch (IOException closed) {
                        return;
                    }
                }
            }).start();
            urls.set(1, "http://127.0.0.1:" + server.getLocalPort() + "/" + title.getName());
            tap.run();
            AppTestSupport.idleUntil(over, 10_000);
        } finally {
            urls.set(1, url);
        }
        assertEquals(0, title.length());
        title.delete();
    }

    static void copyTree(File from, File to) throws IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyTree(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }
}
