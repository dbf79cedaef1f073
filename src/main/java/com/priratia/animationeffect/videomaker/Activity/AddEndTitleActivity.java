/*
 * Lets the user pick an end title frame, place image and text stickers over it, and then flatten
 * the result into end_title.png. On Next, the start and end title images are added around the
 * chosen image sequence and the app moves on to PreviewActivity. Any title after row 0 whose file
 * is not yet in the storage "titles/" folder is either gated behind a rewarded video ad or fetched
 * directly by DownloadTitleTask. When the download finishes, TitleAdapter rebinds, and the
 * selected row decodes the file into framePreview and resets the output size. The reward flags and
 * pendingTitleIndex are shared by the row tap, onWatchAdClicked and the ad callbacks, which
 * together decide when that download starts.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;

import app.action.PreviewNavigateTask;
import app.action.AddEndImageStickerTask;
import app.action.AddEndImageLoadListener;
import action.EndTitleTabClickListener;

import app.effects.StickerAdapter;

import model.ImageItem;
import model.StickerCategory;

import sticker.StickerTag;
import sticker.StickerEntry;

import utils.AppStorage;
import utils.FileUtils;
import utils.StorageUtils;
import utils.LoadingDialog;
import utils.StickerRegistry;

import ads.nativead.NativeAdHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Implements the rewarded video listener so that the ad callbacks below can start the pending
 * title download by reading and resetting the shared flags.
 */
