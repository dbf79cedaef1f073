/*
 * Previews a picked video as a square clip and exports it with a theme's animated frames, image
 * and text stickers, an optional music track and a snapshot overlay. onCreate reads the source
 * length and starts an FFmpeg conversion that writes a 400 by 400 copy to tempVideoPath, and
 * bindViews points the VideoView at that copy while PlaybackController keeps the video, music and
 * frame slideshow moving together. Export chains FFmpeg runs through their onFinish callbacks: an
 * optional audio mux, a frame-sequence overlay, then a snapshot pass whose result opens in
 * VideoViewActivity. Most fields are public and the static helpers and callback objects created
 * here are handed the activity itself, so they all work on the same state.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;
import com.priratia.animationeffect.videomaker.music.audio_activity_tab;

import app.action.VideoFixCallback;
import app.action.VideoPreviewAddStickerLoopTask;
import app.action.VideoPreviewAddStickerTask;
import app.action.VideoPreviewFrameTask;
import app.action.VideoPreviewThemeTask;
import app.effects.BorderAdapter;
import app.effects.StickerAdapter;

import ads.nativead.NativeAdHelper;

import nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import ads.callback.AdCloseCallback;

import model.StickerCategory;
import model.ThemeItem;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.AppStorage;
import utils.EffectSlideshow;
import utils.FileUtils;
import utils.StickerRegistry;
import utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class VideoPreviewActivity extends AppCompatActivity implements BorderAdapter.FrameEffectListener {

    /**
     * Path of the square copy made from the source in onCreate; the preview plays it and every
     * export chain starts from it.
     */
    public String tempVideoPath;
    public Handler handler = new Handler();
    public FrameLayout stickerContainer;
    public String sourcePath;
    public ImageView overlayImage;
    public VideoView videoView;
    public LinearLayout effectPanel, stickerPanel, framePanel;
    public TextView nextButton;
    public View playPauseButton;
    public ImageView backButton;
    public RecyclerView stickerCategoryList, stickerList, frameEffectList;
    public Bitmap bitmap;
    public RelativeLayout bitmapLayout;
    public ClgSingleFingerView stickerView, textStickerView;
    public MyApplication app;
    public TextView fixProgressText;
    /**
     * Length of the source in whole seconds, truncated: 12,500 ms gives 12. Both progress readouts
     * divide by it, and the snapshot filter in the export uses it as the time after which the
     * snapshot stops showing.
     */
    public int timeInSeconds;
    public Dialog loadingDialog, exportDialog;
    /**
     * Static, so it outlives a single prepare callback. The prepared listeners store the player
     * here, and MixAudioTask reads its duration, so it must be prepared before an export with
     * music starts.
     */
    public static MediaPlayer videoPlayer;
    public LinearLayout stickerButton, textButton;
    public ImageView textIcon, stickerIcon;
    public TextView textLabel;
    public TextView stickerLabel;
    public TextView overlayLabel, frameLabel;
    public LinearLayout overlayButton;
    public ImageView overlayIcon;

    public LinearLayout frameButton;
    public LayoutInflater inflater;

    // Sticker fields
    public StickerCategoryAdapter categoryAdapter;
    public StickerAdapter stickerAdapter;
    public ImageView stickerMoreButton;
    public ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    /**
     * Files of the chosen sticker pack. The list is refilled in place, so any adapter built over
     * it sees the change after a notify.
     */
    public ArrayList<String> stickerPaths = new ArrayList<>();

    // Theme management
    public ArrayList<ThemeItem> themes;
    public ArrayList<String> framePaths;
    /**
     * Running theme slideshow drawn into overlayImage; PlaybackController starts and stops it
     * together with the video.
     */
    public EffectSlideshow.FrameSequenceHandle frameSequence;
    public TextView percentageTextView;

    // Tab icons
    public ImageView frameIcon;

    /**
     * Shared count of frame and sticker picks since the last interstitial attempt; onFrameSelected
     * explains how it cycles.
     */
    public int adCounter = 0;
    public PlaybackController playback = new PlaybackController();
    /**
     * Set by onSuccess of the overlay and export passes and read in their onFinish; each of those
     * passes clears it before it runs.
     */
    public boolean isSuccess = false;
    /**
     * Output of the latest render step. MixAudioTask points it at Mp3Tempvideo.mp4 for the mux,
     * and the overlay step then points it at Temp_Video.mp4. Both files sit in .lastvideos, which
     * a successful export empties.
     */
    public String lastVideoPath;
    /**
     * Music position in seconds, saved when the video completes, and passed as the music input's
     * -ss so the mux starts the track where the preview left it.
     */
    public int currentMusicStart;
    /**
     * Index into themes. renderVideo and runOverlayRender read this entry's frame folder, so it
     * must stay inside the list's bounds.
     */
    public int selectedThemeIndex = 0;
    public ImageView frameImage;
    /**
     * Player for the picked music track, built in the 101 result. PlaybackController starts and
     * pauses it with the video, and onDestroy releases it.
     */
    public MediaPlayer musicPlayer;

    /**
     * Shows an interstitial and a banner, then copies the overlay asset, which also sets
     * overlayPath for the command below, so that call must stay ahead of it. It clears .Tempvideos
     * and, only when a path extra is present, starts the square conversion; with no path extra
     * nothing is converted and no dialog is built.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        app = MyApplication.instance;
        setContentView(R.layout.activity_video_preview);

        NativeAdHelper.showInterstitialAd(this,false);
        LinearLayout adView =  (LinearLayout)findViewById(R.id.adView);
        NativeAdHelper.loadBannerAd(this,adView);
        inflater = LayoutInflater.from(this);
        copyOverlayAsset(VideoPreviewActivity.this);
        themes = new ArrayList<>();

        sourcePath = getIntent().getStringExtra("path");

        // Deleting the files left in .Tempvideos means Temp_Video.mp4 is absent when the
        // conversion writes it.
        File tempDir = new File(AppStorage.rootDirectory, ".Tempvideos");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        } else {
            if (tempDir.isDirectory()) {
                String[] children = tempDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(tempDir, children[i]).delete();
                }
            }
        }
        tempVideoPath = new File(tempDir,"Temp_Video.mp4").getAbsolutePath();


        if (sourcePath != null) {
            createLoadingDialog();
            // A throwaway player is created only to read the duration and is released right away.
            MediaPlayer probe = MediaPlayer.create(VideoPreviewActivity.this, Uri.parse(sourcePath));
            timeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(probe.getDuration());
            probe.release();

            // blurred square background with the footage centered on it and the overlay image on top
            String[] fixArgs = {"-hwaccel", "auto", "-i", sourcePath,
                    "-vsync", "2",
                    "-i", overlayPath,
                    "-ss", "0", "-to", String.valueOf(timeInSeconds),
                    "-vcodec", "libx264", "-crf", "18", "-b:v", "3500k",
                    "-preset", "ultrafast",
                    "-c:a", "aac", "-b:a", "128k",
                    "-filter_complex",
                    "[0:v]scale='if(gt(iw,ih),-1,400)':'if(gt(iw,ih),400,-1)',split[vo][vo2]; [vo]crop=400:400,boxblur=30[bg]" +
                            ";[vo2]scale=w='if(gte(iw,ih),400,-1)':h='if(gte(iw,ih),-1,400)'[vd];[bg][vd]overlay=(main_w/2)-(overlay_w/2):(main_h/2)-(overlay_h/2)" +
                            "" +
                            "" +
                            "[v]; [v][1:v] overlay=0:0[v]",
                    "-map", "[v]",
                    "-map", "0:a?",
                    "-preset", "ultrafast", "-threads", "4",
                    "-copyts", tempVideoPath};

            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + tempVideoPath);
            // The result of the conversion goes to a VideoFixCallback, which is given the
            // activity.
            if (FFmpeg.getInstance(this).isSupported()) {
                try {
                    loadingDialog.show();
                    FFmpeg.getInstance(this).
                            execute(fixArgs, new VideoFixCallback(VideoPreviewActivity.this));
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT)
                        .show();
            }

        }

    }


    /**
     * Lays the category strip out horizontally over stickerCategories. The More button pauses
     * playback and opens the sticker store with request 444 when a network entry exists, otherwise
     * it shows a toast. stickerCategoryList and stickerMoreButton must already be bound by
     * bindViews.
     */
    public static void setupCategoryList(VideoPreviewActivity activity) {
        activity.stickerCategoryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // activity.new is required because the adapter is an inner class that reads the activity's
        // lists and inflater.
        activity.categoryAdapter = activity.new StickerCategoryAdapter();
        activity.stickerCategoryList.setAdapter(activity.categoryAdapter);
        activity.stickerMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isConnected(activity)){
                    activity.playback.pause();

                    activity.startActivityForResult(new Intent(activity, StickerStoreActivity.class), 444);
                }else {
                    Toast.makeText(activity,"Please check your internet connection..",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts an export. With music chosen, MixAudioTask muxes the audio first and runOverlayRender
     * continues the chain. Without music, the same overlay step is built here directly from
     * tempVideoPath. exportDialog must already exist from createExportDialog, and themes must
     * contain selectedThemeIndex.
     */
    public final void renderVideo() {
        exportDialog.show();
        if(app.getMusicData() != null){
            new MixAudioTask().execute();
        }else {
            // The layout snapshot is saved as bitmap_temp.png now because the last pass, started
            // from runWatermarkRender's onFinish, loads that file.
            bitmap = captureView(bitmapLayout);
            saveTempBitmap(bitmap);
            // d%d.png is FFmpeg's numbered image pattern and matches the d1.png, d2.png names that
            // selectTheme builds.
            StorageUtils.framePattern = themes.get(selectedThemeIndex).folderPath + "/d%d.png";
            File lastVideosDir = new File(AppStorage.rootDirectory, ".lastvideos");
            if (!lastVideosDir.exists()) {
                lastVideosDir.mkdirs();
            }

            lastVideoPath = new File(lastVideosDir, "Temp_Video.mp4").getAbsolutePath();
            // The theme frames are read as a looped image sequence at 20 per second and overlaid
            // at the top-left of the video. shortest=1 ends the output with the video, so the
            // looped input does not extend it, and -y overwrites an earlier Temp_Video.mp4.
            String[] overlayArgs = {"-i", tempVideoPath,
                    "-framerate", "20",
                    "-loop", "1",
                    "-i", StorageUtils.framePattern,
                    "-filter_complex", "overlay=shortest=1",
                    "-y", "-preset", "ultrafast", lastVideoPath};

            runWatermarkRender(overlayArgs, lastVideoPath);
        }
    }

    /**
     * Rebuilds themes with one entry per folder in the theme directory: its name, its thumb.png
     * and its path. The order follows listFiles, and populateThemePicker lists the same directory
     * separately, so picker positions match themes indices only while both listings return the
     * folders in the same order.
     */
    public final void loadThemes() {
        themes.clear();
        File themeDir = new File(StorageUtils.getThemeDir(this));
        if (themeDir.isDirectory()) {
            for (File themeFolder : themeDir.listFiles()) {
                themes.add(new ThemeItem(themeFolder.getAbsoluteFile().getName(), themeFolder.getAbsoluteFile()+"/thumb.png",
                        themeFolder.getAbsoluteFile() + ""));
                for (int i = 0; i < themes.size(); i++) {
                    Log.e("loadThemes name = " + i, themes.get(i).name);
                    Log.e("loadThemes icon = " + i, themes.get(i).iconPath);
                    Log.e("loadThemes zip = " + i, themes.get(i).folderPath);
                }
            }
        }
    }


    /**
     * Shows a border over the preview at 400 by 400, the same square size as the converted video;
     * null clears the border.
     */
    public final void showFramePreview(Bitmap frame) {

        if (frame == null) {
            frameImage.setImageBitmap(null);
            return;
        }

        // A source of any size is stretched to exactly 400x400 without filtering, even when it is
        // not square.
        frame = Bitmap.createScaledBitmap(frame, 400, 400, false);

        frameImage.setImageBitmap(frame);
    }

    /**
     * Static entry point for code that holds only the activity.
     */
    public static void applyFramePreview(VideoPreviewActivity activity, Bitmap bitmap) {
        activity.showFramePreview(bitmap);
    }

    /**
     * Only the first theme tap in this activity tries an interstitial; later taps apply the theme
     * at once.
     */
    public boolean firstThemePick = true;

    /**
     * Called by BorderAdapter with the tapped position and bitmap. Position 0 clears the border
     * and any other position shows the bitmap. When an interstitial does show, applying the border
     * is handed to a VideoPreviewFrameTask that is set as the ad listener with the same position
     * and bitmap.
     */
    @Override
    public void onFrameSelected(final int pos, final Bitmap bitmap) {

        // adCounter counts picks from 0. The pick that finds it equal to adInterval resets it and tries
        // an interstitial, so with adInterval = 3 every fourth pick tries an ad. Sticker taps
        // share the same counter.
        if(adCounter == MyApplication.adInterval){
            adCounter=0;
            if (NativeAdHelper.showInterstitialAd(this,true)) {
                MyApplication.interstitialAd.setAdListener(new VideoPreviewFrameTask(this,pos,bitmap));
            } else {
                if (pos == 0) {
                    showFramePreview(null);
                    return;
                }else {
                    showFramePreview(bitmap);
                }
            }
        }else {
            adCounter++;
            if (pos == 0) {
                showFramePreview(null);
                return;
            }else {
                showFramePreview(bitmap);
            }
        }

    }


    /**
     * The running slideshow is stopped before its handle is replaced, so the old sequence stops
     * drawing into overlayImage. The theme's non-thumb files are then collected only to be
     * counted, and a new sequence starts over the numbered names. The 20 passed to load is the
     * same number the export passes as -framerate.
     */
    public void selectTheme(final int index) {

        if (frameSequence != null)
            frameSequence.stop();

        selectedThemeIndex = index;

        framePaths = new ArrayList<>();

        // index must be valid in themes, and it also becomes selectedThemeIndex, which the export
        // uses later.
        File themeFolder = new File(themes.get(index).folderPath);

        File[] files = themeFolder.listFiles();

        for (File frameFile : files) {
            // Any file whose path contains 'thumb' is left out, so thumb.png is not counted as a
            // frame.
            if (frameFile.getAbsolutePath().contains("thumb"))
                continue;
            framePaths.add(frameFile.getAbsolutePath());
        }
        Collections.sort(framePaths, (a, b) -> {
            return a.compareToIgnoreCase(b);
        });

        ArrayList<String> numberedPaths = new ArrayList<>();

        // Frame names are rebuilt from the count only, not from the sorted file names. The loop
        // starts at 1 and stops at size, so ten non-thumb files give d1.png to d10.png.
        for (int i = 1; i <= framePaths.size(); i++) {
            numberedPaths.add(themeFolder.getAbsolutePath()+"/d"+(i)+".png");
        }

        frameSequence = EffectSlideshow.getInstance(this).load(overlayImage,numberedPaths, 20);
        frameSequence.start();
    }


    // Get record video name.
    public final String getTempVideoName() {
        // The same name is used for the square copy in .Tempvideos and for the overlay output in
        // .lastvideos; the two directories keep them apart.
        return "Temp_Video.mp4";
    }

    /**
     * Static setup that finds every view, wires every listener and starts playback of
     * tempVideoPath, so the converted file must be written before it runs. It also decodes the
     * Border assets into the frame list and builds the handlers for the four tabs. The prepared
     * listener makes the preview loop and publishes the player in the static field.
     */
    public static void bindViews(VideoPreviewActivity activity) {
        activity.overlayImage = (ImageView) activity.findViewById(R.id.ivOverlay);
        activity.videoView = (VideoView) activity.findViewById(R.id.viFootage);
        activity.videoView.setVideoPath(activity.tempVideoPath);
        activity.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
                VideoPreviewActivity.videoPlayer = player;
            }
        });
        activity.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if(activity.musicPlayer!=null){
                    activity.musicPlayer.pause();
                    // Stored in whole seconds: 7,850 ms gives 7, which MixAudioTask then uses as
                    // the music's start.
                    activity.currentMusicStart = activity.musicPlayer.getCurrentPosition()/1000;
                    Log.e("Sdsjdajhsd", " ---  " + activity.musicPlayer.getCurrentPosition());
                }
            }
        });
        activity.playPauseButton = activity.findViewById(R.id.ivPlayPause);
        // play, called right below, also hides the hint, and pause shows it again.
        activity.playPauseButton.setVisibility(View.INVISIBLE);
        activity.playback.play();

        RelativeLayout effectPreviewLayout = (RelativeLayout) activity.findViewById(R.id.effectPreviewLayout);
        // Tapping the preview toggles playback using playback.paused, which play and pause keep
        // current.
        effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.playback.paused) {
                    activity.playback.play();
                } else {
                    activity.playback.pause();
                }
            }
        });


        activity.backButton = (ImageView) activity.findViewById(R.id.ivBack);
        activity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playback.pause();

                activity.onBackPressed();
            }
        });

        // Opens the theme store with request 100; its result reloads themes and selects the one
        // that was returned.
        LinearLayout moreEffectButton = (LinearLayout) activity.findViewById(R.id.llMoreEffect);
        moreEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isConnected(activity)) {
                    activity.playback.pause();
                    activity.startActivityForResult(new Intent(activity, StoreActivity.class), 100);
                } else {
                    Toast.makeText(activity, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        activity.bitmapLayout = (RelativeLayout) activity.findViewById(R.id.ll_bitmapSF);

        activity.nextButton = ((TextView) activity.findViewById(R.id.iv_next));

        activity.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the last image sticker and the last text sticker are referenced here.
                // Earlier stickers already had their controls hidden when a newer sticker was
                // added.
                if (activity.textStickerView != null)
                    activity.textStickerView.hideControls();

                if (activity.stickerView != null)
                    activity.stickerView.hideControls();
                activity.playback.pause();
                Log.e("Sdsldjsakd"," -- - " + activity.app.getMusicData());
                // getMusicData is read several times here. A path with .amr, .ogg or .acc anywhere
                // in it, not only at the end, skips rendering.
                if (activity.app.getMusicData() != null && (activity.app.getMusicData().path.contains(".amr") || activity.app.getMusicData().path.contains(".ogg") || activity.app.getMusicData().path.contains(".acc"))) {
                    // audio in these formats is not rendered

                } else {

                    activity.renderVideo();
                }

            }
        });

        activity.overlayButton = (LinearLayout) activity.findViewById(R.id.ll_ivoverlay_click);
        activity.overlayIcon = (ImageView) activity.findViewById(R.id.ivoverlay);


        activity.overlayLabel = (TextView) activity.findViewById(R.id.txtOverlay);

        // Opens the music picker with request 101; the choice is read back through
        // app.getMusicData in onActivityResult.
        LinearLayout musicButton = (LinearLayout) activity.findViewById(R.id.ll_ibAddMusic);
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, audio_activity_tab.class), 101);
            }
        });


        activity.stickerButton = (LinearLayout) activity.findViewById(R.id.ll_ibAddStrickers);
        activity.stickerIcon = ((ImageView) activity.findViewById(R.id.ibAddStrickers));

        activity.stickerLabel = (TextView) activity.findViewById(R.id.txtSticker);

        activity.textButton = (LinearLayout) activity.findViewById(R.id.ll_text_click);
        activity.textIcon = ((ImageView) activity.findViewById(R.id.ivtextview));

        activity.textLabel = (TextView) activity.findViewById(R.id.txtText);

        activity.frameButton = (LinearLayout) activity.findViewById(R.id.ll_frame_click);
        activity.frameIcon = (ImageView) activity.findViewById(R.id.ivframeview);

        activity.frameLabel = (TextView) activity.findViewById(R.id.txtFrame);

        activity.stickerContainer = (FrameLayout) activity.findViewById(R.id.llContainer);

        // Panel Layouts
        activity.effectPanel = activity.findViewById(R.id.selectEffectLayout);
        activity.stickerPanel = activity.findViewById(R.id.stickerLayout);
        activity.framePanel = activity.findViewById(R.id.frameLayout);


        activity.stickerCategoryList = (RecyclerView) activity.findViewById(R.id.rvcat_strickers);
        activity.stickerList = (RecyclerView) activity.findViewById(R.id.rvselect_strickers);
        // Stickers are shown five per row.
        activity.stickerList.setLayoutManager(new GridLayoutManager(activity, 5));

        activity.stickerMoreButton = activity.findViewById(R.id.stickerMore);

        activity.frameEffectList = (RecyclerView) activity.findViewById(R.id.recyclerFrameEffect);
        activity.frameEffectList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // Each file under assets/Border is decoded in listing order, and that order sets the
        // BorderAdapter positions; position 0 is the one onFrameSelected treats as no border. An
        // exception stops the loop but keeps the bitmaps decoded up to that point.
        ArrayList<Bitmap> overlays = new ArrayList<>();
        try {
            String[] names = activity.getAssets().list("Border");
            for (String name : names) {
                InputStream border = activity.getAssets().open("Border" + File.separator + name);
                Bitmap borderBitmap = BitmapFactory.decodeStream(border);
                border.close();
                overlays.add(borderBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.frameEffectList.setAdapter(new BorderAdapter(activity, overlays));
        activity.frameEffectList.setItemAnimator(new DefaultItemAnimator());


        activity.frameImage = activity.findViewById(R.id.mIvFrame);


        // Each tab resets all tabs before highlighting itself
        activity.overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.resetTabs();
                activity.effectPanel.setVisibility(View.VISIBLE);
                activity.overlayIcon.setColorFilter(activity.getResources().getColor(R.color.black));
                activity.overlayLabel.setTextColor(activity.getResources().getColor(R.color.black));
            }
        });

        // Each visit builds a new StickerAdapter over the shared stickerPaths list, which category
        // picks change in place. This adapter is the one notified by StickerCategoryAdapter and by
        // the 444 result.
        activity.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.resetTabs();
                activity.stickerIcon.setColorFilter(activity.getResources().getColor(R.color.black));
                activity.stickerLabel.setTextColor(activity.getResources().getColor(R.color.black));
                activity.stickerPanel.setVisibility(View.VISIBLE);
                activity.stickerAdapter = new StickerAdapter(activity.stickerPaths, activity);
                activity.stickerList.setAdapter(activity.stickerAdapter);
                activity.stickerAdapter.listener = new StickerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final View view, final String path) {
                        // The add-sticker task is set as the ad listener before the counter
                        // decides whether an ad shows. When one does show, it is replaced by the
                        // loop variant.
                        MyApplication.interstitialAd.setAdListener(new VideoPreviewAddStickerTask(activity,path));
                        if(activity.adCounter == MyApplication.adInterval){
                            activity.adCounter=0;
                            if (NativeAdHelper.showInterstitialAd(activity,true)) {
                                MyApplication.interstitialAd.setAdListener(new VideoPreviewAddStickerLoopTask(activity,path));
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                                activity.playback.pause();
                                // Inflating with a root attaches the new sticker and returns the
                                // container, so the new sticker is the container's last child.
                                FrameLayout container = (FrameLayout) activity.inflater.inflate(R.layout.raw_image_sticker, activity.stickerContainer);
                                activity.stickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                                // The tag index is the registry size before the add, which is the
                                // index the new entry receives, and selectedIndex then points at
                                // it. With two stickers registered, the new one is tagged 2 and
                                // stored at index 2.
                                activity.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                                StickerRegistry.stickers.add(new StickerEntry(activity.stickerView, StickerRegistry.stickers.size()));
                                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(),bitmap);
                                activity.stickerView.setDrawable(drawable);
                                activity.stickerView.refresh();

                                // Clear selection among all sticker entries.
                                for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                                    StickerRegistry.stickers.get(i).view.hideControls();
                                }
                            }
                        }else {
                            // Below the interval the counter is increased and the same add steps
                            // run directly, with no change to the ad listener.
                            activity.adCounter++;
                            Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                            activity.playback.pause();
                            FrameLayout container = (FrameLayout) activity.inflater.inflate(R.layout.raw_image_sticker, activity.stickerContainer);
                            activity.stickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                            activity.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                            StickerRegistry.stickers.add(new StickerEntry(activity.stickerView, StickerRegistry.stickers.size()));
                            StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                            BitmapDrawable drawable = new BitmapDrawable(activity.getResources(),bitmap);
                            activity.stickerView.setDrawable(drawable);
                            activity.stickerView.refresh();

                            // Clear selection among all sticker entries.
                            for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                                StickerRegistry.stickers.get(i).view.hideControls();
                            }
                        }


                    }
                };

            }
        });


        // Text has no panel. It pauses playback and opens the text editor with request 5555, and
        // the result is added as a sticker.
        activity.textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.resetTabs();
                activity.playback.pause();

                activity.textIcon.setColorFilter(activity.getResources().getColor(R.color.black));
                activity.textLabel.setTextColor(activity.getResources().getColor(R.color.black));
                activity.startActivityForResult(new Intent(activity, TextnewActivity.class), 5555);
            }


        });


        // Shows the border list; picking a border goes through onFrameSelected.
        activity.frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.resetTabs();
                activity.frameIcon.setColorFilter(activity.getResources().getColor(R.color.black));
                activity.frameLabel.setTextColor(activity.getResources().getColor(R.color.black));
                activity.framePanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Grays all four icons and labels and hides the three panels. Each tab calls it first, so only
     * the tapped tab ends up highlighted.
     */
    public void resetTabs() {
        overlayIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        stickerIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        textIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        frameIcon.setColorFilter(getResources().getColor(R.color.txt_gray));

        overlayLabel.setTextColor(getResources().getColor(R.color.txt_gray));
        stickerLabel.setTextColor(getResources().getColor(R.color.txt_gray));
        textLabel.setTextColor(getResources().getColor(R.color.txt_gray));
        frameLabel.setTextColor(getResources().getColor(R.color.txt_gray));

        effectPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
    }


    /**
     * Only RESULT_OK results are handled. Request 100 applies a theme from the store, 444 a
     * sticker pack, 5555 adds a text sticker and 101 starts a picked music track. data must be
     * non-null for 100 and 444.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Log.e("aszjdhkjha", " --- " + requestCode);
            switch (requestCode) {
                case 100:

                    loadThemes();
                    String name = data.getStringExtra("result");
                    name = name.toLowerCase();

                    // Every theme whose name matches is selected in turn, so if names repeat, the
                    // last match wins.
                    for (int j = 0; j < themes.size(); j++) {
                        if (themes.get(j).name.equalsIgnoreCase(name)) {
                            // The picker is rebuilt first so that it includes the new theme's
                            // thumb; then the theme starts playing.
                            populateThemePicker();
                            selectTheme(j);
                            playback.play();
                        }
                    }
                    break;

                case 444:
                    // Categories are reloaded so the new pack appears. The match uses contains on
                    // the thumb path, so the returned name is searched for inside each category's
                    // full path.
                    loadStickerCategory();
                    String result = data.getStringExtra("result");

                    for (int j = 0; j < stickerCategories.size(); j++) {
                        if (stickerCategories.get(j).thumbPath.contains(result)) {
                            for (int k = 0; k < stickerCategories.size(); k++) {
                                stickerCategories.get(k).selected = false;
                            }
                            stickerCategories.get(j).selected = true;
                            loadStickerPaths(result);
                            // stickerAdapter is created by the sticker tab, so that tab must have
                            // been opened before this result arrives.
                            stickerAdapter.notifyDataSetChanged();
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }


                    break;

                case 5555:
                    // The text sticker is registered the same way as an image sticker, but its
                    // picture is the static screenshot left by TextnewActivity.
                    FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
                    textStickerView = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                    textStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                    StickerRegistry.stickers.add(new StickerEntry(textStickerView, StickerRegistry.stickers.size()));
                    StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;

                    BitmapDrawable drawable = new BitmapDrawable(getResources(), TextnewActivity.screenshot);
                    textStickerView.setDrawable(drawable);
                    textStickerView.refresh();

                    // Clear selection among all sticker entries.
                    for (int j = 0; j < StickerRegistry.stickers.size(); j++) {
                        StickerRegistry.stickers.get(j).view.hideControls();
                    }


                    break;


                case 101:
                    Log.e("adhsajdsad"," --- " + app.getMusicData());
                    // Music is set, so audioChanged is flagged. Once a video player exists, the
                    // next prepare mutes the video and rewinds it, so only the picked track is
                    // heard.
                    if(app.getMusicData() != null){
                        app.audioChanged = true;
                        Log.e("sadsakjdhsajd", " -=---> " + app.getMusicData());
                        if(videoPlayer!=null){
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    videoPlayer = player;
                                    videoPlayer.setVolume(0,0);
                                    videoView.seekTo(0);
                                }
                            });
                        }
                        if(app.getMusicData() != null){
                            if (musicPlayer != null)
                                musicPlayer.release();
                            // The old music player is released before a new one is built. prepare
                            // is synchronous, so the track is ready by the time play starts it
                            // below.
                            musicPlayer = new MediaPlayer();
                            try {
                                musicPlayer.setDataSource(app.getMusicData().path);
                                musicPlayer.prepare();
                                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer player) {
                                        Log.e("sadhsajda"," media player is prepared...");
                                    }
                                });
                            } catch(IOException e){
                                Log.e("sdsadasd", " --- > " + e.getLocalizedMessage());
                                e.printStackTrace();
                            }

                            playback.play();
                        }

                    }

            }
        }
    }



    /**
     * Rebuilds the theme strip with one item_theme view per folder showing its thumb.png, and
     * marks the item at selectedThemeIndex as selected. A tap marks only that item, then either
     * applies the theme or, on the first tap when an interstitial shows, hands the position to
     * VideoPreviewThemeTask.
     */
    public final void populateThemePicker() {

        LinearLayout effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
        effectLayout.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        List<Bitmap> thumbs = new ArrayList<Bitmap>();

        File themeDirectory = new File(StorageUtils.getThemeDir(this));
        File[] themeFolders = themeDirectory.listFiles();
        for (int i = 0; i < themeFolders.length; i++) {
            // Default options are used, and a missing thumb.png decodes to null, which leaves that
            // item without an image.
            BitmapFactory.Options options = new BitmapFactory.Options();

            thumbs.add(BitmapFactory.decodeFile(themeFolders[i].getAbsolutePath() + "/thumb.png", options));
        }

        final List<ImageView> effects = new ArrayList<ImageView>(thumbs.size());
        for (int j = 0; j < thumbs.size(); j++) {
            View itemView = inflater.inflate(R.layout.item_theme, effectLayout, false);
            final ImageView effectItem = (ImageView) itemView.findViewById(R.id.effectItem);
            effectItem.setImageBitmap(thumbs.get(j));

            if (j == selectedThemeIndex) {
                effectItem.setSelected(true);

            }

            // The position is copied into a final local because the listener captures it. It
            // indexes themes, so the strip and themes must list the folders in the same order.
            final int position = j;
            effectItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // effects is filled while the items are built and the taps come later, so by
                    // then it holds every item.
                    for (ImageView item : effects) {
                        item.setSelected(false);
                    }
                    effectItem.setSelected(true);

                    if(firstThemePick) {
                        firstThemePick = false;
                        if (NativeAdHelper.showInterstitialAd(VideoPreviewActivity.this, true)) {
                            MyApplication.interstitialAd.setAdListener(new VideoPreviewThemeTask(VideoPreviewActivity.this, position));
                        }else {
                            selectTheme(position);
                            playback.play();
                        }
                    }else {
                        selectTheme(position);
                        playback.play();
                    }

                }
            });
            effects.add(effectItem);

            effectLayout.addView(itemView.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Unzips the bundled stiker.zip into the sticker directory once. If a stiker folder already
     * exists, the work is taken as done and nothing is copied.
     */
    public final void copyStickerAssets() {
        File bundledDir = new File(StorageUtils.getStickerDir(this) + "/stiker");
        if (bundledDir.exists()) {
            return;
        }
        InputStream zip;
        try {
            zip = getAssets().open("stiker.zip");
            FileUtils.unzip(zip, StorageUtils.getStickerDir(this) + "/stiker");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same once-only unzip as for stickers, for the bundled theme1.zip into the theme directory.
     */
    public final void copyThemeAssets() {
        File bundledDir = new File(StorageUtils.getThemeDir(this) + "/theme1");
        if (bundledDir.exists()) {
            return;
        }
        InputStream zip;
        try {
            zip = getAssets().open("theme1.zip");
            FileUtils.unzip(zip, StorageUtils.getThemeDir(this) + "/theme1");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("loadStaticZip: ", e.getMessage());
        }
    }


    /**
     * Keeps the video, the music and the theme slideshow together: pause stops all three and play
     * starts all three. playPauseButton is used without a null check, so it must be bound first,
     * which is why onPause checks videoView.
     */
    public class PlaybackController implements Runnable {

        public boolean paused = false;


        public void pause() {
            if (videoView != null)
                videoView.pause();
            if (musicPlayer != null)
                musicPlayer.pause();
            if (frameSequence != null)
                frameSequence.stop();

            paused = true;
            playPauseButton.setVisibility(View.VISIBLE);
        }

        public void play() {
            if (videoView != null)
                videoView.start();
            if (musicPlayer != null)
                musicPlayer.start();
            playPauseButton.setVisibility(View.INVISIBLE);
            if (frameSequence != null)
                frameSequence.start();

            paused = false;
            // A tick is posted every round(2.5 * 30) = 75 ms. run reposts itself only while not
            // paused, so pause ends the chain at its next tick.
            handler.postDelayed(playback, Math.round(previewDelay * 30));
        }

        @Override
        public void run() {
            if (paused)
                return;

            handler.postDelayed(playback, Math.round(previewDelay * 30));
        }

    }

    /**
     * overlayPath is set before the existence check, so the conversion command can use it even
     * when the PNG is already on disk. Otherwise the asset is decoded and written back as PNG at
     * quality 100.
     */
    public void copyOverlayAsset(Context context) {
        File file = new File(AppStorage.rootDirectory, "overlay.png");
        overlayPath = file.getAbsolutePath();
        if (file.exists()) {
            return;
        }
        InputStream input;
        AssetManager assetManager = context.getAssets();
        try {
            input = assetManager.open("overlay.png");
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            OutputStream output;
            try {
                // On a first run the app's folder does not exist yet.
                file.getParentFile().mkdirs();
                output = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces bitmap_temp.png with the snapshot. This is the file the last export pass loads
     * through its movie filter.
     */
    public final void saveTempBitmap(Bitmap snapshot) {
        File file = new File(AppStorage.rootDirectory,
                "bitmap_temp.png");

        try {
            if (file.exists()) file.delete();
            OutputStream out = new FileOutputStream(file);
            snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String overlayPath;


    /**
     * Runs the frame overlay command. isSuccess is cleared first and set in onSuccess, and
     * onFinish reads it: only on success does it start the snapshot export into the output folder.
     * On failure the export dialog is closed and the chain stops there.
     */
    public final void runWatermarkRender(String[] cmd, final String outputPath) {
        isSuccess = false;

        if (FFmpeg.getInstance(this).isSupported())
            try {

                FFmpeg.getInstance(this).execute(cmd, new FFcommandExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String message) {

                        Log.e("SUCCESS with  ", message);
                        isSuccess = true;
                    }

                    @Override
                    public void onFailure(String message) {

                        Log.e("FAILED with output : ", message);
                        exportDialog.dismiss();
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onProgress(String message) {
                        try {
                            Log.e(" FFMPEG_onProgress :", message);
                            Scanner scanner = new Scanner(message);
                            // The lookbehind takes the digits after time=, such as 00:00:06.40
                            // from FFmpeg's status line. With * it can match an empty run, which
                            // then fails to parse and is caught below.
                            String timeText = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);

                            if (timeText == null) { //unused message which doesn't have time anywhere
                                return;
                            }
                            String[] parts = timeText.split(":");
                            try {
                                if (timeInSeconds == 0)
                                    return;
                                // Hours and minutes are whole numbers and seconds can be
                                // fractional. 00:00:06.40 gives 6.4, and with timeInSeconds 12 the
                                // percent is 6.4 / 12 * 100 = 53.33, capped at 100.
                                float seconds = Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
                                float percent = seconds / timeInSeconds * 100;
                                if (percent > 100) {
                                    percent = 100;
                                }
                                try {
                                    String percentText = String.valueOf(percent);
                                    // Cutting at the point drops the fraction, so "53.333332"
                                    // becomes "53".
                                    percentText = percentText.substring(0, percentText.indexOf("."));
                                    percentageTextView.setText("Rendering Video (" + percentText + "%)...");
                                    Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {

                        Log.e("Started command ", " ffmpeg ");
                    }

                    @Override
                    public void onFinish() {
                        if (isSuccess) {

                            percentageTextView.setText("Merging....");

                            // The output name carries a timestamp to the second, so repeated
                            // exports get separate files unless two start within the same second.
                            String exportPath = new File(StorageUtils.getOutputPath(VideoPreviewActivity.this), "lyrical.status" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
                            File watermarkFile = new File(AppStorage.rootDirectory,
                                    "bitmap_temp.png");

                            // movie= loads the saved snapshot and scale2ref resizes it to the
                            // video's frame. It is overlaid at x 1, y main_h - overlay_h - 1, and
                            // enabled while t is not between timeInSeconds and 210, so for a 12 s
                            // clip it shows from 0 to 12 s.
                            String[] exportArgs = {"-i", outputPath,
                                    "-filter_complex",
                                    "movie=" + watermarkFile.getAbsolutePath() + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo]" +
                                            " overlay=1:main_h-overlay_h-1:enable=not(between'(t," + timeInSeconds + ",210)') ",
                                    "-c:v", "libx264", "-crf", "24",
                                    "-preset", "ultrafast",
                                    exportPath};

                            runExport(exportArgs, exportPath);
                        }
                    }


                });
            } catch (Exception e) {
                Log.e("execFFmpegBinary: ", e.getMessage());
            }
        else
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();


    }


    /**
     * Lists stickerCategories as thumbnails; a set selected flag paints a white background behind
     * the icon.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter {

        public StickerCategoryAdapter() {
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            // The thumbnail is decoded from disk on every bind.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerCategories.get(position).thumbPath).getAbsolutePath());
            categoryViewHolder.icon.setImageBitmap(bitmap);
            categoryViewHolder.icon.setBackgroundColor(Color.TRANSPARENT);

            categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the category folder is the one that holds the thumb
                    String name = new File(stickerCategories.get(position).thumbPath).getParentFile().getName();
                    Log.e("onClick: ", name);

                    // Only the tapped category keeps selected set.
                    for (int i = 0; i < stickerCategories.size(); i++) {
                        stickerCategories.get(i).selected = false;
                    }
                    stickerCategories.get(position).selected = true;

                    // stickerPaths is refilled in place, so both this strip and stickerAdapter are
                    // notified. stickerAdapter must exist, which opening the sticker tab ensures.
                    loadStickerPaths(name);
                    notifyDataSetChanged();
                    stickerAdapter.notifyDataSetChanged();
                }
            });

            if (stickerCategories.get(position).selected) {
                categoryViewHolder.icon.setBackgroundColor(Color.WHITE);
            } else {
                categoryViewHolder.icon.setBackgroundColor(Color.TRANSPARENT);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryViewHolder holder = new CategoryViewHolder(
                    inflater.inflate(R.layout.stickercat_list_item, parent,
                            false)
            );
            return holder;
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * Draws the view into a bitmap at its measured size and fits it into a 400 by 400 square to
     * match the video. The layout params are replaced with MATCH_PARENT first, but the size used
     * is the one measured in the last layout pass.
     */
    public Bitmap captureView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view
                .getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(screenshot);
        view.draw(c);
        Bitmap originalImage = screenshot;


        int imageHeight = originalImage.getHeight();
        int imageWidth = originalImage.getWidth();

        // scale so the image covers the square, then center it
        int squareDim = 400;

        float scalex = (float) squareDim / (float) imageWidth;
        float scaley = (float) squareDim / (float) imageHeight;
        // max rather than min makes the image cover the whole square, with the overflow cropped. A
        // 1080x1920 view gives scalex 0.370 and scaley 0.208, so the scale is 0.370. The image
        // becomes 400x711 and is placed at y = (400 - 711) / 2 ≈ -156, which keeps the middle
        // band.
        float scale = Math.max(scalex, scaley);

        float scaleWidth = scale * imageWidth;
        float scaleHeight = scale * imageHeight;

        float x = (squareDim - scaleWidth) / 2;
        float y = (squareDim - scaleHeight) / 2;

        RectF rectF = new RectF(x,y,scaleWidth+x, scaleHeight+y);
        Bitmap output = Bitmap.createBitmap(400, 400, originalImage.getConfig());

        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(originalImage, null, rectF, null);

        return output;
    }


    /**
     * Builds the audio mux command off the main thread and starts it through runOverlayRender; the
     * task's result is the constant true.
     */
    public class MixAudioTask extends AsyncTask {

        @Override
        @SuppressLint("WrongConstant")
        public Object doInBackground(Object[] params) {


            Log.e("aswdhsajdha "," prev saved path -> " + lastVideoPath);
            File lastVideosDir = new File(AppStorage.rootDirectory,
                    ".lastvideos");
            if (!lastVideosDir.exists()) {
                lastVideosDir.mkdirs();
            }
            String tempVideo = "Mp3Tempvideo.mp4";
            File muxFile = new File(lastVideosDir, tempVideo);
            // lastVideoPath is pointed at Mp3Tempvideo.mp4 before the command is built, so
            // the mux writes there. runOverlayRender later switches lastVideoPath to
            // Temp_Video.mp4.
            setLastVideoPath(VideoPreviewActivity.this, muxFile.getAbsolutePath());
            // videoPlayer must be prepared. Its duration in whole seconds bounds both inputs and
            // the output.
            int videoSeconds = videoPlayer.getDuration()/1000;
            Log.e("MixAudioToVideo"," --- duration is: " + videoSeconds);
            int musicStart = currentMusicStart;
            // One argument per entry, so a path that contains '&' stays one argument. Video comes
            // from the fixed tempVideoPath (stream 0:0)
            // and audio from the picked track (stream 1:0); the video is copied and the audio
            // encoded to AAC (a WAV cut cannot be copied into mp4), limited to the preview's length.
            String[] muxArgs = {"-y", "-ss", "0", "-t", "" + videoSeconds, "-i", tempVideoPath, "-ss", "" + musicStart, "-i", app.getMusicData().path, "-map", "0:0", "-map", "1:0", "-acodec", "aac", "-vcodec", "copy", "-preset", "ultrafast", "-t", "" + videoSeconds,
                    lastVideoPath};
            Log.e("MixAudioToVideo", " --- final script is : " + Arrays.toString(muxArgs));
            if(muxArgs.length != 0){

                runOverlayRender(muxArgs, lastVideoPath);

            }
            return true;
        }
    }


    /**
     * Static setter that returns the same path it stores.
     */
    public static String setLastVideoPath(VideoPreviewActivity activity, String absolutePath) {
        activity.lastVideoPath = absolutePath;
        return absolutePath;
    }

    /**
     * Runs the audio mux. Its other callbacks do nothing, and onFinish continues whatever the
     * outcome: it snapshots the layout, points lastVideoPath at Temp_Video.mp4 and starts the
     * frame overlay with the mux output as its input.
     */
    public final void runOverlayRender(String[] cmd, final String outputPath) {

        if (FFmpeg.getInstance(this).isSupported())
            try {

                FFmpeg.getInstance(this).execute(cmd, new FFcommandExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                    }

                    @Override
                    public void onFailure(String message) {
                    }

                    @Override
                    public void onProgress(String message) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {

                        bitmap = captureView(bitmapLayout);
                        saveTempBitmap(bitmap);
                        Log.e("dashdjaks", " --- filename>> " + themes.get(selectedThemeIndex).folderPath.substring(themes.get(selectedThemeIndex).folderPath.lastIndexOf("/")));
                        StorageUtils.framePattern = themes.get(selectedThemeIndex).folderPath + "/d%d.png";

                        File lastVideosDir = new File(AppStorage.rootDirectory,
                                ".lastvideos");
                        if (!lastVideosDir.exists()) {
                            lastVideosDir.mkdirs();
                        }
                        String tempVideo = getTempVideoName();
                        File overlayFile = new File(lastVideosDir, tempVideo);
                        // lastVideoPath changes here, but outputPath still names Mp3Tempvideo.mp4,
                        // so the overlay reads the mux output and writes to the new path.
                        lastVideoPath = overlayFile.getAbsolutePath();

                        String[] overlayArgs = {"-i", outputPath,
                                "-framerate", "20",
                                "-loop", "1",
                                "-i", StorageUtils.framePattern,
                                "-filter_complex", "overlay=shortest=1",
                                "-y", "-preset", "ultrafast", lastVideoPath};

                        runWatermarkRender(overlayArgs, lastVideoPath);


                    }


                });
            } catch (Exception e) {
            }


    }

    /**
     * Every entry in the sticker directory becomes an unselected category whose thumbnail is its
     * thumb.png, in listFiles order.
     */
    public final void loadStickerCategory() {
        stickerCategories.clear();

        File stickerDir = new File(StorageUtils.getStickerDir(this));

        File[] files = stickerDir.listFiles();
        for (File file : files) {
            stickerCategories.add(new StickerCategory(file.getAbsolutePath()+"/thumb.png", false));
            Log.e("loadStickerCategory: ",file.getAbsolutePath()+"/thumb.png");
        }
    }

    /**
     * Clears stickerPaths and refills it in place with the pack's files, skipping paths that
     * contain 'thumb'. A missing pack folder leaves the list empty.
     */
    public void loadStickerPaths(String pack) {
        stickerPaths.clear();
        File folder = new File(StorageUtils.getStickerDir(this) + "/" + pack);
        if (folder.isDirectory()) {
            for (File stickerFile : folder.listFiles()) {
                if (stickerFile.getAbsolutePath().contains("thumb"))
                    continue;
                stickerPaths.add(stickerFile.getAbsolutePath());
            }
        }
    }


    /**
     * Multiplied by 30 to give the playback tick in milliseconds.
     */
    public float previewDelay = 2.5F;

    /**
     * Builds the non-cancelable progress dialog shown during the square conversion, with a Lottie
     * animation and a native ad; fixProgressText starts at 0%.
     */
    public void createLoadingDialog() {

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.activity_progress);
        loadingDialog.setCancelable(false);

        fixProgressText = (TextView) loadingDialog.findViewById(R.id.iv_textprocess);
        LottieAnimationView loadingAnimation = (LottieAnimationView) loadingDialog.findViewById(R.id.iv_Loading);
        loadingAnimation.setAnimation("video_rander_anim.json");
        NativeAdHelper.showNativeAd(this,(LinearLayout)loadingDialog.findViewById(R.id.nativeAdll),true);
        fixProgressText.setText("0%");

    }

    /**
     * Runs the snapshot pass, with progress written to percentageTextView as Exporting Video. On
     * success it empties .lastvideos and then tries an interstitial. Both the ad-closed path and
     * the no-ad path open VideoViewActivity with the output file and close the dialog.
     */
    public void runExport(String[] cmd, final String outputPath) {
        isSuccess = false;

        if (FFmpeg.getInstance(this).isSupported())
            try {

                FFmpeg.getInstance(this).execute(cmd, new FFcommandExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        Log.e("tag", "SUCCESS with output : " + message);

                        isSuccess = true;
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.e("tag", "FAILED with output : " + message);
                        exportDialog.dismiss();
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onProgress(String message) {
                        Log.e(" FFMPEG_onProgress :", message);
                        Scanner scanner = new Scanner(message);

                        // Unlike the overlay pass, this pattern needs at least one character, so
                        // an empty match is not returned.
                        String timeText = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);

                        if (timeText == null) { //unused message which doesn't have time anywhere
                            return;
                        }

                        String[] parts = timeText.split(":");
                        // With a zero length the ratio means nothing, so no progress is shown.
                        if (timeInSeconds == 0)
                            return;
                        float seconds = Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60 + Float.parseFloat(parts[2]);
                        float percent = seconds / timeInSeconds * 100;
                        if (percent > 100)
                            percent = 100;
                        String percentText = String.valueOf(percent);
                        percentText = percentText.substring(0, percentText.indexOf("."));
                        percentageTextView.setText("Exporting Video (" + percentText + "%)...");
                        Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);

                    }

                    @Override
                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg " + cmd);

                    }

                    @Override
                    public void onFinish() {
                        if (isSuccess) {

                            File lastVideosDir = new File(AppStorage.rootDirectory,
                                    ".lastvideos");

                            if(lastVideosDir.exists()){
                                File[] listFiles = lastVideosDir.listFiles();
                                for (int j=0;j<listFiles.length;j++){
                                    listFiles[j].delete();
                                }
                            }

                            // The close listener is set before the ad is shown, so it is already
                            // in place if the ad appears.
                            MyApplication.interstitialAd.setAdListener(new AdCloseCallback() {
                                @Override
                                public void onAdClosed() {
                                    NativeAdHelper.showInterstitialAd(VideoPreviewActivity.this,false);
                                    Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                                    intent.putExtra("filepath", outputPath);
                                    startActivity(intent);
                                    Log.e("onFinish: ", "onFinish");
                                    exportDialog.dismiss();
                                }
                            });

                                if(!NativeAdHelper.showInterstitialAd(VideoPreviewActivity.this,true)){
                                    Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                                    intent.putExtra("filepath", outputPath);
                                    startActivity(intent);
                                    Log.e("onFinish: ", "onFinish");
                                    exportDialog.dismiss();
                                }

                        }

                    }


                });
            } catch (Exception e) {
                Log.e("tag", "execFFmpegBinary_overlay: " + e.getMessage());
            }
        else
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();


    }

    /**
     * Builds the full-screen export dialog and binds percentageTextView, which both render passes
     * write to. renderVideo needs this to have run first.
     */
    public void createExportDialog() {

        exportDialog = new Dialog(this,R.style.dailogtheme);
        exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exportDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        exportDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.MATCH_PARENT);
        exportDialog.setContentView(R.layout.activity_progress);
        exportDialog.setCancelable(false);

        percentageTextView = (TextView)exportDialog. findViewById(R.id.iv_textprocess);
        percentageTextView.setText("0%");
        NativeAdHelper.showNativeAd(this,(LinearLayout)exportDialog.findViewById(R.id.nativeAdll),true);
    }


    /**
     * Returns true whenever getActiveNetworkInfo returns an entry.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE); NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is set by bindViews along with playPauseButton, so this check keeps pause from
        // running before the views exist.
        if(videoView != null){
            playback.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the music player is released here; the video player belongs to the VideoView.
        if (musicPlayer != null)
            musicPlayer.release();
    }
}
