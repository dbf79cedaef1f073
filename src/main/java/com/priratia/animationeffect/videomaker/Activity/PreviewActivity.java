/*
 * Drives the slideshow preview screen: it starts ImageCreatorService to render frames into
 * app.videoImages, and a PlaybackController posted on handler calls showNextFrame every
 * Math.round(secondsPerFrame × 30) ms to show the next rendered frame, move playSeekBar and update
 * the time labels. Bottom tabs open panels or other activities for themes, borders, overlay,
 * duration, photos, music, text and stickers. Their results come back through onActivityResult,
 * which restarts rendering, reloads music or adds sticker views. A duration change goes through
 * restartRendering and, one second later, resetPreview, which clears the rendered frames and Glide
 * caches and restarts the service, then playback five seconds after that. The done button captures
 * previewContainer with renderToBitmap into the static frameBitmap before ProgressActivity opens.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;
import com.priratia.animationeffect.videomaker.music.audio_activity_tab;
import com.priratia.animationeffect.videomaker.service.ImageCreatorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.action.OpenProgressTask;
import app.action.PreviewBitmapRunnable;
import app.action.PreviewMeasureListener;
import app.action.PreviewPathRunnable;
import app.action.PreviewSelectTask;
import app.action.StringTaskThread;

import app.effects.BorderAdapter;
import app.effects.StickerAdapter;
import adapters.ThemeAdapter;

import ads.nativead.NativeAdHelper;

import model.ImageItem;
import models.MusicData;
import model.StickerCategory;
import model.ThemeItem;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.AppStorage;
import utils.EffectSlideshow;
import utils.FileUtils;
import utils.LoadingDialog;
import utils.StickerRegistry;
import utils.StorageUtils;

import config.FrameConfig;

import music.MusicResource;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BorderAdapter.FrameEffectListener {

    /**
     * Name of the sticker category folder last loaded by loadStickerFiles; static, so it is shared
     * beyond this instance.
     */
    public static String selectedCategory;
    /**
     * Loading overlay; static. restartRendering shows it, and showNextFrame hides it once the seek
     * bar's progress is behind the count of rendered frames.
     */
    public static View loaderView;
    /**
     * Square snapshot of the preview, set by the done button just before ProgressActivity is
     * opened; static so it outlives this activity.
     */
    public static Bitmap frameBitmap;
    public RequestManager requestManager;
    public MediaPlayer mediaPlayer;
    public Handler handler = new Handler();
    public LayoutInflater inflater;
    public FrameLayout stickerContainer;
    public RecyclerView frameRecycler;
    public RelativeLayout previewContainer;
    /**
     * Counts border and sticker picks. When it equals MyApplication.adInterval it is set back to 0
     * and that pick may go through an interstitial first.
     */
    public int adCounter;
    public ImageView ivFrame;
    /**
     * Overlay animation of the selected theme; selectTheme replaces it, pause stops it and play
     * starts it again.
     */
    public EffectSlideshow.FrameSequenceHandle themeAnimator;
    public ImageView previewImage;
    /**
     * Set true by PlaybackController.reset and false by play.
     */
    public boolean isPlayBackStopped;
    public int previewWidth;
    public int previewHeight;
    public LinearLayout styleThemePanel;
    public LinearLayout framePanel;
    public LinearLayout overlayPanel;
    public ImageView ivMusic;
    public ImageView ivStyle;
    public ImageView ivFrameRecycle;
    public ImageView ivOverlay;
    public ImageView ivEditView;
    public LinearLayout llayMusic;
    public LinearLayout llayStyle;
    public LinearLayout llayFrameRecycle;
    public LinearLayout llayOverlay;
    public LinearLayout llayEditView;
    public ImageView ivAddPhoto;
    public ImageView ivAddSticker;
    public LinearLayout llayPhoto;
    public ImageView ivAddText;
    public TextView txtMusic;
    public TextView txtStyle;
    public TextView txtFrame;
    public TextView txtOverlay;
    public TextView txtEdit;
    public TextView txtPhoto;
    public TextView txtSticker;
    public TextView txtText;
    public RecyclerView rvSelectStrickers;
    public RecyclerView durationRecycler;
    /**
     * Seconds-per-image choices listed by DurationAdapter; the one equal to secondsPerFrame is
     * drawn checked.
     */
    public Float[] durationOptions = {
            1.0f,
            1.5f,
            2.0f,
            2.5f,
            3.0f,
            4.0f
    };
    public ImageView loaderSpinner;
    /**
     * Index of the next frame in app.videoImages, kept in step with playSeekBar's progress;
     * onProgressChanged copies every progress change back into it.
     */
    public int playPosition = 0;
    /**
     * The seek bar showing the progress of the playback.
     */
    public SeekBar playSeekBar;
    /**
     * The text views displaying the progress and total time of the playback.
     */
    public TextView endTimeText, currentTimeText;
    /**
     * The list of photos to show.
     */
    public ArrayList<ImageItem> selectedImages;
    /**
     * The seek bar has started to track the user's touch movement.
     */
    public boolean mTrackingTouch = false;
    /**
     * The object that controls the playback of the frames.
     */
    public PlaybackController playback = new PlaybackController();
    /**
     * The number of seconds to show each frame.
     */
    public float secondsPerFrame = 2.5f;
    /**
     * The view of the overlay.
     */
    public ImageView overlayImage;
    public ImageView storeButton;
    public MyApplication app;
    public TextView doneButton;
    public ProgressBar saveProgress;
    public RecyclerView themeRecycler;
    public ThemeAdapter themeAdapter;
    public View playPauseButton;
    public LinearLayout editContainer;
    /**
     * Only the first tap in the theme strip built by loadEffectList tries to show an interstitial.
     */
    public boolean firstThemeTap = true;
    public LinearLayout stickerPanel;
    public StickerAdapter stickerAdapter;
    /**
     * Image files of the current sticker category. loadStickerFiles refills this same list in
     * place, and StickerAdapter is built on it, so notifyDataSetChanged shows the new category.
     */
    public ArrayList<String> stickerPaths = new ArrayList<String>();
    public ImageView ivDuration;
    public TextView txtDuration;
    public ClgSingleFingerView stickerView;
    public RecyclerView stickerRecycler;
    public StickerCategoryAdapter catAdapter;
    public LinearLayout nativeAdLayout;
    /**
     * Paths in the selected theme folder other than the thumbnail, sorted by selectTheme.
     */
    public ArrayList<String> themeFrameFiles;
    public ArrayList<ThemeItem> themes = new ArrayList<>();
    public ArrayList<StickerCategory> stickers = new ArrayList<>();
    public boolean firstAdd = true;
    public ImageView stickerMore;
    /**
     * Only the first duration change sets pendingDurationAd.
     */
    public boolean firstDurationChange = true;
    public ClgSingleFingerView photoSticker;
    public LinearLayout editViewPanel;
    /**
     * Set by the first duration change; the next showNextFrame tick that has a frame ready tries
     * an interstitial and clears it.
     */
    public boolean pendingDurationAd;
    /**
     * Index into themes of the chosen theme; loadEffectList uses it to highlight a thumbnail and
     * the done button uses it to build the frame file pattern.
     */
    public int selectedThemeIndex;
    /**
     * Last non-null border from setPreviewBitmap, kept so resetPreview can show it again after a
     * restart.
     */
    public Bitmap lastBorderBitmap;

    /**
     * Called from PlaybackController.run on each tick and from onProgressChanged while the user
     * drags; synchronized so the two callers don't interleave. It takes one of three paths: past
     * the end it rewinds, if the frame at the seek position is not rendered yet it only logs,
     * otherwise it shows the frame and advances.
     */
    public final synchronized void showNextFrame() {
        try {
            // End of the seek range: everything is rewound to 0. playback.reset() pauses, so run
            // does not repost and the preview stops at the end instead of looping.
            if (playPosition >= playSeekBar.getMax()) {
                playPosition = 0;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                playSeekBar.setProgress(0);
                playback.reset();
            } else {
                // Music resumes here only after a wait for frames: position past 0, loader still
                // showing and player idle.
                if (playPosition > 0 && loaderView.getVisibility() == View.VISIBLE && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // The secondary progress is the number of frames rendered so far, so the bar shows
                // how far rendering has got.
                playSeekBar.setSecondaryProgress(app.videoImages.size());
                // A frame is shown only when the seek position is below the rendered count; for
                // example progress 40 with 40 frames rendered takes the logging branch and waits
                // for the next tick.
                if (playSeekBar.getProgress() < playSeekBar.getSecondaryProgress()) {
                    loaderView.setVisibility(View.GONE);
                    // When an interstitial is due and shown, this frame step is moved into the
                    // ad's onAdClosed, so the preview holds still while the ad is open.
                    if (pendingDurationAd && NativeAdHelper.showInterstitialAd(this, true)) {
                        MyApplication.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                pendingDurationAd = false;
                                NativeAdHelper.showInterstitialAd(PreviewActivity.this, false);
                                // Wraps the index into the rendered list; with 40 frames, position
                                // 40 becomes 0.
                                playPosition %= app.videoImages.size();
                                RequestBuilder<Bitmap> builder = requestManager.asBitmap();
                                builder = builder.load(app.videoImages.get(PreviewActivity.this.playPosition));
                                // With the memory cache skipped, each tick decodes the file from
                                // disk instead of reusing a bitmap already held for that path.
                                builder = builder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true));
                                builder.into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
                                        previewImage.setImageBitmap(result);
                                    }
                                });
                                // The position moves on even though the bitmap arrives later
                                // through the Glide target.
                                playPosition++;
                                // While the user drags, the seek bar is left where the finger is.
                                if (!mTrackingTouch) {
                                    playSeekBar.setProgress(playPosition);
                                }
                                // The max is recomputed on every shown frame. For example, with
                                // framesPerImage 20 and 8 images: 20 × 8 = 160, × 1.35 = 216.
                                playSeekBar.setMax((int) ((int) FrameConfig.framesPerImage * selectedImages.size() * 1.35));
                                // Estimated elapsed seconds: every framesPerImage + transitionFrames frames count
                                // as one image shown for secondsPerFrame seconds.
                                int progress = (int) (playPosition / (FrameConfig.framesPerImage + FrameConfig.transitionFrames) * secondsPerFrame);
                                // Seconds become mm:ss; for example 75 gives 1 and 15, shown as
                                // "01:15".
                                int min = progress / 60;
                                int sec = progress % 60;
                                currentTimeText.setText(String.format("%02d:%02d", min, sec));
                                // Total length is images × seconds per image, in seconds. For
                                // example, 8 × 2.5 = 20 gives "00:20".
                                int totalSeconds = (int) (selectedImages.size() * secondsPerFrame);
                                endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                            }
                        });
                    } else {
                        // Same frame step as in onAdClosed above, taken when no ad is due or none
                        // could be shown.
                        pendingDurationAd = false;
                        playPosition %= app.videoImages.size();
                        RequestBuilder<Bitmap> builder = requestManager.asBitmap();
                        builder = builder.load(app.videoImages.get(playPosition));
                        builder = builder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true));
                        builder.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                previewImage.setImageBitmap(resource);
                            }
                        });
                        playPosition++;
                        if (!mTrackingTouch) {
                            playSeekBar.setProgress(playPosition);
                        }
                        playSeekBar.setMax((int) ((int) FrameConfig.framesPerImage * selectedImages.size() * 1.35));
                        int progress = (int) (playPosition / (FrameConfig.framesPerImage + FrameConfig.transitionFrames) * secondsPerFrame);
                        int min = progress / 60;
                        int sec = progress % 60;
                        currentTimeText.setText(String.format("%02d:%02d", min, sec));
                        int totalSeconds = (int) (selectedImages.size() * secondsPerFrame);
                        endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                    }
                } else {
                    // Frame not rendered yet; nothing changes and the next tick checks again.
                    Log.e("displayImage", "displayImage");
                }
            }
        } catch (Exception e) {
            // Any failure is printed and recreates requestManager. The tick chain keeps
            // running, because PlaybackController.run reposts after this returns.
            e.printStackTrace();
            // A fresh RequestManager replaces the old one so later ticks load through it.
            requestManager = Glide.with(this);
        }
    }

    /**
     * Each entry in the theme directory becomes a ThemeItem: folder name, its thumb.png path, and
     * the folder path, stored as folderPath.
     */
    public final void loadThemes() {
        // The list is rebuilt from scratch on each call; if the theme folder is not a directory,
        // themes stays empty.
        themes.clear();

        File themeLocation = new File(StorageUtils.getThemeDir(PreviewActivity.this));
        if (themeLocation.isDirectory()) {
            for (File file : themeLocation.listFiles()) {
                themes.add(new ThemeItem(file.getAbsoluteFile().getName(), file.getAbsoluteFile() + "/thumb.png", String.valueOf(file.getAbsoluteFile())));

                // Logs every theme collected so far.
                for (int i = 0; i < themes.size(); i++) {
                    Log.e("loadThemes name = " + i, themes.get(i).name);
                    Log.e("loadThemes icon = " + i, themes.get(i).iconPath);
                    Log.e("loadThemes zip = " + i, themes.get(i).folderPath);

                }
            }
        }
    }

    /**
     * Starts rendering over with the current theme. It raises MyApplication.isRestarting, stops
     * the render service, clears Glide's memory cache and the rendered frame list, shows the
     * loader and stops music, then calls resetPreview one second later, which restarts everything.
     */
    public final void restartRendering() {
        MyApplication.isRestarting = true;
        stopService(new Intent(PreviewActivity.this, ImageCreatorService.class));
        requestManager = Glide.with(PreviewActivity.this);
        Glide.get(PreviewActivity.this).clearMemory();

        String name = app.selectedTheme.toString();
        new StringTaskThread(this, name).start();
        // With the list empty, showNextFrame sets the secondary progress to 0 and no frame can be
        // shown until the service renders new ones.
        app.videoImages.clear();

        app.setCurrentTheme(app.selectedTheme.toString());
        loaderView.setVisibility(View.VISIBLE);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        // The one-second delay lets the stopped service and StringTaskThread run before
        // resetPreview starts a new service.
        new Handler().postDelayed(() -> resetPreview(), 1000);

    }

    /**
     * Tears down the rendered output and starts again: it removes the frame files' media-store
     * entries, hands every cache file to a cleanup thread, restarts ImageCreatorService with the
     * current theme, rewinds playback and clears Glide's caches. After five seconds it restarts
     * playback and puts the last border back.
     */
    public void resetPreview() {
        MyApplication.needsRestart = false;

        // Each path is scanned and, in the callback, its media-store row is deleted. If deleting
        // by the returned uri throws, it tries again with the path parsed as a Uri; errors from
        // both are only printed.
        MediaScannerConnection.scanFile(this, app.videoImages.toArray(new String[app.videoImages.size()]), null, (path, uri) -> {
            try {
                PreviewActivity.this.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    PreviewActivity.this.getContentResolver().delete(Uri.parse(path), null, null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        app.videoImages.clear();
        app.videoImages = new ArrayList<>();

        // Each file in the cache folder gets its own FileCleanupThread.
        for (File file : AppStorage.cacheDir.listFiles()) {
            new AppStorage.FileCleanupThread(file).start();
        }

        // isRestarting, raised in restartRendering, is lowered here, before the service is started
        // again.
        MyApplication.isRestarting = false;
        Log.e("reset: ", "1111111111112222222222222223333333333333333333");
        Intent intent = new Intent(app, ImageCreatorService.class);
        intent.putExtra("selected_theme", app.getCurrentTheme());
        app.startService(intent);

        // The pending tick is removed before reset so no frame from the old run is shown.
        handler.removeCallbacks(playback);
        playback.reset();

        Glide.get(this).clearMemory();

        // Glide's clearDiskCache must run off the main thread, hence the new Thread.
        new Thread(() -> Glide.get(this).clearDiskCache()).start();

        requestManager = Glide.with(this);

        // Five seconds gives the new service time to render frames before playback and music start
        // again.
        new Handler().postDelayed(() -> {
            startPlayback();
            if (lastBorderBitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(lastBorderBitmap, 400, 400, false);
                ivFrame.setImageBitmap(scaled);
            }
        }, 5000);


    }

    @Override
    public void onFrameSelected(int position, Bitmap effectBitmap) {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);

        if (adCounter == MyApplication.adInterval) {

            adCounter = 0;

            if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {

                loadingDialog.show(getFragmentManager(), "");
                new Handler().postDelayed(new PreviewBitmapRunnable(this, loadingDialog, position, effectBitmap), 800);

                return;
            }
            // Equal count but no loaded ad: the pick is applied right away.
            if (position == 0) {
                setPreviewBitmap(null);

                return;
            }
        } else {

            adCounter++;
            if (position == 0) {
                setPreviewBitmap(null);

                return;
            }
        }

        // Any non-zero position with no ad in the way shows the chosen border.
        setPreviewBitmap(effectBitmap);
    }


    /**
     * Switches the overlay to theme `position`. overlayImage must already be set, which
     * loadEffectList does, so callers run loadEffectList first.
     */
    public void selectTheme(int position) {

        // The running overlay animation is stopped before it is replaced.
        if (themeAnimator != null) {
            themeAnimator.stop();
        }
        selectedThemeIndex = position;
        Log.e("sdahskjdsha ", " selected index " + themes.get(position).folderPath);

        themeFrameFiles = new ArrayList<>();

        File themeFolder = new File(themes.get(position).folderPath);
        File[] files = themeFolder.listFiles();

        for (File file : files) {
            // The test is on the whole path, so any path containing "thumb" is left out.
            if (!file.getAbsolutePath().contains("thumb"))
                themeFrameFiles.add(file.getAbsolutePath());
        }

        // Case-insensitive sort of the frame paths.
        Collections.sort(themeFrameFiles, (o1, o2) -> o1.compareToIgnoreCase(o2));

        ArrayList<String> themeFiles = new ArrayList<>();
        // Only the count of sorted files is used: paths d1.png up to d(n−1).png are built, so a
        // folder with five non-thumbnail files gives d1 to d4.
        for (int idx = 1; idx < themeFrameFiles.size(); idx++) {
            themeFiles.add(themeFolder.getAbsolutePath() + "/d" + idx + ".png");
        }
        // EffectSlideshow plays those paths on overlayImage, and the handle is kept so play and
        // pause can start and stop it.
        themeAnimator = EffectSlideshow.getInstance(this).load(overlayImage, themeFiles, 20);
        themeAnimator.start();

        // Tells the done button to pass this theme's frame pattern on to
        // StorageUtils.framePattern.
        StorageUtils.isThemeSelected = true;

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app.isEditMode = false;
        if (resultCode == RESULT_OK) {
            Log.e("dsddsdsad", " ---> " + requestCode);
            // Request 100 skips all these branches and reaches the theme handling after them.
            if (requestCode != 100) {
                if (requestCode == 101) {
                    // With custom music marked, startPlayback prepares that track directly instead
                    // of running AudioLoaderThread.
                    app.customMusicSelected = true;
                    playPosition = 0;

                    prepareMedia();

                    resetTabs();
                    txtMusic.setTextColor(getResources().getColor(R.color.black));

                    ivMusic.setColorFilter(getResources().getColor(R.color.transparent));
                    return;
                }
                if (requestCode == 444) {
                    loadStickers();
                    // The result is matched against category thumbnail paths. If more than one
                    // path contains it, each match clears the others, so the last one stays
                    // selected.
                    String result = data.getStringExtra("result");
                    for (int j = 0; j < stickers.size(); j++) {
                        if (stickers.get(j).thumbPath.contains(result)) {
                            for (int i = 0; i < stickers.size(); i++) {
                                stickers.get(i).selected = false;
                            }
                            stickers.get(j).selected = true;
                            loadStickerFiles(result);
                            // Restarts ticks after the store paused them; the category's files are
                            // now in stickerPaths.
                            playback.play();
                            stickerAdapter.notifyDataSetChanged();
                            catAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                if (requestCode == 4444) {
                    for (int i = 0; i < this.app.getSelectedImages().size(); i++) {
                        Log.e("spider-after", this.app.getSelectedImages().get(i).imagePath);
                    }
                    // A restart is needed when the new list is shorter or any old position holds a
                    // different path. Appending alone keeps the frames: old [a, b] and new [a, b,
                    // c] passes, while new [b, a, c] fails at index 0.
                    boolean isNeedRestart = false;
                    if (this.selectedImages.size() <= this.app.getSelectedImages().size()) {
                        for (int i = 0; i < this.selectedImages.size(); i++) {
                            if (!this.selectedImages.get(i).imagePath.equals(this.app.getSelectedImages().get(i).imagePath)) {
                                MyApplication.needsRestart = true;
                                isNeedRestart = true;
                                break;
                            }
                        }
                    } else {
                        MyApplication.needsRestart = true;
                        isNeedRestart = true;
                        Log.e("isNeedRestart", "isNeedRestart size");
                    }
                    if (isNeedRestart) {
                        // Rendering is stopped and playback rewound; ResetServiceRunnable starts
                        // the service again one second later from an empty frame list.
                        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                        playback.reset();

                        playSeekBar.postDelayed(new ResetServiceRunnable(), 1000);
                        // The end time is count × secondsPerFrame, as onCreate shows it. The new
                        // max is (count − 1) × 30; for example, 5 images gives 120.
                        int totalSeconds = (int) (this.app.getSelectedImages().size() * secondsPerFrame);
                        selectedImages = this.app.getSelectedImages();
                        playSeekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                        endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                    } else {
                        // No restart needed: the service is run again only if it has already
                        // finished, starting from an empty frame list at position 0.
                        if (ImageCreatorService.isFinished) {
                            MyApplication.needsRestart = false;
                            this.app.videoImages.clear();
                            this.app.minPosition = Integer.MAX_VALUE;
                            Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                            intent.putExtra("selected_theme", this.app.getCurrentTheme());
                            startService(intent);
                            this.playPosition = 0;
                            this.playSeekBar.setProgress(0);
                        }
                        int totalSeconds = (int) (this.app.getSelectedImages().size() * secondsPerFrame);
                        this.selectedImages = this.app.getSelectedImages();
                        this.playSeekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                        this.endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                    }
                    return;
                }
                if (requestCode == 5555) {
                    playback.reset();
                    // Inflating with a root attaches the layout to stickerContainer and returns the
                    // container, so the new sticker view is its last child.
                    FrameLayout layout = (FrameLayout) this.inflater.inflate(R.layout.raw_image_sticker, this.stickerContainer);
                    this.stickerView = (ClgSingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
                    // The tag index is the registry size before the add, which matches the index
                    // given to the new StickerEntry.
                    this.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                    ArrayList<StickerEntry> entries = StickerRegistry.stickers;
                    entries.add(new StickerEntry(this.stickerView, entries.size()));
                    // The new sticker becomes the selected one, the last in the registry.
                    StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                    // The drawable is the static screenshot left by TextnewActivity.
                    this.stickerView.setDrawable(new BitmapDrawable(getResources(), TextnewActivity.screenshot));
                    this.stickerView.refresh();
                    // Controls are hidden on every sticker, including the new one.
                    for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                        StickerRegistry.stickers.get(i).view.hideControls();
                    }
                }
                return;
            }


            // Theme store result: themes are reloaded so a newly installed folder is found, and
            // the name is matched without regard to case. loadEffectList runs before selectTheme
            // so overlayImage and the strip exist.
            loadThemes();
            String themeName = data.getStringExtra("result").toLowerCase();
            for (int j = 0; j < this.themes.size(); j++) {
                if (themes.get(j).name.equalsIgnoreCase(themeName))
                {
                    loadEffectList();
                    selectTheme(j);
                    playback.play();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Tapping the preview toggles between play and pause.
        switch (v.getId()) {
            case R.id.video_clicker:
                if (playback.isPaused) {
                    playback.play();
                } else {
                    playback.pause();
                }
                break;
            case R.id.ivBack:
                onBackPressed();
                break;

        }
    }

    /**
     * Sets up everything in order: ads, the render service, views and listeners, the initial seek
     * range and time, then bundled theme and sticker assets, the theme strip with theme 0, and the
     * sticker categories.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview);

        LinearLayout adLayout = findViewById(R.id.adView);

        NativeAdHelper.loadBannerAd(this, adLayout);
        NativeAdHelper.showInterstitialAd(this, false);

        NativeAdHelper.showNativeAd(PreviewActivity.this, null, true);

        app = MyApplication.instance;
        // Frames from an earlier session are dropped before the service starts filling the list
        // again.
        app.videoImages.clear();

        MyApplication.needsRestart = false;

        Context context = getApplicationContext();
        // Rendering starts before the views are built, so frames begin arriving while the rest of
        // onCreate runs.
        Intent renderIntent = new Intent(context, ImageCreatorService.class);
        renderIntent.putExtra("selected_theme", app.getCurrentTheme());
        startService(renderIntent);

        storeButton = findViewById(R.id.imgStore);
        // The store needs a network; playback is paused before it opens as request 100.
        storeButton.setOnClickListener(v -> {
            if (isOnline(PreviewActivity.this)) {
                playback.pause();
                startActivityForResult(new Intent(PreviewActivity.this, StoreActivity.class), 100);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });

        this.stickerContainer = (FrameLayout) findViewById(R.id.llContainer);
        this.previewContainer = (RelativeLayout) findViewById(R.id.ll_bitmapSF);
        this.ivFrame = (ImageView) findViewById(R.id.mIvFrame);

        this.frameRecycler = (RecyclerView) findViewById(R.id.recyclerFrameEffect);

        loaderView = findViewById(R.id.flLoader);

        loaderSpinner = findViewById(R.id.iv_gifff);
        // The loader icon spins a full turn every 500 ms around its centre, without end.
        final RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(500);
        anim.setRepeatCount(Animation.INFINITE);
        loaderSpinner.startAnimation(anim);

        nativeAdLayout = findViewById(R.id.nativeAdll);
        NativeAdHelper.showNativeAd(PreviewActivity.this, nativeAdLayout, true);

        // The empty listener makes the loader take taps, so views under it don't react while
        // frames render.
        loaderView.setOnClickListener(v -> { });

        this.previewImage = (ImageView) findViewById(R.id.previewImageView1);

        this.playSeekBar = (SeekBar) findViewById(R.id.sbPlayTime);
        this.endTimeText = (TextView) findViewById(R.id.tvEndTime);
        this.currentTimeText = (TextView) findViewById(R.id.tvTime);
        this.editContainer = (LinearLayout) findViewById(R.id.llEdit);
        this.playPauseButton = findViewById(R.id.ivPlayPause);
        themeRecycler = findViewById(R.id.rvThemes);
        durationRecycler = (RecyclerView) findViewById(R.id.rvDuration);

        // Orientation 0 is horizontal.
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));

        ArrayList<Bitmap> frames = new ArrayList<>();
        try {
            // Each asset in Border is decoded into a bitmap for BorderAdapter. If listing or
            // opening one fails, the catch ends the loop and the frames decoded so far are kept.
            String[] assets = getAssets().list("Border");
            for (String asset : assets) {
                InputStream border = getAssets().open("Border" + File.separator + asset);
                frames.add(BitmapFactory.decodeStream(border));
                border.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.frameRecycler.setAdapter(new BorderAdapter(this, frames));
        this.frameRecycler.setItemAnimator(new DefaultItemAnimator());
        this.previewImage.getViewTreeObserver().addOnPreDrawListener(new PreviewMeasureListener(this));

        // The saved seconds per image drive the tick delay and the time labels.
        secondsPerFrame = app.getFrameDuration();
        inflater = LayoutInflater.from(this);
        requestManager = Glide.with(this);

        app = MyApplication.instance;

        for (int i = 0; i < app.getSelectedImages().size(); i++) {
            Log.e("sdsadjaksajd", " ---- " + app.getSelectedImages().get(i).imagePath);
        }
        selectedImages = app.getSelectedImages();

        // Initial seek range; showNextFrame resets the max with a factor of 1.35 once frames show.
        playSeekBar.setMax((int) (selectedImages.size() * (int) FrameConfig.framesPerImage * 1.2));
        // For example, 30 images at 2.5 s give 75 s, shown as "01:15".
        int totalSeconds = (int) (selectedImages.size() * secondsPerFrame);
        endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));

        themeAdapter = new ThemeAdapter(this);
        themeRecycler.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        themeRecycler.setItemAnimator(new DefaultItemAnimator());
        themeRecycler.setAdapter(themeAdapter);

        durationRecycler.setHasFixedSize(true);
        durationRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        durationRecycler.setAdapter(new DurationAdapter());

        // The first chosen photo is shown at once, before any rendered frame exists.
        requestManager.load(app.getSelectedImages().get(0).imagePath).into(previewImage);
        // Music is loaded and ticks start; frames appear as the service delivers them.
        startPlayback();

        findViewById(R.id.video_clicker).setOnClickListener(this);
        this.playSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        this.stickerPanel = (LinearLayout) findViewById(R.id.stickerLayout);
        this.rvSelectStrickers = (RecyclerView) findViewById(R.id.rvselect_strickers);
        // Stickers of a category are laid out five per row.
        this.rvSelectStrickers.setLayoutManager(new GridLayoutManager(this, 5));

        this.styleThemePanel = (LinearLayout) findViewById(R.id.ll_styletheme_layout);
        this.llayStyle = (LinearLayout) findViewById(R.id.ll_ivStyle_theme_click);
        this.ivStyle = (ImageView) findViewById(R.id.ivStyle_theme);
        this.txtStyle = (TextView) findViewById(R.id.txtStyle);

        // Each tab handler greys all tabs and hides all panels through resetTabs, then highlights
        // itself and shows its own panel.
        llayStyle.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(llayStyle);
            resetTabs();
            this.ivStyle.setColorFilter(getResources().getColor(R.color.black));
            this.styleThemePanel.setVisibility(View.VISIBLE);
            this.txtStyle.setTextColor(getResources().getColor(R.color.black));
        });

        this.framePanel = (LinearLayout) findViewById(R.id.ll_frame_layout);
        this.llayFrameRecycle = (LinearLayout) findViewById(R.id.ll_ivFramerecycle_click);
        this.ivFrameRecycle = (ImageView) findViewById(R.id.ivFramerecycle);
        this.txtFrame = (TextView) findViewById(R.id.txtFrame);

        llayFrameRecycle.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(llayFrameRecycle);
            resetTabs();
            editViewPanel.setVisibility(View.VISIBLE);
            framePanel.setVisibility(View.VISIBLE);
            ivFrameRecycle.setColorFilter(getResources().getColor(R.color.black));
            txtFrame.setTextColor(getResources().getColor(R.color.black));
        });


        this.llayOverlay = (LinearLayout) findViewById(R.id.ll_ivoverlay_click);
        this.overlayPanel = (LinearLayout) findViewById(R.id.ll_overlay_layout);
        this.ivOverlay = (ImageView) findViewById(R.id.ivoverlay);
        this.txtOverlay = (TextView) findViewById(R.id.txtOverlay);

        llayOverlay.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(llayOverlay);
            resetTabs();
            overlayPanel.setVisibility(View.VISIBLE);
            ivOverlay.setColorFilter(getResources().getColor(R.color.black));
            txtOverlay.setTextColor(getResources().getColor(R.color.black));

        });

        this.llayPhoto = (LinearLayout) findViewById(R.id.ll_ibAddPhoto_click);
        this.txtPhoto = (TextView) findViewById(R.id.txtPhoto);
        this.ivAddPhoto = (ImageView) findViewById(R.id.ibAddPhoto);

        llayPhoto.setOnClickListener(v -> {


            NativeAdHelper.animateViewPop(llayPhoto);
            resetTabs();
            // Marks a restart before the gallery opens; the 4444 result decides whether one is
            // really needed by comparing photo lists.
            MyApplication.needsRestart = true;
            app.isEditMode = true;

            for (int i = 0; i < app.getSelectedImages().size(); i++) {
                Log.e("spider-before", app.getSelectedImages().get(i).imagePath);
            }
            startActivityForResult(new Intent(PreviewActivity.this, GalleryActivity.class).putExtra("onActivity", true), 4444);
            ivAddPhoto.setColorFilter(getResources().getColor(R.color.black));
            txtPhoto.setTextColor(getResources().getColor(R.color.black));

        });

        this.editViewPanel = (LinearLayout) findViewById(R.id.ll_edit_view);
        this.llayEditView = (LinearLayout) findViewById(R.id.ll_iveditview_click);

        this.ivEditView = (ImageView) findViewById(R.id.iveditview);
        this.txtEdit = (TextView) findViewById(R.id.txtEdit);

        llayEditView.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(llayEditView);
            resetTabs();
            editViewPanel.setVisibility(View.VISIBLE);

            ivEditView.setColorFilter(getResources().getColor(R.color.black));
            txtEdit.setTextColor(getResources().getColor(R.color.black));

        });

        this.llayMusic = (LinearLayout) findViewById(R.id.ll_ibAddMusic_click);
        this.txtMusic = (TextView) findViewById(R.id.txtMusic);
        this.ivMusic = (ImageView) findViewById(R.id.ibAddMusic);

        // Music is stopped before the picker opens as request 101.
        llayMusic.setOnClickListener(v -> {
            if (mediaPlayer != null)
                mediaPlayer.stop();
            NativeAdHelper.animateViewPop(llayMusic);
            resetTabs();
            ivMusic.setColorFilter(getResources().getColor(R.color.black));
            txtMusic.setTextColor(getResources().getColor(R.color.black));
            startActivityForResult(new Intent(PreviewActivity.this, audio_activity_tab.class), 101);
        });

        this.ivAddText = (ImageView) findViewById(R.id.ibAddText);
        this.txtText = (TextView) findViewById(R.id.txtText);

        ivAddText.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(ivAddText);
            resetTabs();
            ivAddText.setColorFilter(getResources().getColor(R.color.black));
            txtText.setTextColor(getResources().getColor(R.color.black));
            // The text editor returns through request 5555 with its image in
            // TextnewActivity.screenshot.
            startActivityForResult(new Intent(PreviewActivity.this, TextnewActivity.class), 5555);
        });

        this.ivAddSticker = (ImageView) findViewById(R.id.ibAddStrickers);
        this.txtSticker = (TextView) findViewById(R.id.txtSticker);

        ivAddSticker.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(ivAddSticker);
            resetTabs();
            rvSelectStrickers.setVisibility(View.VISIBLE);
            stickerPanel.setVisibility(View.VISIBLE);
            ivAddSticker.setColorFilter(getResources().getColor(R.color.black));
            txtSticker.setTextColor(getResources().getColor(R.color.black));

            // A new StickerAdapter over stickerPaths is built each time the tab opens. Its pick
            // listener follows the same adCounter pacing as onFrameSelected, with
            // PreviewPathRunnable applying the pick 800 ms after the loading dialog.
            stickerAdapter = new StickerAdapter(stickerPaths, this);
            rvSelectStrickers.setAdapter(stickerAdapter);
            Log.e("sadjdkjslasd", " --- called");

            stickerAdapter.listener = (view, path) -> {
                LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.setCancelable(false);

                if (adCounter == MyApplication.adInterval) {

                    adCounter = 0;

                    if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {

                        loadingDialog.show(getFragmentManager(), "");
                        new Handler().postDelayed(new PreviewPathRunnable(this, loadingDialog, path), 800);

                    } else {

                        addPhotoSticker(path);
                    }


                } else {

                    adCounter++;
                    addPhotoSticker(path);
                }


            };
        });


        this.ivDuration = (ImageView) findViewById(R.id.ibAddDuration);
        this.txtDuration = (TextView) findViewById(R.id.txtDuration);


        // The duration list sits inside editViewPanel, so both are made visible.
        ivDuration.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(ivDuration);
            resetTabs();
            editViewPanel.setVisibility(View.VISIBLE);
            durationRecycler.setVisibility(View.VISIBLE);
            ivDuration.setColorFilter(getResources().getColor(R.color.black));
            txtDuration.setTextColor(getResources().getColor(R.color.black));
        });

        doneButton = findViewById(R.id.iv_next_done);
        saveProgress = findViewById(R.id.ProgressBarsaveData1);
        doneButton.setVisibility(View.VISIBLE);
        saveProgress.setVisibility(View.GONE);
        doneButton.setOnClickListener(v -> {
            NativeAdHelper.animateViewPop(doneButton);
            // Sticker controls are hidden so their handles are not drawn into the snapshot.
            if (stickerView != null) {
                stickerView.hideControls();
            }
            if (photoSticker != null) {
                photoSticker.hideControls();
            }
            frameBitmap = renderToBitmap(previewContainer);
            if (StorageUtils.isThemeSelected) {
                // The pattern keeps a %d placeholder for frame numbers of the selected theme
                // folder.
                StorageUtils.framePattern = themes.get(selectedThemeIndex).folderPath + "/d%d.png";
                Log.e("spiderloadProgress: ", StorageUtils.framePattern);
            }
            // Ticks stop before the next screen opens.
            handler.removeCallbacks(playback);

            // If an interstitial is shown, OpenProgressTask is set as its listener; otherwise
            // ProgressActivity opens now and this activity finishes.
            if (NativeAdHelper.showInterstitialAd(this, true)) {
                MyApplication.interstitialAd.setAdListener(new OpenProgressTask(this));
            } else {
                startActivity(new Intent(app, ProgressActivity.class));
                finish();
            }


            // The done button is swapped for a progress bar; onResume swaps them back.
            doneButton.setVisibility(View.GONE);
            saveProgress.setVisibility(View.VISIBLE);
        });

        // The bundled theme is unzipped from assets only when its folder is missing, so it can be
        // listed by loadThemes below.
        String themePath = StorageUtils.getThemeDir(this) + "/theme1";
        File themeFolder = new File(themePath);
        if (!themeFolder.exists()) {
            try {
                FileUtils.unzip(
                        getAssets().open("theme1.zip"),
                        StorageUtils.getThemeDir(this) + "/theme1"
                );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        loadThemes();
        loadEffectList();
        // The first theme is applied at start; this indexes themes, so the theme folder needs at
        // least one entry.
        selectTheme(0);

        // The bundled stickers are unpacked the same way as the theme.
        String stickerPath = StorageUtils.getStickerDir(this) + "/stiker";
        File stickerFolder = new File(stickerPath);
        if (!stickerFolder.exists()) {
            try {
                FileUtils.unzip(
                        getAssets().open("stiker.zip"),
                        StorageUtils.getStickerDir(this) + "/stiker"
                );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        loadStickers();
        loadStickerFiles("stiker");
        // The first category is marked as selected for the category strip.
        stickers.get(0).selected = true;

        this.stickerMore = findViewById(R.id.stickerMore);

        stickerRecycler = findViewById(R.id.rvcat_strickers);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        catAdapter = new StickerCategoryAdapter();
        stickerRecycler.setAdapter(catAdapter);

        // The sticker store needs a network and returns through request 444.
        stickerMore.setOnClickListener(v -> {

            if (isOnline(PreviewActivity.this)) {

                startActivityForResult(new Intent(PreviewActivity.this, StickerStoreActivity.class), 444);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the theme strip in effectLayout: one thumbnail per entry in the theme folder, with
     * clickedIndex used as an index into themes. Both lists read listFiles of the same folder. It
     * also sets overlayImage, which selectTheme draws on.
     */
    public final void loadEffectList() {
        overlayImage = findViewById(R.id.ivOverlay);
        final LinearLayout themeList = (LinearLayout) findViewById(R.id.effectLayout);
        themeList.removeAllViews();
        final LayoutInflater inflater = getLayoutInflater();


        List<Bitmap> itemList = new ArrayList<>();
        File[] themeFiles = new File(StorageUtils.getThemeDir(this)).listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < themeFiles.length; i++) {
            // decodeFile gives null when thumb.png can't be decoded, and that entry then shows no
            // image.
            itemList.add(BitmapFactory.decodeFile(themeFiles[i].getAbsolutePath() + "/thumb.png", options));
        }
        final List<ImageView> views = new ArrayList<>(itemList.size());
        for (int i = 0; i < itemList.size(); i++) {
            View frameItem = inflater.inflate(R.layout.item_theme, themeList, false);
            final ImageView imageView = (ImageView) frameItem.findViewById(R.id.effectItem);
            imageView.setImageBitmap(itemList.get(i));
            // The current theme is drawn selected when the strip is rebuilt.
            if (i == selectedThemeIndex) {
                imageView.setSelected(true);
            }
            final int clickedIndex = i;
            imageView.setOnClickListener(v -> {
                // Selection is exclusive: all thumbnails are cleared, then the tapped one is set.
                for (ImageView view : views) {
                    view.setSelected(false);
                }
                imageView.setSelected(true);

                // On the first tap, if an interstitial is shown, PreviewSelectTask gets the index
                // as the ad listener; otherwise the theme is applied and played at once.
                if (firstThemeTap) {
                    firstThemeTap = false;
                    if (NativeAdHelper.showInterstitialAd(PreviewActivity.this, true)) {
                        MyApplication.interstitialAd.setAdListener(new PreviewSelectTask(this, clickedIndex));
                    } else {
                        selectTheme(clickedIndex);
                        playback.play();
                    }
                } else {
                    selectTheme(clickedIndex);
                    playback.play();
                }

            });
            views.add(imageView);
            themeList.addView(frameItem.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * One category per entry in the sticker folder, each with its thumb.png path and not selected.
     */
    public final void loadStickers() {
        stickers.clear();
        File[] stickerDirs = new File(StorageUtils.getStickerDir(this)).listFiles();
        for (File dir : stickerDirs) {
            stickers.add(new StickerCategory(dir.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", dir.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player. The extra prepare() then throws
     * IllegalStateException, which is ignored; looping is set so the track repeats under the
     * frames. The previous player is released first.
     */
    public final void prepareMedia() {

        // With no music data nothing changes and any current player is kept.
        MusicData music = app.getMusicData();
        if (music != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = MediaPlayer.create(PreviewActivity.this, Uri.parse(music.path));
            this.mediaPlayer.setLooping(true);
            try {
                this.mediaPlayer.prepare();
            } catch (IllegalStateException e) {
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Custom music is prepared and played directly; otherwise AudioLoaderThread first copies the
     * theme's track to a file, then prepares and plays it on the UI thread.
     */
    public void startPlayback() {
        if (app.customMusicSelected) {
            playPosition = 0;
            prepareMedia();
            playback.play();
        } else {
            new AudioLoaderThread().start();
        }
    }

    /**
     * Draws `view` at its measured size, then scales it to cover a FrameConfig.width square,
     * centred, with the overflow cut. For example, a 1080 × 1350 view with width 720: sw 0.667 and
     * sh 0.533, fs 0.667, scaled to 720 × 900, placed at top −90, so 90 px are lost above and
     * below when the height is also 720.
     */
    public Bitmap renderToBitmap(View view) {
        // The new layout params only take effect on the next layout; this capture uses the
        // measurements the view already has.
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        int w = bitmap.getWidth(),
                h = bitmap.getHeight();
        // Both scale factors use the width, so the target area is a square of that side.
        float scale = FrameConfig.width;
        float sw = scale / w;
        float sh = scale / h;
        float fs = Math.max(sw, sh);
        float scaledWidth = w * fs;
        float scaledHeight = h * fs;
        RectF rectF = new RectF(
                ((scale - scaledWidth) / 2),
                ((scale - scaledHeight) / 2),
                scaledWidth + ((scale - scaledWidth) / 2),
                scaledHeight + ((scale - scaledHeight) / 2)
        );
        // The output bitmap is FrameConfig.width × FrameConfig.height and keeps the captured
        // bitmap's config.
        Bitmap scaledBitmap = Bitmap.createBitmap(
                FrameConfig.width,
                FrameConfig.height,
                bitmap.getConfig()
        );
        Canvas scaledCanvas = new Canvas(scaledBitmap);
        scaledCanvas.drawBitmap(
                bitmap,
                null,
                rectF,
                null
        );
        return scaledBitmap;
    }


    public boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // True when getActiveNetworkInfo reports an active network; null means none.
        return info != null;
    }


    /**
     * Rewinds playback, then adds the image at `path` as a new sticker on top. It follows the same
     * registry index rules as text stickers.
     */
    public final void addPhotoSticker(String path) {

        // The sticker image is read straight from the file path.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());

        playback.reset();
        FrameLayout layout = (FrameLayout) this.inflater.inflate(R.layout.raw_image_sticker, this.stickerContainer);
        this.photoSticker = (ClgSingleFingerView) layout.getChildAt(layout.getChildCount() - 1);
        this.photoSticker.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
        ArrayList<StickerEntry> entries = StickerRegistry.stickers;
        entries.add(new StickerEntry(this.photoSticker, entries.size()));
        StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
        this.photoSticker.setDrawable(new BitmapDrawable(getResources(), bitmap));
        this.photoSticker.refresh();
        for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
            StickerRegistry.stickers.get(i).view.hideControls();
        }
    }

    /**
     * Points selectedCategory at `categoryName` and refills stickerPaths with every path in that
     * folder not containing "thumb". A missing folder leaves the list empty.
     */
    public void loadStickerFiles(String categoryName) {
        selectedCategory = categoryName;
        stickerPaths.clear();
        File categoryFolder = new File(StorageUtils.getStickerDir(this) + "/" + selectedCategory);
        if (categoryFolder.isDirectory()) {
            for (File file : categoryFolder.listFiles()) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only brings the edit bar back; a second one stops music and
        // rendering and closes the screen.
        if (editContainer.getVisibility() != View.VISIBLE) {
            editContainer.setVisibility(View.VISIBLE);
            app.isEditMode = false;
            return;
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses frames, overlay and music; nothing restarts them automatically
        // on resume.
        playback.pause();
    }

    @Override
    public void onResume() {

        // Brings back the done button after the progress bar replaced it, for example when
        // returning from an ad.
        doneButton.setVisibility(View.VISIBLE);
        saveProgress.setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean triggerByUser) {
        // Every change, programmatic or not, sets playPosition, so showNextFrame's setProgress
        // calls also pass through here.
        playPosition = progress;
        if (mTrackingTouch) {
            // While dragging, the thumb can't pass the rendered frames: dragging to 120 with 80
            // frames rendered snaps back to 80, and that frame is shown at once.
            sb.setProgress(Math.min(progress, sb.getSecondaryProgress()));
            showNextFrame();
            if (mediaPlayer != null) {
                // For example, position 60 at 2.5 s per image: 60 / 30 = 2, × 2.5 = 5 s, 5000 ms,
                // then wrapped by the track length.
                try {
                    // map the frame position to a time in the looping music
                    mediaPlayer.seekTo((int) ((playPosition / 30f) * secondsPerFrame * 1000) % mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
        mTrackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        mTrackingTouch = false;
    }

    /**
     * Null clears the shown border but keeps lastBorderBitmap, so resetPreview can put the previous
     * border back. The scale to 400x400 ignores aspect ratio and uses no filtering.
     */
    public final void setPreviewBitmap(Bitmap itemBitmap) {
        if (itemBitmap == null) {
            ivFrame.setImageBitmap(null);
            return;
        }
        lastBorderBitmap = itemBitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(itemBitmap, 400, 400, false);
        ivFrame.setImageBitmap(scaled);
    }

    /**
     * Puts every tab back to its idle look: icons grey, labels black and all tool panels hidden.
     * Callers then highlight one tab.
     */
    public final void resetTabs() {
        this.ivAddPhoto.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.ivMusic.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.ivStyle.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.styleThemePanel.setVisibility(View.GONE);
        this.ivFrameRecycle.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.framePanel.setVisibility(View.GONE);
        this.ivEditView.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.editViewPanel.setVisibility(View.GONE);
        this.ivOverlay.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.overlayPanel.setVisibility(View.GONE);
        txtOverlay.setTextColor(getResources().getColor(R.color.black));
        this.txtStyle.setTextColor(getResources().getColor(R.color.black));
        txtMusic.setTextColor(getResources().getColor(R.color.black));
        txtFrame.setTextColor(getResources().getColor(R.color.black));
        txtEdit.setTextColor(getResources().getColor(R.color.black));
        txtPhoto.setTextColor(getResources().getColor(R.color.black));
        this.stickerPanel.setVisibility(View.GONE);
        this.rvSelectStrickers.setVisibility(View.GONE);
        this.durationRecycler.setVisibility(View.GONE);
        this.ivAddSticker.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.ivAddText.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.ivDuration.setColorFilter(getResources().getColor(R.color.txt_gray));
        this.txtSticker.setTextColor(getResources().getColor(R.color.black));
        this.txtText.setTextColor(getResources().getColor(R.color.black));
        this.txtDuration.setTextColor(getResources().getColor(R.color.black));

    }

    /**
     * Self-reposting tick on handler: each run shows one frame and posts the next after
     * Math.round(secondsPerFrame × 30) ms, for example 75 ms at 2.5 s or 120 ms at 4.0 s. play
     * starts the chain, pause ends it at the next tick, and reset pauses and rewinds.
     */
    public class PlaybackController implements Runnable {

        /**
         * Read by run after each frame; while true no new tick is posted.
         */
        public boolean isPaused;

        ArrayList<String> frameList = new ArrayList<>();

        public PlaybackController() {
            this.isPaused = false;
        }

        @Override
        public void run() {
            // The frame is shown before the pause check, so a tick already queued still shows one
            // frame after pause.
            showNextFrame();
            if (!this.isPaused) {
                handler.postDelayed(playback, Math.round(secondsPerFrame * 30));
            }
        }

        /**
         * Stops the overlay and music and fades the play button in. A pending tick is not removed;
         * it runs once more and then stops reposting.
         */
        public void pause() {
            if (themeAnimator != null)
                themeAnimator.stop();
            this.isPaused = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            Animation showAnimation = new AlphaAnimation(0.0f, 1.0f);
            showAnimation.setDuration(500);
            showAnimation.setFillAfter(true);
            playPauseButton.startAnimation(showAnimation);
            // The listener only makes the button visible when the fade starts; setFillAfter keeps
            // it fully shown.
            showAnimation.setAnimationListener(new ShowAnimationListener());
        }

        public void play() {
            if (themeAnimator != null) {
                themeAnimator.start();
            }
            isPlayBackStopped = false;
            this.isPaused = false;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            // a tick still pending (a pause within one tick, or play while playing) is replaced,
            // so only one chain runs
            handler.removeCallbacks(playback);
            handler.postDelayed(playback, Math.round(secondsPerFrame * 30));
            Animation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(500);
            hideAnimation.setFillAfter(true);

            hideAnimation.setAnimationListener(new HideAnimationListener());
            playPauseButton.startAnimation(hideAnimation);

            // Play also leaves a hidden edit mode: the edit bar comes back and, if the service has
            // finished, rendering runs again with the current theme.
            if (editContainer.getVisibility() != View.VISIBLE) {
                editContainer.setVisibility(View.VISIBLE);
                app.isEditMode = false;
                if (ImageCreatorService.isFinished) {
                    Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                    intent.putExtra("selected_theme", app.getCurrentTheme());
                    startService(intent);
                }
            }

        }

        /**
         * Pauses, rewinds to 0 and stops music, then prepareMedia builds a new player for the
         * current music, so a later play starts the track from its beginning.
         */
        public void reset() {
            this.pause();
            playPosition = 0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            isPlayBackStopped = true;
            prepareMedia();
            currentTimeText.setText(String.format("%02d:%02d", 0, 0));
            playSeekBar.setProgress(playPosition);
        }

        /**
         * Fade-in listener for pause: it only makes the button visible as the fade begins.
         */
        public class ShowAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        }

        /**
         * Fade-out listener for play: the button is visible while fading and invisible at the end.
         */
        public class HideAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playPauseButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Horizontal strip of sticker categories from the stickers list; tapping one marks it as the
     * only selected one, loads its files and refreshes both this strip and the sticker grid.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {

        @Override
        public void onBindViewHolder(StickerCategoryViewHolder holder, int position) {
            // The thumbnail is decoded from disk on every bind, on the main thread.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickers.get(position).thumbPath).getAbsolutePath());
            holder.thumbnail.setImageBitmap(bitmap);

            holder.itemView.setOnClickListener(v -> {
                // the category folder name is the folder that holds the thumb.png (a fixed path
                // segment was right only for one depth of the sticker directory)
                String category = new File(stickers.get(position).thumbPath).getParentFile().getName();
                Log.e("onClick: ", category);
                for (int i = 0; i < stickers.size(); i++) {
                    stickers.get(i).selected = false;
                }
                stickers.get(position).selected = true;
                loadStickerFiles(category);
                notifyDataSetChanged();
                stickerAdapter.notifyDataSetChanged();
            });

            // The selected category gets a white background; the rest are transparent.
            boolean highlighted = stickers.get(position).selected;
            holder.thumbnail.setBackgroundColor(highlighted ? Color.WHITE : Color.TRANSPARENT);
        }

        @Override
        public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerCategoryViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public StickerCategoryViewHolder(View view) {
                super(view);

                thumbnail = (ImageView) view.findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * Posted one second after the 4444 result stops the service; it clears the frame list and
     * minPosition, then starts rendering again with the current theme.
     */
    public class ResetServiceRunnable implements Runnable {

        @Override
        public void run() {
            MyApplication.needsRestart = false;
            app.videoImages.clear();
            app.minPosition = Integer.MAX_VALUE;
            Intent intent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
            intent.putExtra("selected_theme", app.getCurrentTheme());
            PreviewActivity.this.startService(intent);
        }
    }

    /**
     * Copies the theme's raw music resource to temp.mp3, reads its length with a temporary
     * MediaPlayer and stores both as app's MusicData. Then, on the UI thread, it prepares that
     * track and starts playback.
     */
    public class AudioLoaderThread extends Thread {

        @Override
        public void run() {
            MusicResource music = app.selectedTheme;
            try {
                AppStorage.tempDirectory.mkdirs();
                File tempFile = new File(AppStorage.tempDirectory, "temp.mp3");
                // Any old temp.mp3 is deleted so the copy starts from an empty file.
                if (tempFile.exists()) {
                    AppStorage.delete(tempFile);
                }

                InputStream in = getResources().openRawResource(music.getResId());
                FileOutputStream fileOut = new FileOutputStream(tempFile);

                byte[] buffer = new byte[1024];
                int read;

                // Copies in 1 KB chunks until read returns -1 at the end of the resource.
                while ((read = in.read(buffer)) > 0) {
                    fileOut.write(buffer, 0, read);
                }
                in.close();
                fileOut.close();

                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();

                final MusicData track = new MusicData();
                track.path = tempFile.getAbsolutePath();
                // prepare() above has already returned, so an OnPreparedListener set now would
                // never run and leave the duration 0; the length is read here instead.
                track.duration = mediaPlayer.getDuration();
                // This player only measured the length; prepareMedia builds the one that plays.
                mediaPlayer.release();

                app.setMusicData(track);

            } catch (Exception e) {
            }

            // Runs whether or not the copy worked, since the catch above drops every error;
            // prepareMedia then uses whatever music data app already has.
            runOnUiThread(new AudioLoaderUiUpdate());
        }

        public class AudioLoaderUiUpdate implements Runnable {

            @Override
            public void run() {
                prepareMedia();
                playback.play();
            }
        }
    }

    /**
     * One row per entry of durationOptions, the current value drawn checked on a blue background.
     * A tap stores the new seconds per image, marks the first change for an ad, restarts rendering
     * and rebinds the rows so the check moves.
     */
    public class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.DurationViewHolder> {

        @Override
        public void onBindViewHolder(DurationViewHolder holder, int position) {

            float seconds = durationOptions[position];

            holder.durationCheck.setText(String.format("%.1f Sec.", seconds));

            // Exact float comparison; it matches when secondsPerFrame was taken from this same
            // array.
            boolean off = seconds != secondsPerFrame;

            // Both branches use white text; only the background shows which row is selected.
            if (off) {
                holder.durationCheck.setTextColor(getResources().getColor(R.color.white));
                holder.durationBackground.setBackground(getResources().getDrawable(R.drawable.bg_gray_rounded, getTheme()));
            } else {
                holder.durationCheck.setTextColor(getResources().getColor(R.color.white));
                holder.durationBackground.setBackground(getResources().getDrawable(R.drawable.blue_main_round, getTheme()));
            }
            holder.durationCheck.setChecked(!off);

            holder.durationCheck.setOnClickListener(v -> {
                // The new value changes the tick delay at once and is saved in app through
                // setFrameDuration.
                secondsPerFrame = seconds;
                app.setFrameDuration(secondsPerFrame);
                holder.durationCheck.setTextColor(getResources().getColor(R.color.white));

                if (firstDurationChange) {
                    firstDurationChange = false;
                    pendingDurationAd = true;
                }

                // Frames are rendered for a set duration, so a change restarts rendering and the
                // preview from the start.
                restartRendering();
                notifyDataSetChanged();
            });
        }

        @Override
        public DurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DurationViewHolder(inflater.inflate(R.layout.duration_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return durationOptions.length;
        }

        public class DurationViewHolder extends RecyclerView.ViewHolder {

            public CheckedTextView durationCheck;
            public LinearLayout durationBackground;

            public DurationViewHolder(View view) {
                super(view);
                durationCheck = (CheckedTextView) view.findViewById(R.id.text1_chechk);
                durationBackground = (LinearLayout) view.findViewById(R.id.llMain);
            }
        }
    }

}