public class AddEndTitleActivity extends AppCompatActivity implements RewardedVideoAdListener {
    public TitleAdapter titleAdapter;
    public RecyclerView stickerList;
    public StickerAdapter stickerAdapter;
    public RecyclerView categoryList;
    public ImageView stickerMoreButton;
    public RelativeLayout scaleLayout;
    public LoadingDialog loadingDialog;
    public ClgSingleFingerView imageSticker;
    public ClgSingleFingerView textSticker;
    public FrameLayout stickerContainer;
    public ImageView framePreview, nextButton;
    /**
     * Target pixel size used by saveEndTitleImage. It starts as the size of img_start_frame_big
     * and is replaced by the decoded bitmap's size each time a downloaded title is shown.
     */
    public int frameHeight;
    public int frameWidth;
    /**
     * Row drawn with the selection overlay. A tap sets it even when the tap only starts a
     * download, so the later rebind after that download previews the new file.
     */
    public int selectedTitleIndex = 0;
    public ProgressBar progressBar;
    public MyApplication app;
    /**
     * Held by reference by StickerAdapter, so loadStickers refills this same list and callers then
     * notify the adapter instead of creating a new one.
     */
    public ArrayList<String> stickerPaths = new ArrayList<>();
    public ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    /**
     * Static, so it keeps the folder name last passed to loadStickers across instances of this
     * activity.
     */
    public static String currentStickerCategory;
    public CategoryAdapter categoryAdapter;
    public LinearLayout stickerPanel;
    /**
     * Sticker taps counted since the last interstitial attempt. It is compared with
     * MyApplication.adInterval in the sticker listener.
     */
    public int stickerClickCount = 0;
    public LayoutInflater inflater;
    // Ad related fields
    public RewardedVideoAd rewardedVideoAd;
    /**
     * rewardEarned gates the download in onRewardedVideoAdClosed(). showAdWhenLoaded marks a watch click
     * made while no ad was ready, so that onRewardedVideoAdLoaded() then dismisses the loading
     * dialog and calls show() on the rewardedVideoAd. downloadAfterAd makes onRewardedVideoAdFailedToLoad
     * start the download itself. adSkipped is set only by onRewardedVideoAdFailedToLoad and
     * lets the next watch click download without waiting.
     */
    public boolean rewardEarned = false;
    public boolean showAdWhenLoaded = false;
    public boolean downloadAfterAd = false;
    public boolean adSkipped = false;
    /**
     * Index into MyApplication.endFrameBigList of the locked title that a watch click or an ad callback
     * will download.
     */
    public int pendingTitleIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_start_end_title);
        inflater= LayoutInflater.from(this);

        NativeAdHelper.showInterstitialAd(AddEndTitleActivity.this,false);
        NativeAdHelper.loadBannerAd(this,findViewById(R.id.adView));

        // Initialize rewarded ad
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, new AdRequest.Builder().build());

        // Shown by onWatchAdClicked while no ad is ready. It is dismissed by
        // onRewardedVideoAdLoaded or by DownloadTitleTask.onPreExecute.
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);

        app = MyApplication.instance;
        // Set true on entry. It is set false on Next and on every activity result, whatever the
        // result code.
        app.isEditMode = true;

        RecyclerView rvFrames = findViewById(R.id.rvFrames);
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(view -> finish());

        scaleLayout = findViewById(R.id.scaleRelLayout);
        stickerList = findViewById(R.id.rvselect_strickers);
        // Sticker thumbnails are laid out five per row.
        stickerList.setLayoutManager(new GridLayoutManager(this, 5));
        stickerContainer = findViewById(R.id.llContainer);
        stickerPanel = findViewById(R.id.stickerLayout);
        // Only the titles list is visible at first. The sticker grid and its panel appear when the
        // sticker tab is tapped.
        stickerList.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);

        rvFrames.setLayoutManager(new LinearLayoutManager(AddEndTitleActivity.this, RecyclerView.HORIZONTAL, false));

        LinearLayout llFrameTitle = findViewById(R.id.llFrameTitle);
        LinearLayout llTextSticker = findViewById(R.id.llTextSticker);
        LinearLayout llSticker = findViewById(R.id.llSticker);
        LinearLayout llStickerMain = findViewById(R.id.llStickerMain);
        LinearLayout llTextStickerMain = findViewById(R.id.llTextStickerMain);
        LinearLayout llTitles = findViewById(R.id.llTitles);

        framePreview = findViewById(R.id.imgFramePreview);

        // The default output size comes from the bundled start frame. The cast needs that resource
        // to be a bitmap drawable.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
        frameHeight = drawable.getBitmap().getHeight();
        frameWidth = drawable.getBitmap().getWidth();

        titleAdapter = new TitleAdapter();
        rvFrames.setAdapter(titleAdapter);

        nextButton = findViewById(R.id.imgNext);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Select End Title");

        ImageView imgTextSticker = findViewById(R.id.imgTextSticker);
        ImageView imgSticker = findViewById(R.id.imgSticker);
        ImageView imgFrame = findViewById(R.id.imgFrame);

        // Next hides the button behind the progress bar until onResume restores it, so a second
        // tap cannot start another save meanwhile.
        nextButton.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);

            // Handles are hidden before the layout is drawn into a bitmap, so that stickers are
            // captured without them. Only the most recently added image sticker and text sticker
            // are hidden here.
            if (imageSticker != null) imageSticker.hideControls();
            if (textSticker != null) textSticker.hideControls();

            saveEndTitleImage(scaleLayout);
            app.isEditMode = false;

            // If an interstitial is shown, PreviewNavigateTask, set as its ad listener, takes over
            // navigation. Otherwise the app goes to the preview at once, also finishing the start
            // title screen through its static instance.
            boolean isCompleteAdAvailable = NativeAdHelper.showInterstitialAd(this,true);
            if (isCompleteAdAvailable) {
                MyApplication.interstitialAd.setAdListener(new PreviewNavigateTask(AddEndTitleActivity.this));
            }else{
                startActivity(new Intent(AddEndTitleActivity.this,PreviewActivity.class));
                AddStartTitleActivity.instance.finish();
                finish();
            }
        });

        // The titles tab restyling is delegated to EndTitleTabClickListener, which is given every
        // view it needs to change.
        llTitles.setOnClickListener(new EndTitleTabClickListener(this,rvFrames,imgFrame,imgSticker,imgTextSticker,llFrameTitle,llSticker,llTextSticker));

        // The text tab opens TextnewActivity under request 5555. The rendered text comes back
        // through onActivityResult as a new sticker. The chosen tab's icon is tinted white and the
        // other icons share the second tint.
        llTextStickerMain.setOnClickListener(view -> {
            startActivityForResult(new Intent(AddEndTitleActivity.this, TextnewActivity.class), 5555);
            imgTextSticker.setColorFilter(Color.parseColor("#ffffff"));
            imgSticker.setColorFilter(Color.parseColor("#37B34F"));
            imgFrame.setColorFilter(Color.parseColor("#37B34F"));
            llTextSticker.getBackground().setColorFilter(Color.parseColor("#37B34F"), PorterDuff.Mode.SRC_ATOP);
            llSticker.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
            llFrameTitle.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
            NativeAdHelper.animateViewPop(llTextStickerMain);

            rvFrames.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            stickerList.setVisibility(View.GONE);
        });

        // Each tap on the sticker tab creates a new StickerAdapter over the shared stickerPaths
        // and sets a new tap listener on it. The tap counter is a field, so it persists across
        // these adapters.
        llStickerMain.setOnClickListener(view -> {
            rvFrames.setVisibility(View.GONE);
            imgSticker.setColorFilter(Color.parseColor("#ffffff"));
            imgTextSticker.setColorFilter(Color.parseColor("#37B34F"));
            imgFrame.setColorFilter(Color.parseColor("#37B34F"));
            llSticker.getBackground().setColorFilter(Color.parseColor("#37B34F"), PorterDuff.Mode.SRC_ATOP);
            llTextSticker.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
            llFrameTitle.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
            NativeAdHelper.animateViewPop(llStickerMain);
            stickerList.setVisibility(View.VISIBLE);
            stickerPanel.setVisibility(View.VISIBLE);

            stickerAdapter = new StickerAdapter(stickerPaths, this);
            stickerList.setAdapter(stickerAdapter);

            // The counter starts at 0 and is compared before it is incremented. With adInterval 3,
            // taps one to three raise it to 3, and tap four hits the check, resets it and tries an
            // interstitial; the next attempt is on tap eight.
            stickerAdapter.listener = (view1, path) -> {
                // Every adInterval-th sticker tap goes through an interstitial ad first
                if (stickerClickCount == MyApplication.adInterval) {
                    stickerClickCount = 0;

                    boolean isCompleteAdAvailable = NativeAdHelper.showInterstitialAd(this,true);

                    if (isCompleteAdAvailable) {
                        // Once the interstitial is shown, AddEndImageStickerTask, set as the ad
                        // listener, is given the sticker path to add.
                        MyApplication.interstitialAd.setAdListener(new AddEndImageStickerTask(AddEndTitleActivity.this, path));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());

                        // Inflating with stickerContainer as root attaches the new view and
                        // returns the container, so the new sticker is its last child.
                        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
                        imageSticker = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                        // The tag and registry index use the registry size before the add, so each
                        // sticker's index equals its position. selectedIndex then points at the
                        // new one.
                        imageSticker.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                        StickerRegistry.stickers.add(new StickerEntry(imageSticker, StickerRegistry.stickers.size()));
                        StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        imageSticker.setDrawable(bitmapDrawable);
                        imageSticker.refresh();

                        // Every registered sticker has its handles hidden, the new one included.
                        for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                            StickerRegistry.stickers.get(i).view.hideControls();
                        }
                    }
                } else {
                    stickerClickCount++;

                    Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());

                    // This is the same add sequence as the branch above, run on each tap that does
                    // not reach the ad interval.
                    FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
                    imageSticker = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                    imageSticker.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                    StickerRegistry.stickers.add(new StickerEntry(imageSticker, StickerRegistry.stickers.size()));
                    StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    imageSticker.setDrawable(bitmapDrawable);
                    imageSticker.refresh();

                    for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                        StickerRegistry.stickers.get(i).view.hideControls();
                    }
                }
            };
        });

        // The bundled "stiker.zip" is unzipped only when its folder is missing. After that, each
        // start reads the files already on disk.
        File file = new File(StorageUtils.getStickerDir(this) + "/stiker");
        if (!file.exists()) {
            try {
                FileUtils.unzip(getAssets().open("stiker.zip"), StorageUtils.getStickerDir(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Categories are listed before the default "stiker" stickers are loaded. The first listed
        // category is marked selected, and get(0) needs at least one folder to exist.
        loadStickerCategories();
        loadStickers("stiker");
        stickerCategories.get(0).selected = true;
        stickerMoreButton = findViewById(R.id.stickerMore);
        categoryList = findViewById(R.id.rvcat_strickers);
        categoryList.setLayoutManager(new LinearLayoutManager(AddEndTitleActivity.this, RecyclerView.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        // The sticker store opens only with a network connection. It returns under request 444
        // with a category name in the "result" extra.
        stickerMoreButton.setOnClickListener(view -> {
            if (NativeAdHelper.isNetworkAvailable(this)) {
                startActivityForResult(new Intent(AddEndTitleActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Each entry in the sticker directory becomes one unselected category whose thumbnail is its
     * thumb.png. Entries are not filtered to folders, and the previous list is cleared first.
     */
    public final void loadStickerCategories() {
        stickerCategories.clear();
        File file = new File(StorageUtils.getStickerDir(this));
        for (File entry : file.listFiles()) {
            stickerCategories.add(new StickerCategory(entry.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", entry.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Only RESULT_OK results are acted on. isEditMode is cleared for every result, including
     * cancelled ones.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        app.isEditMode = false;

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 444:
                    loadStickerCategories();
                    String category = intent.getStringExtra("result");
                    // The match uses contains, not equality. Each matching category clears all the
                    // others and selects itself, so the last match stays selected and its stickers
                    // are loaded.
                    for (int i = 0; i < stickerCategories.size(); i++) {
                        if (stickerCategories.get(i).thumbPath.contains(category)) {
                            for (int j = 0; j < stickerCategories.size(); j++) {
                                stickerCategories.get(j).selected=false;
                            }
                            stickerCategories.get(i).selected=true;
                            loadStickers(category);
                            stickerAdapter.notifyDataSetChanged();
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 5555:
                    // A text sticker is added just like an image sticker, but its image is the
                    // static screenshot bitmap left by TextnewActivity.
                    FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
                    textSticker = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                    textSticker.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                    StickerRegistry.stickers.add(new StickerEntry(textSticker, StickerRegistry.stickers.size()));
                    StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;

                    BitmapDrawable drawable = new BitmapDrawable(getResources(), TextnewActivity.screenshot);
                    textSticker.setDrawable(drawable);
                    textSticker.refresh();
                    for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                        StickerRegistry.stickers.get(i).view.hideControls();
                    }
                    break;
            }
        }
    }

    /**
     * The category is recorded and the list emptied first. If the folder is missing, the list
     * stays empty. Any file whose absolute path contains "thumb" is left out, so a folder name
     * holding "thumb" would drop every file.
     */
    public void loadStickers(String category) {
        currentStickerCategory = category;
        stickerPaths.clear();
        File directory = new File(StorageUtils.getStickerDir(this) + "/" + currentStickerCategory);
        if (directory.isDirectory()) {
            for (File stickerFile : directory.listFiles()) {
                if (!stickerFile.getAbsolutePath().contains("thumb"))
                    stickerPaths.add(stickerFile.getAbsolutePath());
            }
        }
    }

    // Ad listener callbacks
    @Override
    public void onRewardedVideoAdLoaded() {
        // A fresh ad clears the reward and skip state from earlier ads. If a watch click is
        // already waiting, the loading dialog is dismissed and the ad is shown right away.
        rewardEarned = false;
        downloadAfterAd = false;
        adSkipped = false;

        if (showAdWhenLoaded) {
            showAdWhenLoaded = false;
            if (loadingDialog != null && loadingDialog.isAdded()) {
                loadingDialog.dismiss();
            }
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        // A starting video resets the reward, so only a completion or reward callback during this
        // showing can set it.
        rewardEarned = false;
        showAdWhenLoaded = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion counts as a reward, just as onRewarded does, so either callback alone lets
        // onRewardedVideoAdClosed download.
        rewardEarned = true;
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Opening the ad clears every flag, including any reward left over from before.
        rewardEarned = false;
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app clears rewardEarned even after a reward, so a later close downloads
        // nothing.
        rewardEarned = false;
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;
    }

    @Override
    public void onRewarded(RewardItem event) {
        // rewardEarned is read in onRewardedVideoAdClosed, which downloads the title at
        // pendingTitleIndex.
        rewardEarned = true;
        showAdWhenLoaded = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load sets adSkipped, which lets the next watch click download without waiting.
        // If a watch click is already waiting on the loading dialog, the download starts here, and
        // its onPreExecute dismisses that dialog.
        rewardEarned = false;
        showAdWhenLoaded = false;
        adSkipped = true;

        if (downloadAfterAd) {
            downloadAfterAd = false;
            // The name keeps the leading "/" because the substring starts at lastIndexOf("/"). For
            // ".../t3.png" it is "/t3.png".
            String fileName = MyApplication.endFrameBigList.get(pendingTitleIndex).substring(MyApplication.endFrameBigList.get(pendingTitleIndex).lastIndexOf("/"));
            new DownloadTitleTask(fileName).execute(MyApplication.endFrameBigList.get(pendingTitleIndex));
        }
    }

    /**
     * Requests the next ad with the same id and request as onCreate. The pending title is then
     * downloaded only if rewardEarned is still set.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        // The next ad is requested before the flags are cleared. Its loaded callback resets
        // rewardEarned later, so the check below still sees this showing's value.
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, new AdRequest.Builder().build());
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;

        if (rewardEarned) {
            try {
                // The loading dialog is dismissed before the download.
                // DownloadTitleTask.onPreExecute also dismisses it if it is still added.
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                String fileName = MyApplication.endFrameBigList.get(pendingTitleIndex).substring(MyApplication.endFrameBigList.get(pendingTitleIndex).lastIndexOf("/"));
                new DownloadTitleTask(fileName).execute(MyApplication.endFrameBigList.get(pendingTitleIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Utility method to dismiss dialog
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Handle watch ad button click
    public void onWatchAdClicked(Dialog watchAdDialog, View view) {
        // Closing the prompt comes first. What follows depends on whether an ad is ready now,
        // whether the last load failed, or neither.
        watchAdDialog.dismiss();

        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            // showAdWhenLoaded is set in both not-ready branches. In the skipped branch, an ad
            // that loads after the download has started is still shown.
            showAdWhenLoaded = true;

            if (adSkipped) {
                adSkipped = false;
                try {
                    watchAdDialog.dismiss();
                    // A failed ad load lets the title download without the ad. Any exception while
                    // starting it is only logged.
                    String fileName = MyApplication.endFrameBigList.get(pendingTitleIndex).substring(MyApplication.endFrameBigList.get(pendingTitleIndex).lastIndexOf("/"));
                    new DownloadTitleTask(fileName).execute(MyApplication.endFrameBigList.get(pendingTitleIndex));
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // loadingDialog is not cancelable, so it stays up until onRewardedVideoAdLoaded() or
                // DownloadTitleTask.onPreExecute dismisses it.
                loadingDialog.show(getFragmentManager(), "");
                // With downloadAfterAd set, a failed load downloads the title on its own, while a
                // successful load shows the ad through showAdWhenLoaded.
                downloadAfterAd = true;
            }
        }
    }

    /**
     * Shows the titles list and hides the sticker views, then restyles the tab icons and
     * backgrounds in the same way the other two tabs do for themselves.
     */
    public void showTitlesTab(RecyclerView rvFrames, ImageView imgFrame, ImageView imgSticker, ImageView imgTextSticker,
            LinearLayout llFrameTitle, LinearLayout llSticker, LinearLayout llTextSticker, View view) {
        rvFrames.setVisibility(View.VISIBLE);
        stickerPanel.setVisibility(View.GONE);
        stickerList.setVisibility(View.GONE);
        imgFrame.setColorFilter(Color.parseColor("#ffffff"));
        imgSticker.setColorFilter(Color.parseColor("#37B34F"));
        imgTextSticker.setColorFilter(Color.parseColor("#37B34F"));
        llFrameTitle.getBackground().setColorFilter(Color.parseColor("#37B34F"), PorterDuff.Mode.SRC_ATOP);
        llSticker.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
        llTextSticker.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Draws the layout into a bitmap and scales it to fill frameWidth by frameHeight using the
     * larger of the two ratios, centred. Overflow is cropped. For a 1000x500 layout and a
     * 1920x1080 frame, the ratios are 1.92 and 2.16, the image becomes 2160x1080, and its left
     * edge sits at (1920-2160)/2 = -120, so 120 px are cut from each side.
     */
    public void saveEndTitleImage(RelativeLayout relLayout) {
        // The layout must already be measured, because createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(relLayout.getMeasuredWidth(), relLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        relLayout.draw(canvas);
        int outputWidth = frameWidth;
        int outputHeight = frameHeight;
        float widthRatio = (float) outputWidth / (float) bitmap.getWidth();
        float heightRatio = (float) outputHeight / (float) bitmap.getHeight();
        float biggerRatio = Math.max(widthRatio, heightRatio);
        RectF destinationRectF = new RectF((outputWidth - (biggerRatio * bitmap.getWidth())) / 2, (outputHeight - (biggerRatio * bitmap.getHeight())) / 2,
                (outputWidth - (biggerRatio * bitmap.getWidth())) / 2 + (biggerRatio * bitmap.getWidth()), (outputHeight - (biggerRatio * bitmap.getHeight())) / 2 + (biggerRatio * bitmap.getHeight()));

        Bitmap scaledImage = Bitmap.createBitmap(outputWidth, outputHeight, bitmap.getConfig());
        Canvas canvasScaled = new Canvas(scaledImage);
        // A null source rect draws the whole captured bitmap into the destination rect, so scaling
        // and centring come from destinationRectF alone.
        canvasScaled.drawBitmap(bitmap, null, destinationRectF, null);

        if (!AppStorage.appDirectory.exists()) AppStorage.appDirectory.mkdirs();
        // Any earlier end_title.png is deleted and rewritten on each save. PNG is lossless, so the
        // quality value of 100 has no effect.
        File file = new File(AppStorage.appDirectory, "end_title.png");
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            scaledImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This folder holds the chosen frames, named imgNN with a two-digit number.
        File selectedDir = new File(AppStorage.rootDirectory, ".SelectedImage");
        File[] files = selectedDir.listFiles();
        // listFiles has no order; the renames below must run from the highest number down, or
        // imgNN would be renamed onto imgNN+1 before that one has moved.
        java.util.Arrays.sort(files);

        // Shift every selected image up by one index to make room for the start title at img00
        for (int i = files.length - 1; i >= 0; i--) {
            Log.e("Sdsadjskd", " --- > " + files[i]);
            // The number is the name with "img" and the extension removed, so a name in any other
            // form throws NumberFormatException. img07.png becomes 7 and is renamed img08.jpg; the
            // extension changes but the bytes do not.
            int number = Integer.parseInt(files[i].getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
            files[i].renameTo(new File(selectedDir, String.format("img%02d.jpg", number + 1)));
            Log.e("sadsajdsad", " --- " + number);
        }

        File startTitleFile = new File(AppStorage.appDirectory, "start_title.png");
        // The start title goes to img00, the slot the shift has just freed. A missing
        // start_title.png only logs its IOException.
        File startTitleCopy = new File(selectedDir, String.format("img%02d.jpg", 0));

        try {
            copyFile(startTitleFile, startTitleCopy);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File endTitleFile = new File(AppStorage.appDirectory, "end_title.png");
        // files still holds the count taken before renaming. With three images, img00..img02
        // become img01..img03, the start title goes to img00, and the end title lands at img04 = 3
        // + 1.
        File endTitleCopy = new File(selectedDir, String.format("img%02d.jpg", files.length + 1));

        try {
            copyFile(endTitleFile, endTitleCopy);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The selection list is rebuilt in order: the start title, each earlier image under its
        // shifted name, then the end title.
        ArrayList<ImageItem> imageItems = new ArrayList<>();

        ImageItem startItem = new ImageItem();
        File firstImage = new File(selectedDir, String.format("img%02d.jpg", 0));
        startItem.imagePath = firstImage.getAbsolutePath();
        imageItems.add(startItem);

        for (int i = 0; i < app.getSelectedImages().size(); i++) {
            int number = Integer.parseInt(new File(app.getSelectedImages().get(i).imagePath).getName().replace("img", "").replace(".jpg", "").replace(".png", ""));
            String oldPath = app.getSelectedImages().get(i).imagePath;
            Log.e("ASdsadjsakjd", " --->? " + number);
            // Only the "imgNN.jpg" text in the stored path is replaced, so ".../img03.jpg" becomes
            // ".../img04.jpg". A stored path ending in .png has no match and stays unchanged.
            String newPath = oldPath.replace(String.format("img%02d.jpg", number), String.format("img%02d.jpg", number + 1));

            ImageItem shiftedItem = new ImageItem();
            shiftedItem.imagePath = newPath;
            imageItems.add(shiftedItem);
        }

        ImageItem endItem = new ImageItem();
        File lastImage = new File(selectedDir, String.format("img%02d.jpg", files.length + 1));
        Log.e("SAdsajdlksa", " --> " + lastImage.getAbsolutePath());
        endItem.imagePath = lastImage.getAbsolutePath();
        imageItems.add(endItem);

        // The app-wide selection is replaced with the rebuilt list, and isTitleAdded records that
        // both titles are now part of it.
        app.getSelectedImages().clear();
        app.addSelectedImages(imageItems);
        app.isTitleAdded = true;

        for (int i = 0; i < app.getSelectedImages().size(); i++) {
            Log.e("dsadsadhsajd", " --- " + app.getSelectedImages().get(i).imagePath);
        }
    }

    /**
     * Copies in 1 KB chunks, overwriting the destination. The nested finally blocks close each
     * stream that was opened, even when a read or write fails.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buf = new byte[1024];
                int noOfBytes;
                // The loop ends when read returns -1 at the end of the stream, and also on a read
                // of 0.
                while ((noOfBytes = in.read(buf)) > 0) {
                    out.write(buf, 0, noOfBytes);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Thumbnails come from MyApplication.endFrameSmallList and full images from endFrameBigList at the same
     * index, so both lists must match in length and order.
     */
    public class TitleAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_start_end_title, parent, false);
            return new TitleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The semi-transparent overlay is hidden on every bind. AddEndImageLoadListener
            // receives the row's position and holder with the thumbnail request.
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.viewSemiTrans.setVisibility(View.GONE);

            RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(getApplicationContext())
                    .load(MyApplication.endFrameSmallList.get(position));

            thumbnailRequest = thumbnailRequest.listener(new AddEndImageLoadListener(this,position,titleViewHolder));
            thumbnailRequest.into(titleViewHolder.imgFrame);

            // Each rebind of the selected row decodes its file from the titles folder again. This
            // rebind is how a finished download reaches framePreview and the output size.
            if (selectedTitleIndex == position) {
                titleViewHolder.viewSelection.setVisibility(View.VISIBLE);
                String titleName = MyApplication.endFrameBigList.get(position).substring(MyApplication.endFrameBigList.get(position).lastIndexOf("/"));
                // The "titles/" path plus a name with a leading "/" gives a double separator,
                // which File resolves to the same file.
                File imageFile = new File(StorageUtils.getStoragePath(AddEndTitleActivity.this) + "titles/" + titleName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap titleBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                // The selected title may not be downloaded (yet), and row 0's file may be missing
                if (titleBitmap != null) {
                    frameWidth = titleBitmap.getWidth();
                    frameHeight = titleBitmap.getHeight();
                    framePreview.setImageBitmap(titleBitmap);
                }
            } else {
                titleViewHolder.viewSelection.setVisibility(View.GONE);
            }

            titleViewHolder.llRow.setOnClickListener(view -> {
                // Selection moves at once, before any download, so the rebind after the download
                // previews this row.
                selectedTitleIndex = position;
                String titleName = MyApplication.endFrameBigList.get(position).substring(MyApplication.endFrameBigList.get(position).lastIndexOf("/"));
                File imageFile = new File(StorageUtils.getStoragePath(AddEndTitleActivity.this) + "titles/" + titleName);

                // Row 0 never needs a download. Other rows are gated only if their file is missing
                // and an ad is ready; otherwise they download directly.
                if (position > 0) {
                    if (!imageFile.exists()) {
                        pendingTitleIndex = position;
                        if(rewardedVideoAd != null) {
                            if (rewardedVideoAd.isLoaded()) {
                                // Show watch ad dialog
                                Dialog watchAdDialog = new Dialog(AddEndTitleActivity.this);
                                watchAdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
                                watchAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                watchAdDialog.setCancelable(false);
                                watchAdDialog.setContentView(R.layout.dialog_rander);

                                TextView txtTitle = watchAdDialog.findViewById(R.id.txtTitle);
                                TextView txtMsg = watchAdDialog.findViewById(R.id.txtMsg);
                                txtTitle.setText("Premium Titles");
                                txtMsg.setText("Please Watch full video ad to use this Title");

                                RelativeLayout rlWatch = watchAdDialog.findViewById(R.id.rl_watch);
                                RelativeLayout rlCancel = watchAdDialog.findViewById(R.id.rl_cancel);

                                rlCancel.setOnClickListener(v ->
                                        AddEndTitleActivity.dismissDialog(watchAdDialog, v));

                                rlWatch.setOnClickListener(v ->
                                        onWatchAdClicked(watchAdDialog, v));

                                watchAdDialog.show();
                                // The early returns skip notifyDataSetChanged. The row's highlight
                                // is redrawn only when DownloadTitleTask finishes.
                                return;
                            } else {
                                String fileName = MyApplication.endFrameBigList.get(pendingTitleIndex).substring(MyApplication.endFrameBigList.get(pendingTitleIndex).lastIndexOf("/"));
                                new DownloadTitleTask(fileName).execute(MyApplication.endFrameBigList.get(pendingTitleIndex));
                                return;
                            }
                        }else {
                            String fileName = MyApplication.endFrameBigList.get(pendingTitleIndex).substring(MyApplication.endFrameBigList.get(pendingTitleIndex).lastIndexOf("/"));
                            new DownloadTitleTask(fileName).execute(MyApplication.endFrameBigList.get(pendingTitleIndex));
                            return;
                        }
                    } else {
                        // An existing title file is decoded at full ARGB_8888 quality, and its
                        // size becomes the output size for saveEndTitleImage.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap titleBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                        frameWidth = titleBitmap.getWidth();
                        frameHeight = titleBitmap.getHeight();
                        framePreview.setImageBitmap(titleBitmap);
                    }
                } else {
                    // For row 0, the output size comes from the bundled drawable rather than from
                    // the image Glide loads into the preview.
                    BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
                    frameHeight = drawable.getBitmap().getHeight();
                    frameWidth = drawable.getBitmap().getWidth();
                    Glide
                            .with(getApplicationContext()).load(MyApplication.endFrameBigList.get(position))
                            .into(framePreview);
                }
                // Rebinding every row moves the selection highlight to the tapped row.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from the small list, so endFrameBigList needs at least as many
            // entries.
            return MyApplication.endFrameSmallList.size();
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgFrame;
            public ImageView imgDownload;
            public View viewSelection;
            public View viewSemiTrans;
            public LinearLayout llRow;

            public TitleViewHolder(View itemView) {
                super(itemView);
                imgFrame = itemView.findViewById(R.id.imgFrame);
                imgDownload = itemView.findViewById(R.id.imgDownload);
                viewSelection = itemView.findViewById(R.id.viewSelection);
                viewSemiTrans = itemView.findViewById(R.id.viewSemiTrans);
                llRow = itemView.findViewById(R.id.llRow);
            }
        }
    }

    /**
     * Builds a non-cancelable progress dialog with a native ad in its frame. It stores the
     * dialog's text view in downloadingText so onProgressUpdate can write the percentage into it.
     */
    public final Dialog createDownloadingDialog() {
        Dialog downloadDialog = new Dialog(AddEndTitleActivity.this);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.semi_transparent)));
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setCancelable(false);
        downloadDialog.setContentView(R.layout.dialog_downloading_titleimage);

        NativeAdHelper.showNativeAd(AddEndTitleActivity.this,downloadDialog.findViewById(R.id.llFrame),true);

        downloadingText = downloadDialog.findViewById(R.id.txtDownloading);
        downloadDialog.show();
        return downloadDialog;
    }

    public class CategoryAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.stickercat_list_item, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind decodes the category thumbnail from disk on the main thread.
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            File thumbFile = new File(stickerCategories.get(position).thumbPath);
            Bitmap thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
            categoryViewHolder.imgCategory.setImageBitmap(thumb);
            // The category folder is the one that holds the thumb.
            categoryViewHolder.itemView.setOnClickListener(view -> {
                // The category name is the name of the folder that holds the thumb, which is the
                // form loadStickers expects.
                String category = new File(stickerCategories.get(position).thumbPath).getParentFile().getName();
                Log.e("onClick: ", category);
                for (int j = 0; j < stickerCategories.size(); j++) {
                    stickerCategories.get(j).selected = false;
                }
                stickerCategories.get(position).selected = true;
                // Refills the shared stickerPaths in place, so the sticker adapter only needs a
                // notify.
                loadStickers(category);
                notifyDataSetChanged();
                stickerAdapter.notifyDataSetChanged();
            });

            boolean isSelected = stickerCategories.get(position).selected;
            // The selected category's thumbnail gets a white background; the others are
            // transparent.
            categoryViewHolder.imgCategory.setBackgroundColor(isSelected ? Color.WHITE : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgCategory;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                imgCategory = itemView.findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * Downloads one title from the URL passed to execute into the storage "titles" folder. A
     * progress dialog shows the percentage, and the list is rebound at the end.
     */
    public class DownloadTitleTask extends AsyncTask<String, String, String> {
        /**
         * This name includes its leading "/" from the substring, as in "/t3.png".
         */
        public String fileName;

        public DownloadTitleTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is dismissed if it is still up from a watch click. Then the
            // progress dialog replaces it and is stored in the activity's downloadDialog.
            if(loadingDialog != null && loadingDialog.isAdded())
            loadingDialog.dismiss();
            downloadDialog = createDownloadingDialog();
        }

        @Override
        public String doInBackground(String... urls) {
            int count;
            try {
                URL url = new URL(urls[0]);
                // The length comes from this first connection, and the bytes come from a second
                // request made by openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                File titlesDir = new File(StorageUtils.getStoragePath(AddEndTitleActivity.this) + "titles");
                // mkdirs creates the folder on the first download and does nothing once it exists.
                titlesDir.mkdirs();

                Log.e("sadjhsadkjsah", " ==--> " + titlesDir);

                OutputStream output = new FileOutputStream(titlesDir + File.separator + fileName);

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow on large files. 50,000 of
                    // 200,000 bytes gives 25.
                    // With no length from the server (-1) no percentage is shown.
                    if (fileLength > 0)
                        publishProgress("" + (int) ((total * 100) / fileLength));
                    Log.d("Progress: ", "" + (int) ((total * 100) / fileLength));

                    // Each chunk is written after progress is reported for it. total counts every
                    // byte read so far.
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The returned string is passed to onPostExecute, which does not read it.
                return "Downloaded at: " + titlesDir + fileName;

            } catch (Exception e) {
                // A download cut off midway leaves no partial file, so a later tap downloads it again.
                new File(StorageUtils.getStoragePath(AddEndTitleActivity.this) + "titles" + File.separator + fileName).delete();
                Log.e("Error: ", e.getMessage());
            }
            return "Something went wrong";
        }

        @Override
        public void onProgressUpdate(String... progress) {
            try {
                // Values above 100 are shown as "100%". A value that cannot be parsed is only
                // logged.
                if (Integer.parseInt(progress[0]) <= 100)
                    getDownloadingText(AddEndTitleActivity.this).setText(Integer.parseInt(progress[0]) + "%");
                else
                    getDownloadingText(AddEndTitleActivity.this).setText("100%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String message) {
            // Rebinding the list lets the selected row decode the newly saved file into the
            // preview. If the download failed, no file exists, so the bind leaves the preview
            // unchanged.
            downloadDialog.dismiss();
            titleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by onPreExecute through createDownloadingDialog and dismissed in onPostExecute.
     */
    public Dialog downloadDialog;
    /**
     * Set by createDownloadingDialog and read through getDownloadingText in onProgressUpdate.
     */
    public TextView downloadingText;

    public static TextView getDownloadingText(AddEndTitleActivity activity) {
        return activity.downloadingText;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the Next button hidden by the Next tap when the user returns here, such as from
        // the preview. The null check covers a resume with these views unset.
        if (progressBar != null && nextButton != null){
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
