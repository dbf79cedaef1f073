/*
 * Runs the start-title step of a video editor. The user picks a title frame from a horizontal
 * list, places image and text stickers over a preview inside scaleRelLayout, and on Next renders
 * that layout into start_title.png before moving on to AddEndTitleActivity. Frame URLs live in
 * static MyApplication lists that a Volley request fills when they hold at most one entry. A row
 * past position 0 is downloaded to a titles folder by DownloadTitleTask the first time it is
 * picked. That download may wait for a rewarded video ad, whose callbacks coordinate through four
 * boolean flags and pendingTitleIndex. Stickers are read from category folders seeded from a
 * bundled zip, and every added sticker is appended to StickerRegistry.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.Activity;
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

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;

import app.action.AddEndNavigateTask;
import app.action.AddStartHashRequest;
import app.action.AddStartImageLoadListener;
import app.action.AddStartImageStickerTask;
import app.action.AddStartPackageRequest;
import app.action.SelectFramesTabListener;

import app.effects.StickerAdapter;

import ads.nativead.NativeAdHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.StickerCategory;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.AppStorage;
import utils.FileUtils;
import utils.LoadingDialog;
import utils.StickerRegistry;
import utils.StorageUtils;

public class AddStartTitleActivity extends AppCompatActivity implements RewardedVideoAdListener {

    public RecyclerView categoryList;
    public RewardedVideoAd rewardedVideoAd;
    /**
     * Output size of saveStartTitleImage. It starts from the bundled img_start_frame_big bitmap
     * and is replaced whenever a title image is decoded, so the saved PNG matches the last frame
     * shown.
     */
    public int frameHeight, frameWidth;
    /**
     * Static, so it holds the category name loaded last by any instance; loadStickers sets it
     * before building the folder path.
     */
    public static String currentStickerCategory;
    public StickerAdapter stickerAdapter;
    public ImageView stickerMore;
    public ClgSingleFingerView imageSticker;
    public FrameLayout stickerContainer;
    public CategoryAdapter categoryAdapter;
    public TitleAdapter titleAdapter;
    public RelativeLayout scaleRelLayout;
    public ClgSingleFingerView textSticker;
    public MyApplication app;
    public LayoutInflater inflater;
    public RecyclerView stickerList;
    public TextView txtDownloading;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static AddStartTitleActivity instance;
    /**
     * Row that TitleAdapter marks with viewSelection and whose downloaded file it decodes into the
     * preview; 0 selects the first row on first bind.
     */
    public int selectedTitleIndex = 0;
    public ImageView nextButton;
    public ProgressBar progressBar;
    public ImageView framePreview;
    public LoadingDialog loadingDialog;
    /**
     * Counts stickers added without an ad since the last ad check; the sticker click listener
     * compares it with MyApplication.adInterval.
     */
    public int stickerClickCount = 0;
    /**
     * Row whose title is waiting on the ad flow; every ad callback that starts a download reads
     * the URL at this index.
     */
    public int pendingTitleIndex;
    public LinearLayout stickerPanel;

    /**
     * Shared by reference with each StickerAdapter created in the sticker tab, so loadStickers
     * refills what the adapter shows and only a notifyDataSetChanged is needed afterwards.
     */
    public ArrayList<String> stickerPaths = new ArrayList<>();
    /**
     * One entry per folder under the sticker directory, with the selected flag driving the
     * highlight in CategoryAdapter.
     */
    public ArrayList<StickerCategory> stickerCategories = new ArrayList<>();

    /**
     * Wires the three tabs, Next, the title list, the sticker panels and the start dialog, and
     * starts the rewarded ad load early so it may be ready when a premium row is tapped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_start_end_title);
        inflater = LayoutInflater.from(this);
        instance = this;
        NativeAdHelper.showInterstitialAd(this, false);
        NativeAdHelper.loadBannerAd(AddStartTitleActivity.this, findViewById(R.id.adView));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, adRequest);
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);

        app = MyApplication.instance;
        // Turned back off in onActivityResult and by the start dialog's cancel button.
        app.isEditMode = true;

        RecyclerView rvFrames = findViewById(R.id.rvFrames);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());

        scaleRelLayout = findViewById(R.id.scaleRelLayout);

        stickerList = findViewById(R.id.rvselect_strickers);
        // Stickers show five per row.
        stickerList.setLayoutManager(new GridLayoutManager(this, 5));
        stickerContainer = findViewById(R.id.llContainer);

        LinearLayout llFrameTitle = findViewById(R.id.llFrameTitle);
        LinearLayout llTextSticker = findViewById(R.id.llTextSticker);
        LinearLayout llSticker = findViewById(R.id.llSticker);


        LinearLayout llStickerMain = findViewById(R.id.llStickerMain);
        LinearLayout llTextStickerMain = findViewById(R.id.llTextStickerMain);
        LinearLayout llTitles = findViewById(R.id.llTitles);
        stickerPanel = findViewById(R.id.stickerLayout);

        // Both sticker views stay hidden until the sticker tab is opened.
        stickerList.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvFrames.setLayoutManager(layoutManager);
        framePreview = findViewById(R.id.imgFramePreview);

        // Default output size comes from the bundled first frame, the same drawable the position-0
        // click branch reads.
        final BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
        frameHeight = drawable.getBitmap().getHeight();
        frameWidth = drawable.getBitmap().getWidth();
        titleAdapter = new TitleAdapter();
        rvFrames.setAdapter(titleAdapter);
        nextButton = findViewById(R.id.imgNext);
        progressBar = findViewById(R.id.ProgressBarsaveData);
        progressBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.txtTitle);
        title.setText("Select Start Title");

        ImageView imgTextSticker = findViewById(R.id.imgTextSticker);
        ImageView imgSticker = findViewById(R.id.imgSticker);
        ImageView imgFrame = findViewById(R.id.imgFrame);
        // Next shows the progress bar, renders the layout to disk, then moves on either through an
        // interstitial ad listener or directly.
        nextButton.setOnClickListener(v -> {
            // While progressBar is visible, the tab and row click handlers return early.
            progressBar.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            // Only the most recently added image and text stickers are handled here; hideControls
            // runs before the render so whatever it removes is not drawn into start_title.png.
            if (imageSticker != null)
                imageSticker.hideControls();
            if (textSticker != null)
                textSticker.hideControls();
            saveStartTitleImage(scaleRelLayout);
            // When the interstitial is shown, navigation waits for AddEndNavigateTask as the ad
            // listener. This activity is not finished in either case, so coming back runs
            // onResume, which restores the Next button.
            if (NativeAdHelper.showInterstitialAd(this, true)) {
                MyApplication.interstitialAd.setAdListener(new AddEndNavigateTask(this));
            } else {
                startActivity(new Intent(AddStartTitleActivity.this, AddEndTitleActivity.class));
            }
        });
        // One listener handles the title tab, built with the same views that selectFramesTab
        // takes.
        SelectFramesTabListener selectFramesTabListener =
        new SelectFramesTabListener(this, rvFrames, imgFrame, imgSticker, imgTextSticker, llFrameTitle, llSticker, llTextSticker);
        llTitles.setOnClickListener(selectFramesTabListener);
        // Text tab: opens the text editor under request code 5555, then gives this tab the white
        // icon and #37B34F background and the other two the #37B34F icons on #F0F0F0.
        llTextStickerMain.setOnClickListener(view -> {
            if (progressBar.getVisibility() == View.VISIBLE)
                return;
            // The returned text is handled in onActivityResult, which reads
            // TextnewActivity.screenshot.
            startActivityForResult(new Intent(this, TextnewActivity.class)
                    ,5555);
            imgTextSticker.setColorFilter(Color.parseColor("#ffffff"));
            imgSticker.setColorFilter(Color.parseColor("#37B34F"));
            imgFrame.setColorFilter(Color.parseColor("#37B34F"));
            llTextSticker.getBackground().setColorFilter(Color.parseColor("#37B34F"), PorterDuff.Mode.SRC_ATOP);
            llSticker.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
            llFrameTitle.getBackground().setColorFilter(Color.parseColor("#F0F0F0"), PorterDuff.Mode.SRC_ATOP);
            NativeAdHelper.animateViewPop(view);
            rvFrames.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            stickerList.setVisibility(View.GONE);
        });

        // Sticker tab: same highlighting as the other tabs, then shows the sticker grid and
        // attaches a click listener that adds the chosen sticker to stickerContainer.
        llStickerMain.setOnClickListener(view -> {
            if (progressBar.getVisibility() == View.VISIBLE)
                return;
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
            // A new adapter over stickerPaths is created each time the sticker tab opens.
            stickerAdapter = new StickerAdapter(stickerPaths, this);
            stickerList.setAdapter(stickerAdapter);
            // Every adInterval-th sticker goes through an interstitial ad first
            stickerAdapter.listener = (view1, path) -> {
                // The count rises on each direct add until it equals adInterval, and the following
                // click takes the ad path and resets it; with adInterval 3, clicks 1 to 3 add
                // directly and click 4 goes through the ad check.
                if (stickerClickCount == MyApplication.adInterval) {
                    stickerClickCount = 0;
                    if (NativeAdHelper.showInterstitialAd(AddStartTitleActivity.this, true)) {
                        // The sticker is added later by AddStartImageStickerTask, which gets the
                        // path.
                        MyApplication.interstitialAd.setAdListener(new AddStartImageStickerTask(this, path));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                        // With a non-null root, inflate attaches the new view to stickerContainer and
                        // returns stickerContainer itself. That is why the newly added sticker is the
                        // container's last child.
                        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);

                        imageSticker = (ClgSingleFingerView) rootView.getChildAt(rootView.getChildCount() - 1);
                        // The tag and entry both take the registry size before the add, so the new
                        // sticker's index equals its position in StickerRegistry.stickers, and
                        // selectedIndex then points at it.
                        StickerTag bgTag = new StickerTag(StickerRegistry.stickers.size(), "");
                        imageSticker.setTag(bgTag);

                        StickerRegistry.stickers.add(new StickerEntry(imageSticker, StickerRegistry.stickers.size()));
                        StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;

                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        imageSticker.setDrawable(d);

                        imageSticker.refresh();
                        // Runs over every registered sticker, the new one included.
                        for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                            StickerRegistry.stickers.get(i).view.hideControls();
                        }
                    }
                } else {
                    stickerClickCount++;
                    // Same steps as the no-ad branch above, for clicks that skip the ad check.
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());

                    FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);

                    imageSticker = (ClgSingleFingerView) rootView.getChildAt(rootView.getChildCount() - 1);
                    StickerTag bgTag = new StickerTag(StickerRegistry.stickers.size(), "");
                    imageSticker.setTag(bgTag);

                    StickerRegistry.stickers.add(new StickerEntry(imageSticker, StickerRegistry.stickers.size()));
                    StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;

                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    imageSticker.setDrawable(d);

                    imageSticker.refresh();
                    for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                        StickerRegistry.stickers.get(i).view.hideControls();
                    }
                }
            };
        });


        // The lists are static and outlive this screen, so reopening it does not refetch; a list
        // of at most one entry counts as not yet loaded.
        if (MyApplication.startFrameBigList.size() <= 1) {
            Volley.newRequestQueue(this).add(new AddStartPackageRequest(this, Request.Method.POST, MyApplication.baseUrl + MyApplication.framesApi, response -> {
                try {
                    JSONObject fullObject = new JSONObject(response);
                    if (fullObject.getBoolean("flag")) {
                        Log.e("dfashdjksahdj", " --- " + fullObject);
                        JSONArray titleArray = fullObject.getJSONArray("data");
                        // Each data item appends one big and one small URL, keeping both lists at
                        // equal length and index, which TitleAdapter relies on when it counts the
                        // small list and reads the big one.
                        for (int i = 0; i < titleArray.length(); i++) {
                            JSONObject titleObject = titleArray.getJSONObject(i);
                            MyApplication.startFrameBigList.add(MyApplication.baseUrl + titleObject.getString("big_thumb"));
                            MyApplication.startFrameSmallList.add(MyApplication.baseUrl + titleObject.getString("small_thumb"));
                        }
                        // A response with flag false or bad JSON leaves the lists and the rows
                        // unchanged; the JSON error is only logged.
                        titleAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> Log.e("dfashdjksahdj", "error  --- " + error)));
        }

        // The start dialog cannot be dismissed by back or outside touch, so one of its two buttons
        // must be pressed.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_title);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView btnYes = dialog.findViewById(R.id.btnYes);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Cancel skips both title screens: edit mode goes off, PreviewActivity opens and this
        // activity finishes.
        btnCancel.setOnClickListener(view -> {
            nextButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            app.isEditMode = false;
            startActivity(new Intent(AddStartTitleActivity.this, PreviewActivity.class));
            dialog.dismiss();
            finish();
        });
        btnYes.setOnClickListener(view -> {
            // Yes only prefetches end-title URLs into the static lists for the next screen, under
            // the same at-most-one-entry rule; this screen's adapter is not refreshed.
            if (MyApplication.endFrameBigList.size() <= 1) {
                Volley.newRequestQueue(this).add(new AddStartHashRequest(this, Request.Method.POST, MyApplication.baseUrl + MyApplication.endTitleApi, response -> {
                    try {
                        JSONObject fullObject = new JSONObject(response);
                        if (fullObject.getBoolean("flag")) {
                            Log.e("dfashdjksahdj", " --- " + fullObject);
                            JSONArray titleArray = fullObject.getJSONArray("data");
                            for (int i = 0; i < titleArray.length(); i++) {
                                JSONObject titleObject = titleArray.getJSONObject(i);
                                MyApplication.endFrameBigList.add(MyApplication.baseUrl + titleObject.getString("big_thumb"));
                                MyApplication.endFrameSmallList.add(MyApplication.baseUrl + titleObject.getString("small_thumb"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> Log.e("dfashdjksahdj", "error  --- " + error)));
            }
            dialog.dismiss();
        });
        dialog.show();


        // The bundled stiker.zip is unpacked only when its folder is missing, so later launches
        // reuse the extracted files; an unzip failure is only logged.
        String stickerFolderPath = StorageUtils.getStickerDir(this) + "/stiker";
        File file = new File(stickerFolderPath);
        if (!file.exists()) {
            try {
                InputStream stream = getAssets().open("stiker.zip");
                FileUtils.unzip(stream, StorageUtils.getStickerDir(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Categories must be listed before the first one is marked selected, and that line relies
        // on the sticker directory holding at least one entry.
        loadStickerCategories();
        loadStickers("stiker");
        stickerCategories.get(0).selected = true;
        stickerMore = findViewById(R.id.stickerMore);
        categoryList = findViewById(R.id.rvcat_strickers);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(AddStartTitleActivity.this, RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(horizontalLayoutManager);
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        // The sticker store opens only with a network connection and returns under request code
        // 444.
        stickerMore.setOnClickListener(view -> {
            if (NativeAdHelper.isNetworkAvailable(this)) {
                startActivityForResult(new Intent(AddStartTitleActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds and shows a non-cancelable download dialog with a native ad or, when
     * NativeAdHelper.nativeAd is null, the placeholder text. It also stores the dialog's text view
     * in txtDownloading, where onProgressUpdate writes the percentage.
     */
    public final Dialog createDownloadingDialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.semi_transparent)));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_downloading_titleimage);
        LinearLayout llFrame = dialog.findViewById(R.id.llFrame);
        TextView txtSpaceForAd = dialog.findViewById(R.id.txtSpaceForAd);
        NativeAdHelper.showNativeAd(this, llFrame, true);
        if (NativeAdHelper.nativeAd == null) {
            txtSpaceForAd.setVisibility(View.VISIBLE);
            llFrame.setVisibility(View.GONE);
        } else {
            txtSpaceForAd.setVisibility(View.GONE);
            llFrame.setVisibility(View.VISIBLE);
        }
        txtDownloading = dialog.findViewById(R.id.txtDownloading);
        dialog.show();
        return dialog;
    }

    /**
     * Renders the layout at its measured size, then fits it into a frameWidth × frameHeight
     * PNG. The layout must already have a non-zero measured size, because Bitmap.createBitmap
     * rejects zero dimensions.
     */
    public void saveStartTitleImage(RelativeLayout relativeLayout) {
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        relativeLayout.draw(canvas);
        final int outputWidth = frameWidth;
        final int outputHeight = frameHeight;
        final int bmpWidth = bitmap.getWidth();
        final int bmpHeight = bitmap.getHeight();
        float scaleWidth = (float) outputWidth / (float) bmpWidth;
        float scaleHeight = (float) outputHeight / (float) bmpHeight;
        // The larger scale makes the render cover the whole output and crops the overflow evenly.
        // A 1080 x 1080 layout into a 1920 x 1080 frame scales by 1.78 to 1920 x 1920, with left 0
        // and top -420, so 420 pixels are cut from the top and the bottom.
        float scaleFactor = Math.max(scaleWidth, scaleHeight);
        float targetWidth = bmpWidth * scaleFactor;
        float targetHeight = bmpHeight * scaleFactor;
        float left = (outputWidth - targetWidth) / 2;
        float top = (outputHeight - targetHeight) / 2;
        RectF targetRect =  new RectF(left, top, left + targetWidth, top + targetHeight);
        // The output always has the frame's exact size and the render's config.
        Bitmap dest = Bitmap.createBitmap(outputWidth, outputHeight, bitmap.getConfig());
        Canvas outputCanvas = new Canvas(dest);
        outputCanvas.drawBitmap(bitmap, null, targetRect, null);
        if (!AppStorage.appDirectory.exists()) {
            AppStorage.appDirectory.mkdirs();
        }
        File file = new File(AppStorage.appDirectory, "start_title.png");
        try {
            // The same file name is used on every save, so each Next replaces the previous start
            // title; a write error is only logged, and the caller navigates anyway.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fout = new FileOutputStream(file);
            dest.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Any result, including a cancelled one, turns edit mode off and loads a new interstitial into
     * the shared MyApplication.interstitialAd before the request code is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app.isEditMode = false;
        MyApplication.interstitialAd = new InterstitialAd(getApplicationContext());
        MyApplication.interstitialAd.setAdUnitId(MyApplication.interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        MyApplication.interstitialAd.loadAd(adRequest);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 444: {
                    loadStickerCategories();
                    // The store returns a category name, which is matched against each thumb path
                    // by substring; every match selects that category and reloads its stickers.
                    String category = data.getStringExtra("result");
                    for (int i = 0; i < stickerCategories.size(); i++) {
                        if (stickerCategories.get(i).thumbPath.contains(category)) {
                            for (int j = 0; j < stickerCategories.size(); j++) {
                                stickerCategories.get(j).selected = false;
                            }
                            stickerCategories.get(i).selected = true;
                            loadStickers(category);
                            stickerAdapter.notifyDataSetChanged();
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 5555: {

                    // The text sticker is added exactly like an image sticker, but its drawable is
                    // the bitmap TextnewActivity left in its static screenshot field.
                    FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);

                    textSticker = (ClgSingleFingerView) rootView.getChildAt(rootView.getChildCount() - 1);
                    StickerTag bgTag = new StickerTag(StickerRegistry.stickers.size(), "");
                    textSticker.setTag(bgTag);

                    StickerRegistry.stickers.add(new StickerEntry(textSticker, StickerRegistry.stickers.size()));
                    StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;

                    Drawable d = new BitmapDrawable(getResources(), TextnewActivity.screenshot);
                    textSticker.setDrawable(d);

                    textSticker.refresh();
                    for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                        StickerRegistry.stickers.get(i).view.hideControls();
                    }
                    break;
                }
            }
        }

    }

    /**
     * Cancel on the watch-ad dialog only closes it, so nothing downloads and pendingTitleIndex
     * keeps its value.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Returns null until createDownloadingDialog has run once.
     */
    public static TextView getDownloadingText(AddStartTitleActivity activity) {
        return activity.txtDownloading;
    }

    /**
     * Set by DownloadTitleTask.onPreExecute and dismissed in its onPostExecute.
     */
    public Dialog downloadingDialog;

    /**
     * Set only by a reward or a completed video; onRewardedVideoAdClosed downloads the pending
     * title only when it is true.
     */
    public boolean rewardEarned = false;
    /**
     * Set when the user asks to watch before the ad has loaded, so onRewardedVideoAdLoaded shows
     * it at once.
     */
    public boolean showAdWhenLoaded = false;
    /**
     * Set while loadingDialog waits for the ad, so a load failure downloads the title instead.
     */
    public boolean downloadAfterAd = false;
    /**
     * Records a failed ad load, so the next watch tap downloads without waiting.
     */
    public boolean adSkipped = false;

    /**
     * Only marks the reward; the download itself waits for onRewardedVideoAdClosed.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardEarned = true;
        showAdWhenLoaded = false;
    }

    /**
     * When rewardedVideoAd.isLoaded() is true, show() is called at once. Otherwise showAdWhenLoaded is set. If
     * an earlier onRewardedVideoAdFailedToLoad call set adSkipped, the title downloads
     * immediately. If not, a progress dialog is shown and downloadAfterAd lets a later
     * onRewardedVideoAdFailedToLoad start the download.
     */
    public void onWatchAdClicked(Dialog dialog, View v) {
        dialog.dismiss();
        // real ad available
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
        else {
            showAdWhenLoaded = true;
            if (adSkipped) {
                adSkipped = false;
                try {
                    dialog.dismiss();
                    // The name keeps its leading slash; for a URL ending in /img/a.png it is
                    // /a.png, which DownloadTitleTask appends after its own separator.
                    String fileName = MyApplication.startFrameBigList.get(pendingTitleIndex)
                            .substring(MyApplication.startFrameBigList.get(pendingTitleIndex)
                                    .lastIndexOf("/"));
                    new DownloadTitleTask(fileName).execute(MyApplication.startFrameBigList.get(pendingTitleIndex));
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                // Shown through getFragmentManager and dismissed by onRewardedVideoAdLoaded or by
                // DownloadTitleTask.onPreExecute.
                loadingDialog.show(getFragmentManager(), "");
                downloadAfterAd = true;
            }
        }
    }

    // Reloads the rewarded ad and starts the title download if one is pending
    @Override
    public void onRewardedVideoAdClosed() {
        // A new ad is loaded right away so the next premium row can show one.
        rewardedVideoAd.loadAd(MyApplication.rewardedAdId, new AdRequest.Builder().build());
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;
        // rewardEarned is set only by onRewarded and onRewardedVideoCompleted. The failed-to-load,
        // opened, left-application, started and loaded callbacks clear it, so
        // the download here runs only after one of the first two.
        if (rewardEarned) {
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isAdded()) {
                        loadingDialog.dismiss();
                    }
                }
                String fileName = MyApplication.startFrameBigList.get(pendingTitleIndex)
                        .substring(MyApplication.startFrameBigList.get(pendingTitleIndex)
                                .lastIndexOf("/"));
                new DownloadTitleTask(fileName).execute(MyApplication.startFrameBigList.get(pendingTitleIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the ad as skipped and, if the user is already waiting behind loadingDialog, downloads
     * the pending title without an ad.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        rewardEarned = false;
        showAdWhenLoaded = false;
        adSkipped = true;
        if (downloadAfterAd) {
            downloadAfterAd = false;
            String fileName = MyApplication.startFrameBigList.get(pendingTitleIndex)
                    .substring(MyApplication.startFrameBigList.get(pendingTitleIndex)
                            .lastIndexOf("/"));
            new DownloadTitleTask(fileName).execute(MyApplication.startFrameBigList.get(pendingTitleIndex));
        }
    }

    /**
     * Like onRewarded, this only sets the flag that lets onRewardedVideoAdClosed download.
     */
    @Override
    public void onRewardedVideoCompleted() {
        rewardEarned = true;
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;
    }

    // Shows the rewarded ad once it is ready if the user asked for it
    @Override
    public void onRewardedVideoAdLoaded() {
        rewardEarned = false;
        downloadAfterAd = false;
        adSkipped = false;
        // showAdWhenLoaded is set only on the fallback path of onWatchAdClicked, so show() runs here only
        // when the user asked for it.
        if (showAdWhenLoaded) {
            showAdWhenLoaded = false;
            // Closes the wait dialog opened by onWatchAdClicked before the ad covers the screen.
            if (loadingDialog != null) {
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
            }
            rewardedVideoAd.show();
        }
    }

    /**
     * Clears every flag, so a reward must be recorded again before the close.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        rewardEarned = false;
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;
    }

    /**
     * Clears every flag in the same way as onRewardedVideoAdOpened.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        rewardEarned = false;
        showAdWhenLoaded = false;
        downloadAfterAd = false;
        adSkipped = false;
    }

    /**
     * Clears the reward and the pending show; downloadAfterAd and adSkipped keep their values.
     */
    @Override
    public void onRewardedVideoStarted() {
        rewardEarned = false;
        showAdWhenLoaded = false;
    }


    public void loadStickers(String cat) {
        // currentStickerCategory keeps the name of the category last loaded.
        currentStickerCategory = cat;
        // stickerPaths is cleared and refilled in place, never replaced by a new list object.
        stickerPaths.clear();
        File folder = new File(StorageUtils.getStickerDir(this) + "/" + currentStickerCategory);
        // A missing category folder leaves stickerPaths empty; any path containing "thumb", the
        // category's thumb.png among them, is left out.
        if (folder.isDirectory()) {
            File[] listFiles = folder.listFiles();
            for (File file : listFiles) {
                if (!file.getAbsolutePath().contains("thumb"))
                    stickerPaths.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Adds one category for each child of the sticker directory, pointing at child/thumb.png; that
     * file's existence is not checked, so a missing thumb decodes to null and binds as an empty
     * image.
     */
    public final void loadStickerCategories() {
        stickerCategories.clear();
        File folder = new File(StorageUtils.getStickerDir(this));
        File[] listFiles = folder.listFiles();
        for (File file : listFiles) {
            stickerCategories.add(new StickerCategory(file.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }


    /**
     * Shows one thumb per category; a tap selects that category alone and reloads the sticker
     * grid.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        public CategoryAdapter() {

        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public ImageView categoryImage;

            public CategoryViewHolder(View view) {
                super(view);
                categoryImage = view.findViewById(R.id.item_sticker_category);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.stickercat_list_item, parent, false);
            return new CategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            // The thumb is decoded on the main thread at every bind, with no caching.
            Bitmap thumb = BitmapFactory.decodeFile(new File(stickerCategories.get(position).thumbPath).getAbsolutePath());
            categoryHolder.categoryImage.setImageBitmap(thumb);


            categoryHolder.itemView.setOnClickListener(v -> {
                String thumbPath = stickerCategories.get(position).thumbPath;
                // The category folder is the one that holds the thumb.
                String category = new File(thumbPath).getParentFile().getName();
                Log.e("onClick: ", category);

                for (int i = 0; i < stickerCategories.size(); i++) {
                    stickerCategories.get(i).selected = false;
                }
                stickerCategories.get(position).selected = true;
                loadStickers(category);
                // Both adapters are refreshed: this one moves the highlight, and the sticker
                // adapter reads the refilled stickerPaths.
                notifyDataSetChanged();
                stickerAdapter.notifyDataSetChanged();
            });

            boolean isSelected = stickerCategories.get(position).selected;
            // Selection is shown only as a white background behind the thumb.
            categoryHolder.categoryImage.setBackgroundColor(isSelected ? Color.WHITE : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }
    }

    /**
     * Shows the title list and gives the title tab the active colors; it does nothing while a save
     * is in progress.
     */
    public void selectFramesTab(RecyclerView recyclerView, ImageView imgFrame, ImageView imgSticker, ImageView imgTextSticker,
                                LinearLayout llFrameTitle, LinearLayout llSticker, LinearLayout llTextSticker, View view) {
        if (progressBar.getVisibility() == View.VISIBLE)
            return;
        recyclerView.setVisibility(View.VISIBLE);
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
     * Lists the title frames with thumbnails from the small URL list, and on a tap either shows
     * the frame or downloads it first.
     */
    public class TitleAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_start_end_title, parent, false);
            return new TitleViewHolder(view);
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public ImageView frameImage;
            public ImageView downloadImage;
            public LinearLayout llRow;
            public View viewSemiTrans;
            public View viewSelection;

            public TitleViewHolder(View view) {
                super(view);
                frameImage = view.findViewById(R.id.imgFrame);
                downloadImage = view.findViewById(R.id.imgDownload);
                viewSelection = view.findViewById(R.id.viewSelection);
                viewSemiTrans = view.findViewById(R.id.viewSemiTrans);
                llRow = view.findViewById(R.id.llRow);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            // Reset on each bind because recycled rows may carry earlier state.
            viewHolder.viewSemiTrans.setVisibility(View.GONE);
            Log.e("SAdsajhdkasd", " -=-- > " + MyApplication.startFrameBigList.get(position));
            // Thumbnails load through Glide with AddStartImageLoadListener, which gets the row
            // position and holder.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext()).load(MyApplication.startFrameSmallList.get(position));
            thumbnailRequest = thumbnailRequest.listener(new AddStartImageLoadListener(this, position, viewHolder));
            thumbnailRequest.into(viewHolder.frameImage);
            // Only the selected row decodes its full title from disk and sets the preview and
            // output size; when the file is missing or unreadable the preview and size stay as
            // they were.
            if (selectedTitleIndex == position) {
                viewHolder.viewSelection.setVisibility(View.VISIBLE);
                String fileName = MyApplication.startFrameBigList.get(position)
                        .substring(MyApplication.startFrameBigList.get(position)
                                .lastIndexOf("/"));
                // This path is built the same way as in DownloadTitleTask: getStoragePath +
                // "titles", then a separator, then the name. Both must match, or a finished
                // download would never be found here.
                File f = new File(StorageUtils.getStoragePath(AddStartTitleActivity.this) + "titles/" + fileName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                // The selected title may not be downloaded (yet)
                if (bitmap != null) {
                    frameWidth = bitmap.getWidth();
                    frameHeight = bitmap.getHeight();
                    framePreview.setImageBitmap(bitmap);
                }
            } else {
                viewHolder.viewSelection.setVisibility(View.GONE);
            }
            viewHolder.llRow.setOnClickListener(view -> {
                if (progressBar.getVisibility() == View.VISIBLE)
                    return;
                // selectedTitleIndex is set before any download starts. onPostExecute then calls
                // notifyDataSetChanged, and the rebind decodes the new file into the preview and
                // the output size.
                selectedTitleIndex = position;

                String fileName = MyApplication.startFrameBigList.get(position)
                        .substring(MyApplication.startFrameBigList.get(position)
                                .lastIndexOf("/"));
                final File f = new File(StorageUtils.getStoragePath(AddStartTitleActivity.this) + "titles/" + fileName);

                // Row 0 is free: its size comes from the bundled drawable and Glide loads its URL
                // straight into the preview. Other rows must be on disk first.
                if (position > 0) {
                    if (!f.exists()) {
                        // The ad callbacks read this index to know which title to download.
                        pendingTitleIndex = position;
                        if (rewardedVideoAd != null) {
                            // A loaded ad leads to the watch-ad dialog; with no ad loaded, or no
                            // ad object, the title downloads at once.
                            if (rewardedVideoAd.isLoaded()) {


                                final Dialog watchAdDialog = new Dialog(AddStartTitleActivity.this);
                                watchAdDialog.getWindow().
                                        setBackgroundDrawable(new ColorDrawable(getResources().
                                                getColor(R.color.transparent)));
                                watchAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                watchAdDialog.setCancelable(false);
                                watchAdDialog.setContentView(R.layout.dialog_rander);

                                TextView txtTitle = watchAdDialog.findViewById(R.id.txtTitle);
                                TextView txtMsg = watchAdDialog.findViewById(R.id.txtMsg);
                                txtTitle.setText("Premium Titles");
                                txtMsg.setText("Please Watch full video ad to use this Title");
                                RelativeLayout rlWatch = watchAdDialog.findViewById(R.id.rl_watch);
                                RelativeLayout rlCancel = watchAdDialog.findViewById(R.id.rl_cancel);

                                rlCancel.setOnClickListener(v -> dismissDialog(watchAdDialog, v));
                                rlWatch.setOnClickListener(v -> onWatchAdClicked(watchAdDialog, v));

                                watchAdDialog.show();
                            }
                            else {
                                String fileName1 = MyApplication.startFrameBigList.get(pendingTitleIndex)
                                        .substring(MyApplication.startFrameBigList.get(pendingTitleIndex)
                                                .lastIndexOf("/"));
                                new DownloadTitleTask(fileName1).execute(MyApplication.startFrameBigList.get(pendingTitleIndex));
                            }
                        } else {
                            String fileName1 = MyApplication.startFrameBigList.get(pendingTitleIndex)
                                    .substring(MyApplication.startFrameBigList.get(pendingTitleIndex)
                                            .lastIndexOf("/"));
                            new DownloadTitleTask(fileName1).execute(MyApplication.startFrameBigList.get(pendingTitleIndex));
                        }
                        // Returning skips the refresh below; DownloadTitleTask.onPostExecute
                        // refreshes the rows once the file exists, and the rebind then shows it.
                        return;
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),options);
                        // A title already on disk sets the output size to its own pixel size and
                        // shows it at once.
                        frameWidth = bitmap.getWidth();
                        frameHeight = bitmap.getHeight();
                        framePreview.setImageBitmap(bitmap);
                    }
                } else {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.img_start_frame_big);
                    frameHeight = bitmapDrawable.getBitmap().getHeight();
                    frameWidth = bitmapDrawable.getBitmap().getWidth();

                    Glide.with(getApplicationContext())
                            .load(MyApplication.startFrameBigList.get(position))
                            .into(framePreview);
                }
                // Rebinding moves the selection marker and decodes the newly selected title.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // Row count comes from the small list while binding reads the big list at the same
            // position, so both must have equal length.
            return MyApplication.startFrameSmallList.size();
        }
    }

    /**
     * Restores the Next button hidden by Next or by Cancel, for when the user comes back to this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (progressBar != null && nextButton != null) {
            progressBar.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads one title URL into the titles folder under fileName while showing a percentage
     * dialog, then refreshes the title rows.
     */
    public class DownloadTitleTask extends AsyncTask<String, String, String> {

        public String fileName;

        public DownloadTitleTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Any wait dialog from the ad flow is closed before the download dialog opens.
            if (loadingDialog != null) {
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
            }

            downloadingDialog = createDownloadingDialog();
        }

        @Override
        public String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);

                // The first connection is used only for the content length; url.openStream opens a
                // second one for the body.
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The folder path has no separator between the storage path and "titles", so it
                // matches TitleAdapter's titles/ lookup only when getStoragePath ends with a
                // separator.
                File titlesDir = new File(StorageUtils.getStoragePath(AddStartTitleActivity.this) + "titles");
                titlesDir.mkdirs();
                Log.e("sadjhsadkjsah", " ==--> " + titlesDir);
                OutputStream output = new FileOutputStream(titlesDir + File.separator + fileName);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow on large files. For 250000
                    // of 1000000 bytes this gives 25.
                    // With no length from the server (-1) no percentage is shown.
                    if (fileLength > 0)
                        publishProgress("" + (int) (total * 100 / fileLength));
                    Log.d("Progress: ", "" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // onPostExecute ignores this string, so success and failure are told apart only by
                // whether the file exists.
                return "Downloaded at: " + titlesDir + fileName;
            } catch (Exception e) {
                // A download cut off midway leaves no partial file, so a later tap downloads it again.
                new File(StorageUtils.getStoragePath(AddStartTitleActivity.this) + "titles" + File.separator + fileName).delete();
                Log.e("Error: ", e.getMessage());
                return "Something went wrong";
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            try {
                String percent = values[0];
                // Values above 100, as when the server reports too short a length, are shown as
                // 100 percent; a parse error is only logged.
                if (Integer.parseInt(percent) <= 100) {
                    getDownloadingText(AddStartTitleActivity.this).setText("Downloading Image .." + "(" + Integer.parseInt(percent) + "%)");
                } else {
                    getDownloadingText(AddStartTitleActivity.this).setText("Downloading Image .." + "(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String result) {
            // The rebind finds the new file for selectedTitleIndex and updates the preview and
            // output size; after a failure the file was deleted, so the preview is left unchanged.
            downloadingDialog.dismiss();
            titleAdapter.notifyDataSetChanged();
        }
    }
}
