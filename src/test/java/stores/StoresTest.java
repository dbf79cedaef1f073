/*
 * Drives the theme and sticker stores under Robolectric against a local HTTP server that serves
 * stubs/server/content, the same folder the unpacked files are compared with. Each test starts the
 * server in setUp and opens either the single-photo editor or a store activity directly. It waits
 * with AppTestSupport.idleUntil for background loads, taps rows through tap, and checks the result
 * intent, the files written under StorageUtils' folders and, where the editor receives the result,
 * its selection. Other tests pre-create installed folders, point the base URL or an item's
 * download URL at a missing path, or swap in a loaded rewarded ad and replay its callbacks in
 * order.
 */
package stores;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;
import com.priratia.animationeffect.videomaker.Activity.StickerStoreActivity;
import com.priratia.animationeffect.videomaker.Activity.StoreActivity;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.effects.StickerStoreAdapter;

import model.EffectItem;
import model.StickerCategory;
import model.StickerItem;
import support.AppTestSupport;
import utils.StorageUtils;

/**
 * The theme and sticker stores, opened from the single-photo editor as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * The path is relative to the working directory. The served files and the expected unpacked
     * files both come from this folder.
     */
    private static final File CONTENT = new File("stubs/server/content");

    /**
     * Robolectric's application context, used to find the storage folders and to build intents
     * that open a store directly.
     */
    private Context context;

    /**
     * Runs before every test, so each test has the server running on the port in
     * MyApplication.baseUrl.
     */
    @Before
    public void setUp() throws InterruptedException {
        // Another test run on this machine may hold the port for a while: wait for it to free.
        long deadline = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                AppTestSupport.startServer();
                break;
            } catch (UncheckedIOException e) {
                // Only UncheckedIOException is retried, every 200 ms. Past the five-minute
                // deadline the last exception is rethrown as is.
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        context = ApplicationProvider.getApplicationContext();
    }

    @Test
    public void themeFromTheStoreIsDownloadedUnpackedListedAndSelected() throws IOException {
        SelectEffectActivity editor = openEditor();
        // Opens the overlay panel, then its more button, which asks the theme store for a result.
        editor.overlayButton.performClick();
        editor.moreEffectButton.performClick();
        // The store was started for a result with request code 100. The sticker store uses 444.
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        // Builds the store from the intent's component, so it runs with the exact intent the
        // editor sent.
        StoreActivity store = AppTestSupport.start(asked.intent);

        // themeAdapter stays null until the list has loaded, so this waits for the network
        // request.
        AppTestSupport.idleUntil(() -> store.themeAdapter != null, 10000);
        // themeNames leaves out ad rows, so only real themes are compared, in list order.
        assertEquals(Arrays.asList("Ocean", "Sunset"), themeNames(store.themeAdapter.items));
        assertEquals(View.GONE, store.noDataLayout.getVisibility());

        // The index among non-ad rows is used as the adapter position. That holds only while no ad
        // row comes before the tapped one.
        tap(store, store.recyclerView, themeNames(store.themeAdapter.items).indexOf("Ocean"), R.id.themeName);
        // The store finishes itself once the theme is downloaded and unpacked, so isFinishing
        // marks the end of the whole download.
        AppTestSupport.idleUntil(store::isFinishing, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        assertEquals("Ocean", result.getStringExtra("result"));
        assertEquals("Download Effect...(100%)", store.themeAdapter.progressText.getText().toString());
        // The loading animation in the download dialog must have loaded a composition 30 frames
        // long, within 0.05.
        LottieAnimationView loading = store.themeAdapter.downloadDialog.findViewById(R.id.iv_Loading);
        AppTestSupport.idleUntil(() -> loading.getComposition() != null, 10000);
        assertEquals(30f, loading.getComposition().getDurationFrames(), 0.05f);
        File theme = new File(StorageUtils.getThemeDir(context), "Ocean");
        // The unpacked theme folder must hold the same files as the served folder, byte for byte.
        assertSameFiles(new File(CONTENT, "themes/Ocean"), theme);
        // The zip was saved at the storage path plus the theme name, and it must be deleted after
        // unpacking.
        assertFalse("the downloaded zip is removed", new File(StorageUtils.getStoragePath(context) + "Ocean").exists());

        // Hands the store's result back to the editor with the original request intent, as Android
        // does when the store returns.
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals("Ocean", editor.themes.get(editor.selectedThemeIndex).name);
        // The editor must load the new theme's frames d1 to d3 from the unpacked folder, in that
        // order.
        assertEquals(Arrays.asList(theme + "/d1.png", theme + "/d2.png", theme + "/d3.png"), editor.framePaths);
    }

    @Test
    public void stickerPackFromTheStoreIsUnpackedIntoItsOwnFolderListedAndSelected() throws IOException {
        SelectEffectActivity editor = openEditor();
        editor.stickerButton.performClick();
        editor.stickerMoreButton.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        // 444 is the request code the editor uses for the sticker store.
        assertEquals(444, asked.requestCode);
        StickerStoreActivity store = AppTestSupport.start(asked.intent);

        AppTestSupport.idleUntil(() -> store.stickerAdapter != null, 10000);
        assertEquals(Arrays.asList("Shapes", "Symbols"), stickerNames(store.stickerAdapter.items));

        tap(store, store.recyclerView, stickerNames(store.stickerAdapter.items).indexOf("Shapes"), R.id.stickerName);
        AppTestSupport.idleUntil(store::isFinishing, 20000);

        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        assertEquals("Shapes", result.getStringExtra("result"));
        assertEquals("Downloading Pack...(100%)", store.stickerAdapter.progressText.getText().toString());
        File pack = new File(StorageUtils.getStickerDir(context), "Shapes");
        // The pack must be unpacked into a directory named after it.
        assertTrue("the pack is a folder, not a copied zip", pack.isDirectory());
        assertSameFiles(new File(CONTENT, "stickers/Shapes"), pack);

        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, result);
        // Collects the thumbnail path of every selected category. Exactly one must be selected,
        // the new pack.
        List<String> selected = new ArrayList<>();
        for (StickerCategory category : editor.stickerCategories) {
            if (category.selected) {
                selected.add(category.thumbPath);
            }
        }
        assertEquals(Arrays.asList(pack + "/thumb.png"), selected);
        assertEquals("Shapes", editor.selectedCategory);
        List<String> stickers = new ArrayList<>(editor.stickerPaths);
        // Sorts a copy by natural order, so the check does not depend on the order the editor
        // lists the files in.
        stickers.sort(null);
        assertEquals(Arrays.asList(pack + "/circle.png", pack + "/square.png", pack + "/triangle.png"), stickers);
    }

    @Test
    public void installedThemesAreLeftOutAndAnEmptyListShowsNoData() {
        // A Sunset folder already in the theme directory counts as installed, so the store lists
        // only Ocean.
        new File(StorageUtils.getThemeDir(context), "Sunset").mkdirs();
        StoreActivity store = AppTestSupport.start(new Intent(context, StoreActivity.class));
        AppTestSupport.idleUntil(() -> store.themeAdapter != null, 10000);
        assertEquals(Arrays.asList("Ocean"), themeNames(store.themeAdapter.items));

        // With both themes installed the list is empty. The no-data layout shows, the grid hides
        // and no adapter is created.
        new File(StorageUtils.getThemeDir(context), "Ocean").mkdirs();
        StoreActivity again = AppTestSupport.start(new Intent(context, StoreActivity.class));
        AppTestSupport.idleUntil(() -> again.noDataLayout.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, again.recyclerView.getVisibility());
        assertEquals(null, again.themeAdapter);
    }

    @Test
    public void installedStickerPacksAreLeftOutAndAnEmptyListShowsNoData() {
        // With both served packs present on disk, the sticker store has nothing left to list.
        new File(StorageUtils.getStickerDir(context), "Shapes").mkdirs();
        new File(StorageUtils.getStickerDir(context), "Symbols").mkdirs();
        StickerStoreActivity store = AppTestSupport.start(new Intent(context, StickerStoreActivity.class));
        AppTestSupport.idleUntil(() -> store.noDataLayout.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, store.recyclerView.getVisibility());
        assertEquals(null, store.stickerAdapter);
    }

    @Test
    public void aFailedListShowsNoDataInBothStores() {
        // baseUrl is a static field shared across tests. It is restored in finally so later tests
        // reach the server even if an assertion here fails.
        String baseUrl = MyApplication.baseUrl;
        // List requests now go to paths the server does not hold, so both stores fail to load.
        MyApplication.baseUrl = baseUrl + "missing/";
        try {
            StoreActivity themes = AppTestSupport.start(new Intent(context, StoreActivity.class));
            StickerStoreActivity stickers = AppTestSupport.start(new Intent(context, StickerStoreActivity.class));
            AppTestSupport.idleUntil(() -> themes.noDataLayout.getVisibility() == View.VISIBLE
                    && stickers.noDataLayout.getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.GONE, themes.recyclerView.getVisibility());
            assertEquals(View.GONE, stickers.recyclerView.getVisibility());
            // The loading dialog must also be closed after the failed load.
            assertFalse(themes.loadingDialog.isShowing());
        } finally {
            MyApplication.baseUrl = baseUrl;
        }
    }

    @Test
    public void aThemeDownloadThatCannotConnectClosesItsDialogAndTheThemeCanBeTappedAgain() {
        StoreActivity store = AppTestSupport.start(new Intent(context, StoreActivity.class));
        AppTestSupport.idleUntil(() -> store.themeAdapter != null, 10000);
        // Changes the item's downloadUrl in place so the first tap fetches a missing file.
        int ocean = themeNames(store.themeAdapter.items).indexOf("Ocean");
        EffectItem item = store.themeAdapter.items.get(ocean);
        String url = item.downloadUrl;
        item.downloadUrl = url + ".missing";
        tap(store, store.recyclerView, ocean, R.id.themeName);
        // Waits for the download dialog to close. The store must stay open, since nothing was
        // installed.
        AppTestSupport.idleUntil(() -> !store.themeAdapter.downloadDialog.isShowing(), 10000);
        assertFalse(store.isFinishing());

        // Restores the URL and taps again, so a failed download must leave the row tappable.
        item.downloadUrl = url;
        tap(store, store.recyclerView, ocean, R.id.themeName);
        AppTestSupport.idleUntil(store::isFinishing, 20000);
        assertEquals("Ocean", shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aStickerDownloadThatCannotConnectClosesItsDialogAndAPackListedWithNoSizeDownloadsWhole() throws IOException {
        StickerStoreActivity store = AppTestSupport.start(new Intent(context, StickerStoreActivity.class));
        AppTestSupport.idleUntil(() -> store.stickerAdapter != null, 10000);
        int shapes = stickerNames(store.stickerAdapter.items).indexOf("Shapes");
        StickerItem item = store.stickerAdapter.items.get(shapes);
        String url = item.downloadUrl;
        // Same failing first download as for themes, using the sticker row.
        item.downloadUrl = url + ".missing";
        tap(store, store.recyclerView, shapes, R.id.stickerName);
        AppTestSupport.idleUntil(() -> !store.stickerAdapter.downloadDialog.isShowing(), 10000);
        assertFalse(store.isFinishing());

        item.downloadUrl = url;
        // A fileSize of 0 lists the pack with no size, and the second download must still bring
        // every file whole.
        item.fileSize = 0;
        tap(store, store.recyclerView, shapes, R.id.stickerName);
        AppTestSupport.idleUntil(store::isFinishing, 20000);
        assertEquals("Shapes", shadowOf(store).getResultIntent().getStringExtra("result"));
        assertSameFiles(new File(CONTENT, "stickers/Shapes"), new File(StorageUtils.getStickerDir(context), "Shapes"));
    }

    @Test
    public void aStickerDownloadsAfterItsAdIsWatchedWhenTheAdEndsBeforeItsReward() {
        StickerStoreActivity store = AppTestSupport.start(new Intent(context, StickerStoreActivity.class));
        AppTestSupport.idleUntil(() -> store.stickerAdapter != null, 10000);
        StickerStoreAdapter adapter = store.stickerAdapter;
        List<String> shown = new ArrayList<>();
        // Replaces the adapter's ad with one that reports loaded and records show, then sends the
        // loaded callback by hand.
        adapter.rewardedVideoAd = loadedAd(shown);
        adapter.onRewardedVideoAdLoaded();
        tap(store, store.recyclerView, stickerNames(adapter.items).indexOf("Shapes"), R.id.stickerName);
        // Tapping a pack opens a dialog, and its watch button must call show on the ad.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_watch).performClick();
        assertEquals(Arrays.asList("shown"), shown);

        // The ad's own callbacks, in the order a fully watched ad sends them when its reward
        // comes after it closes.
        adapter.onRewardedVideoAdOpened();
        adapter.onRewardedVideoStarted();
        adapter.onRewardedVideoCompleted();
        adapter.onRewardedVideoAdClosed();
        // No reward callback is sent in this sequence, yet the store must still finish with Shapes
        // as its result.
        AppTestSupport.idleUntil(store::isFinishing, 20000);
        assertEquals("Shapes", shadowOf(store).getResultIntent().getStringExtra("result"));
    }

    /** A rewarded ad that has loaded, as the ad service hands one over; show() is noted. */
    private static RewardedVideoAd loadedAd(List<String> shown) {
        // isLoaded always answers true and show records the call. setRewardedVideoAdListener and
        // loadAd do nothing, so no request leaves the test.
        return new RewardedVideoAd() {
            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            }

            @Override
            public void loadAd(String adUnitId, AdRequest adRequest) {
            }

            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown.add("shown");
            }
        };
    }

    /** The single-photo editor with a cropped photo, as the crop step opens it. */
    private SelectEffectActivity openEditor() {
        // A one-frame 64×64 orange PNG in the cache folder serves as the cropped photo.
        File photo = AppTestSupport.ffmpeg(new File(context.getCacheDir(), "store_test_photo.png"),
                "-f", "lavfi", "-i", "color=c=orange:s=64x64", "-frames:v", "1");
        Intent intent = new Intent(context, SelectEffectActivity.class).putExtra("processedImagePath", photo.getAbsolutePath());
        // setup takes the editor through create, start and resume.
        SelectEffectActivity editor = Robolectric.buildActivity(SelectEffectActivity.class, intent).setup().get();
        // The condition is always true, so this idles the main looper once to run work posted
        // during setup.
        AppTestSupport.idleUntil(() -> true, 1000);
        return editor;
    }

    /**
     * Lays the screen out and taps the grid cell at the position (the stand-in's short lists have
     * their one ad row last, so a pack's place in the list is its cell).
     */
    private static void tap(Activity activity, RecyclerView list, int position, int nameId) {
        // A position of -1 means indexOf did not find the name among the rows.
        assertTrue(position >= 0);
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at 480×800 so the RecyclerView binds its rows. Without
        // a layout, findViewHolderForAdapterPosition finds no holder.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView name = holder.itemView.findViewById(nameId);
        // The row must show a name, so the tap lands on a bound pack row.
        assertTrue(name.getText().length() > 0);
        holder.itemView.performClick();
    }

    /**
     * Returns the names of rows whose type is not "ad", in list order. Calling equals on the
     * constant also handles a null type.
     */
    private static List<String> themeNames(List<EffectItem> items) {
        List<String> names = new ArrayList<>();
        for (EffectItem item : items) {
            if (!"ad".equals(item.type)) {
                names.add(item.name);
            }
        }
        return names;
    }

    /**
     * Does the same as themeNames for sticker rows.
     */
    private static List<String> stickerNames(List<StickerItem> items) {
        List<String> names = new ArrayList<>();
        for (StickerItem item : items) {
            if (!"ad".equals(item.type)) {
                names.add(item.name);
            }
        }
        return names;
    }

    /** The folder holds exactly the files of the served folder, byte for byte. */
    private static void assertSameFiles(File served, File unpacked) throws IOException {
        // list gives no set order, so both arrays are sorted before they are compared.
        String[] expected = served.list();
        String[] actual = unpacked.list();
        // list returns null when the unpacked path is missing or is not a directory.
        assertTrue(unpacked + " is missing", actual != null);
        Arrays.sort(expected);
        Arrays.sort(actual);
        assertArrayEquals(expected, actual);
        for (String name : expected) {
            // Compares each file's bytes and uses the file name as the failure message.
            assertArrayEquals(name, Files.readAllBytes(new File(served, name).toPath()),
                    Files.readAllBytes(new File(unpacked, name).toPath()));
        }
    }
}
