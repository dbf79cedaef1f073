package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import model.ImageFolder;
import model.ImageItem;
import support.AppTestSupport;
import utils.AppStorage;
import utils.StickerRegistry;
import utils.StorageUtils;

/**
 * Many photos, part 1 (issue 5): the multiple-photos tile -> GalleryActivity (pick) ->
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
        startServer();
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

    /** Starts the server stand-in, waiting while another test run holds its port. */
    static void startServer() {
        long deadline = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                AppTestSupport.startServer();
                return;
            } catch (java.io.UncheckedIOException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new AssertionError(interrupted);
                }
            }
        }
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
        float tx = target.getLeft() + target.getWidth() / 2f;
        float ty = target.getTop() + target.getHeight() / 2f;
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
        return new File(AppStorage.selectedImageDirectory, ".SelectedImage");
    }

    // ---- the job ----

    @Test
    public void threePhotosReorderedWithTitlesReachThePreview() throws IOException {
        MyApplication app = MyApplication.instance;

        // Gallery: the photos' folder, three picks, Next.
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

        // Arrange: blue dragged to the front.
        drag(arrange, 2, 0);
        List<String> order = paths(app.getSelectedImages());
        assertEquals(List.of(img2.getAbsolutePath(), img0.getAbsolutePath(), img1.getAbsolutePath()), order);
        tap(arrange.nextButton);
        AddStartTitleActivity start = AppTestSupport.followNext(arrange);

        // Start title: "yes" to titles, then a title of the server, downloaded.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        tap(ask.findViewById(R.id.btnYes));
        assertFalse(ask.isShowing());
        AppTestSupport.idleUntil(() -> MyApplication.endFrameBigList.size() > 1
                && MyApplication.startFrameBigList.size() > 1, 10_000);
        start.titleAdapter.notifyDataSetChanged();
        RecyclerView frames = start.findViewById(R.id.rvFrames);
        String url = MyApplication.startFrameBigList.get(1);
        File title = new File(StorageUtils.getStoragePath(start) + "titles" + url.substring(url.lastIndexOf("/")));
        assertFalse(title.exists());
        tapRow(start, frames, 1);
        AppTestSupport.idleUntil(() -> title.exists() && !start.downloadingDialog.isShowing(), 10_000);
        assertEquals(1, start.selected);
        Bitmap downloaded = BitmapFactory.decodeFile(title.getAbsolutePath());
        assertEquals(downloaded.getWidth(), start.Output_width);
        assertEquals(downloaded.getHeight(), start.Output_height);
        layout(start);
        tap(start.next);
        File startPng = new File(AppStorage.appDirectory, "start_title.png");
        assertTrue(startPng.exists());
        AddEndTitleActivity end = AppTestSupport.followNext(start);

        // End title: the bundled title with a sticker on it.
        tap(end.findViewById(R.id.llStickerMain));
        layout(end);
        assertTrue(end.stickerPaths.size() > 0);
        tapRow(end, end.stickerList, 0);
        assertEquals(1, StickerRegistry.stickers.size());
        assertEquals(1, end.stickerContainer.getChildCount());
        layout(end);
        tap(end.nextButton);
        File endPng = new File(AppStorage.appDirectory, "end_title.png");
        assertTrue(endPng.exists());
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
        assertTrue(app.isTitleAdded);

        PreviewActivity previewActivity = AppTestSupport.start(preview);
        assertEquals(five, paths(previewActivity.selectedFrames));
    }
}
