/*
 * Runs the photo effect editor: a prepared photo is shown under an animated overlay sequence from
 * a theme folder, with music, a border frame, image stickers and text stickers layered on top.
 * onCreate unpacks the bundled theme and sticker archives, loads the photo, themes and stickers,
 * wires the toolbar and starts the preview. Its EffectPreviewRunnable pauses and resumes the
 * overlay sequence and the MediaPlayer together. Choices made on other screens return through
 * onActivityResult by request code. The done button captures the layered view, writes a looped
 * audio.mp3, then chains FFmpeg runs through startVideoPass, runMergeCommand and runExportCommand,
 * which opens the result.
 */
package com.priratia.animationeffect.videomaker.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.TextStrickers.ClgSingleFingerView;
import com.priratia.animationeffect.videomaker.music.audio_activity_tab;

import androidx.appcompat.app.AppCompatActivity;

import music.MusicResource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import app.action.ItemClickListener;
import app.action.LoggingResultCallback;
import app.action.SelectEffectFrameTask;
import app.action.SelectEffectMergeTask;
import app.action.StickerImageSelectListener;
import app.action.StickerStoreClickListener;

import app.effects.BorderAdapter;
import app.effects.StickerAdapter;

import ads.nativead.NativeAdHelper;

import ads.callback.AdCloseCallback;

import model.StickerCategory;
import model.ThemeItem;
import models.MusicData;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.AppStorage;
import utils.EffectSlideshow;
import utils.FileUtils;
import utils.StickerRegistry;
import utils.StorageUtils;
import utils.TaskResult;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * initViews hands this activity to BorderAdapter as its FrameEffectListener, so the adapter's
 * border callbacks arrive in onFrameSelected.
 */
public class SelectEffectActivity extends AppCompatActivity implements BorderAdapter.FrameEffectListener {
    public ImageView backButton;

    public MediaPlayer mediaPlayer;
    /**
     * One index serves the themes list, the thumbnail row and startVideoPass, which reads this
     * theme's folder for the ffmpeg frame pattern; it starts at 0, so onCreate plays the first
     * listed theme.
     */
    public int selectedThemeIndex = 0;
    /**
     * Path of the 480x480 copy written by PhotoPrepareTask; it stays null when that task fails,
     * and onPostExecute then closes the screen.
     */
    public String tempPicPath;
    public FrameLayout container;
    public int currentIndex;
    public LayoutInflater inflater;
    public TextView textLabel, doneButton, progressText, frameLabel;

    public ImageView textIcon, frameIcon;


    public String selectedCategory;
    public ImageView frameImage;
    /**
     * Handle to the running overlay sequence; loadEffect stops it before loading another theme,
     * and pausePreview, resumePreview and the done button stop or start it.
     */
    public EffectSlideshow.FrameSequenceHandle frameSequence;
    public static final String TAG = SelectEffectActivity.class.getName();
    public Bitmap footageBitmap;
    /**
     * Built with the no-argument constructor while the activity is created, so it posts to the
     * main thread's looper.
     */
    public Handler handler = new Handler();
    public ImageView overlayView;
    public ImageView footageView;
    public ProgressDialog loadingDialog;
    public String outputPath;
    public String[] ffmpegArgs;

    /**
     * Whole seconds of the theme at 20 frames per second; both FFmpeg progress handlers divide by
     * it and show no percentage while it is 0.
     */
    public int themeSeconds;


    public String processedImagePath;
    public View playPauseButton;
    public TextView stickerLabel;
    public LinearLayout textButton;
    public RecyclerView stickerList;
    public StickerAdapter stickerAdapter;
    public ClgSingleFingerView textStickerView, stickerView;
    public ImageView stickerIcon;
    public TextView overlayLabel;
    public ImageView overlayIcon;
    public RelativeLayout effectPreviewLayout, bitmapLayout;
    /**
     * Multiplied by 30 to get the repost interval of EffectPreviewRunnable: round(2.5 × 30) = 75
     * ms.
     */
    public float previewDelay = 2.5f;
    public Bitmap finalBitmap;
    public MyApplication app;
    public Dialog processingDialog;
    /**
     * Set by runMergeCommand's onSuccess and read in its onFinish, so the export pass starts only
     * after a successful first pass.
     */
    public boolean videoFinished = false;
    public LinearLayout overlayButton;
    public File audioListFile;
    public File audioFile;
    public LinearLayout musicButton;
    public ImageView musicIcon;
    public LinearLayout stickerButton;
    public TextView musicLabel;
    /**
     * Counts border picks between interstitial attempts in onFrameSelected.
     */
    public int adCounter;
    /**
     * Set by runExportCommand's onSuccess; only when it is true does that handler's onFinish open
     * the player screen.
     */
    public boolean exportSucceeded = false;
    public LinearLayout frameButton;
    public RecyclerView frameEffectList;
    public LinearLayout effectPanel, stickerPanel, framePanel;
    public RecyclerView stickerCategoryList;
    public StickerCategoryAdapter stickerCategoryAdapter;

    public ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    /**
     * One list instance shared with each StickerAdapter; loadStickerFiles clears and refills it in
     * place, so notifyDataSetChanged on the adapter shows the new category.
     */
    public ArrayList<String> stickerPaths = new ArrayList<>();
    public ImageView stickerMoreButton;
    public ArrayList<ThemeItem> themes;
    public ArrayList<String> framePaths;
    public LinearLayout moreEffectButton;
    /**
     * A single preview driver reused for every pause, resume and stop; its paused flag is what a
     * tap on the preview toggles.
     */
    public SelectEffectActivity.EffectPreviewRunnable effectPreview = new SelectEffectActivity.EffectPreviewRunnable();
    /**
     * Lets only the first theme tap go through the interstitial path in loadThemeThumbnails.
     */
    public boolean firstThemeClick = true;



    /**
     * Counts each border pick and, once the count equals MyApplication.adInterval, resets it and
     * tries an interstitial; if one shows, SelectEffectFrameTask receives the position and bitmap
     * and this method returns without drawing. Otherwise position 0 clears the frame and any other
     * position shows the bitmap. With an interval of 3, picks one to three raise the counter to 3
     * and the fourth pick takes the ad branch.
     */
    @Override
    public void onFrameSelected(int position, Bitmap bitmap) {
        int count = this.adCounter;
        if (count == MyApplication.adInterval) {
            this.adCounter = 0;
            if (NativeAdHelper.showInterstitialAd(this, true)) {
                MyApplication.interstitialAd.setAdListener(new SelectEffectFrameTask(this, position, bitmap));
                return;
            } else if (position == 0) {
                showFrame(null);
                return;
            }
        } else {
            this.adCounter = count + 1;
            if (position == 0) {
                showFrame(null);
                return;
            }
        }
        showFrame(bitmap);
    }

    /**
     * Binds the toolbar, panels and lists and installs their click handlers. Each toolbar handler
     * first calls resetIcons, which greys every icon and hides all three panels, then darkens its
     * own icon and label and opens its panel or screen, so at most one panel is visible at a time.
     */
    public void initViews() {
        container = findViewById(R.id.llContainer);
        playPauseButton = findViewById(R.id.ivPlayPause);
        effectPreviewLayout = findViewById(R.id.effectPreviewLayout);
        overlayButton = findViewById(R.id.ll_ivoverlay_click);
        musicButton = findViewById(R.id.ll_ibAddMusic_click);
        stickerButton = findViewById(R.id.ll_ibAddStrickers);
        textButton = findViewById(R.id.ll_text_click);
        frameButton = findViewById(R.id.ll_frame_click);

// Find views
        overlayIcon = findViewById(R.id.ivoverlay);
        musicIcon = findViewById(R.id.ibAddMusic);
        stickerIcon = findViewById(R.id.ibAddStrickers);
        textIcon = findViewById(R.id.ivtextview);
        frameIcon = findViewById(R.id.ivframeview);

        overlayLabel = findViewById(R.id.txtOverlay);
        musicLabel = findViewById(R.id.txtMusic);
        stickerLabel = findViewById(R.id.txtSticker);
        textLabel = findViewById(R.id.txtText);
        frameLabel = findViewById(R.id.txtFrame);

        effectPanel = findViewById(R.id.selectEffectLayout);
        stickerPanel = findViewById(R.id.stickerLayout);
        framePanel = findViewById(R.id.frameLayout);
        stickerCategoryList = findViewById(R.id.rvcat_strickers);
        stickerList = findViewById(R.id.rvselect_strickers);
        // Stickers are laid out five per row.
        stickerList.setLayoutManager(new GridLayoutManager(this, 5));

        stickerMoreButton = findViewById(R.id.stickerMore);

        
        frameEffectList = findViewById(R.id.recyclerFrameEffect);
        // A border that fails to decode or list is skipped silently,
        // and the row may be empty.
        frameEffectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ArrayList borders = new ArrayList();
        try {
            // Border files are decoded in asset listing order, so adapter positions follow that
            // order, and onFrameSelected clears the frame for position 0.
            String[] names = getAssets().list("Border");
            for (String name : names) {
                InputStream border = getAssets().open("Border" + File.separator + name);
                borders.add(BitmapFactory.decodeStream(border));
                border.close();
            }
        } catch (Exception ignored) {
        }
        // Passing this registers the activity as the adapter's FrameEffectListener.
        frameEffectList.setAdapter(new BorderAdapter(this, borders));
        frameEffectList.setItemAnimator(new DefaultItemAnimator());

        frameImage = findViewById(R.id.mIvFrame);
        overlayButton.setOnClickListener(v -> {
            resetIcons();
            effectPanel.setVisibility(View.VISIBLE);
            overlayIcon.setColorFilter(getResources().getColor(R.color.black));
            overlayLabel.setTextColor(getResources().getColor(R.color.black));

        });

        musicButton.setOnClickListener(v -> {
            // The preview and music are stopped before the picker opens with request 101;
            // onActivityResult then rebuilds the player with prepareMediaPlayer, which a stopped
            // MediaPlayer needs before it can play again.
            effectPreview.pausePreview();

            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            resetIcons();
            musicIcon.setColorFilter(getResources().getColor(R.color.black));
            musicLabel.setTextColor(getResources().getColor(R.color.black));

            Intent intent = new Intent(SelectEffectActivity.this, audio_activity_tab.class);
            startActivityForResult(intent, 101);
        });

        stickerButton.setOnClickListener(v -> {
            resetIcons();
            stickerIcon.setColorFilter(getResources().getColor(R.color.black));
            stickerLabel.setTextColor(getResources().getColor(R.color.black));

            stickerPanel.setVisibility(View.VISIBLE);
            // A new adapter over the shared stickerPaths list is built on each click, and the
            // StickerImageSelectListener is attached to it after setAdapter.
            stickerAdapter = new StickerAdapter(stickerPaths, this);

            stickerList.setAdapter(stickerAdapter);
            stickerAdapter.listener = new StickerImageSelectListener(this);


        });

        textButton.setOnClickListener(v -> {
            resetIcons();
            // The preview is paused before the text editor opens with request 5555; the rendered
            // text comes back in onActivityResult as a new sticker view.
            effectPreview.pausePreview();
            textIcon.setColorFilter(getResources().getColor(R.color.black));
            textLabel.setTextColor(getResources().getColor(R.color.black));

            Intent intent = new Intent(SelectEffectActivity.this, TextnewActivity.class);
            startActivityForResult(intent, 5555);
        });

        frameButton.setOnClickListener(v -> {
            resetIcons();
            frameIcon.setColorFilter(getResources().getColor(R.color.black));
            frameLabel.setTextColor(getResources().getColor(R.color.black));

            framePanel.setVisibility(View.VISIBLE);
        });
        // Tapping the preview area switches between pausePreview and resumePreview according to
        // the runnable's paused flag.
        effectPreviewLayout.setOnClickListener(v -> {
            if (effectPreview.paused) {
                effectPreview.resumePreview();
            } else {
                effectPreview.pausePreview();
            }
        });
    }

    /**
     * Keeps the overlay sequence, the music and the play button in step. run does no drawing
     * itself: while not paused it reposts itself on the main handler every 75 ms, and a pause ends
     * the chain at its next run.
     */
    public class EffectPreviewRunnable implements Runnable {
        public boolean paused = false;

        public EffectPreviewRunnable() {
        }

        public void run() {
            if (!this.paused) {
                SelectEffectActivity.this.handler.postDelayed(SelectEffectActivity.this.effectPreview, (long) Math.round(SelectEffectActivity.this.previewDelay * 30.0f));
            }
        }

        /**
         * Stops the frame sequence, marks the preview paused, pauses the music if it is playing,
         * and fades the play button in over 500 ms; fill-after holds it at full opacity.
         */
        public void pausePreview() {
            if (frameSequence != null) {
                frameSequence.stop();
            }
            this.paused = true;

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            playPauseButton.startAnimation(animation);
            animation.setAnimationListener(new ShowAnimationListener());

        }

        /**
         * Restarts the frame sequence, starts the music if it is not already playing, restarts the
         * repost chain, and fades the play button out over 500 ms; HideAnimationListener makes it
         * invisible once the fade ends.
         */
        public void resumePreview() {

            if (frameSequence != null) {
                frameSequence.start();
            }

            this.paused = false;
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            SelectEffectActivity.this.handler.postDelayed(SelectEffectActivity.this.effectPreview, (long) Math.round(SelectEffectActivity.this.previewDelay * 30.0f));


            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new HideAnimationListener());
            playPauseButton.startAnimation(animation);
        }

        /**
         * Full reset: pauses, sets currentIndex back to 0, stops the music and builds a fresh
         * player through prepareMediaPlayer, because a stopped MediaPlayer must be prepared again
         * before it can start.
         */
        public void stopPreview() {
            pausePreview();
            SelectEffectActivity.this.currentIndex = 0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            prepareMediaPlayer();
        }

        /**
         * Makes the button visible as the fade-in starts, since it may still be INVISIBLE from an
         * earlier fade-out.
         */
        public class ShowAnimationListener implements Animation.AnimationListener {
            public ShowAnimationListener() {
            }

            public void onAnimationStart(Animation animation) {
                SelectEffectActivity.this.playPauseButton.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        }

        /**
         * Keeps the button visible during the fade-out and hides it with INVISIBLE at the end,
         * which keeps its layout space.
         */
        public class HideAnimationListener implements Animation.AnimationListener {
            public HideAnimationListener() {
            }

            public void onAnimationStart(Animation animation) {
                SelectEffectActivity.this.playPauseButton.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                SelectEffectActivity.this.playPauseButton.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        }
    }

    /**
     * Makes a 480x480 copy of footageBitmap off the main thread while loadingDialog spins, and on
     * success makes that copy the processedImagePath the export uses. Any failure while drawing or
     * saving is only printed, leaving tempPicPath null; onPostExecute then shows an error toast
     * and finishes the activity. A missing source photo ends the same way, because footageBitmap
     * is then null and the first getWidth call throws.
     */
    public class PhotoPrepareTask extends AsyncTask<Void, Integer, TaskResult> {
        public void onPreExecute() {
            SelectEffectActivity.this.loadingDialog.show();
            super.onPreExecute();
        }

        public void onProgressUpdate(Integer... values) {
        }

        public TaskResult doInBackground(Void... params) {
            TaskResult taskResult = new TaskResult();
            try {
                Bitmap bitmap = SelectEffectActivity.this.footageBitmap;
                Bitmap scaled = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
                // Each axis is scaled on its own, so the aspect ratio is not kept: a 960x720 photo
                // gives scaleX 0.5 and scaleY about 0.667 and fills the whole square stretched.
                float scaleX = ((float) scaled.getWidth()) / ((float) bitmap.getWidth());
                float scaleY = ((float) scaled.getHeight()) / ((float) bitmap.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(scaleX, scaleY, 0, 0);
                Canvas canvas = new Canvas(scaled);
                canvas.setMatrix(matrix);
                // FILTER_BITMAP_FLAG smooths the downscaled pixels.
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                // saveBitmap returns a path in the app's private temp directory; an IOException
                // from it lands in the catch below.
                SelectEffectActivity.this.tempPicPath = SelectEffectActivity.saveBitmap(SelectEffectActivity.this, scaled, "temp", "tempPic.jpg");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // taskResult.error is set only if publishProgress throws, so in practice success
            // depends on tempPicPath alone.
            try {
                publishProgress(100);
            } catch (Exception error) {
                taskResult.error = error;
                publishProgress(1);
            }
            return taskResult;
        }

        public void onPostExecute(TaskResult taskResult) {
            SelectEffectActivity.this.loadingDialog.dismiss();
            // Replaces the intent's original path with the square copy; the on-screen photo
            // decoded in onCreate is left as it is.
            if (taskResult.error == null && SelectEffectActivity.this.tempPicPath != null) {
                SelectEffectActivity.this.processedImagePath = SelectEffectActivity.this.tempPicPath;
            } else {
                Toast.makeText(SelectEffectActivity.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
                SelectEffectActivity.this.finish();
            }
        }
    }

    /**
     * Rebuilds themes from the theme directory with one entry per listed item: its name, its
     * thumb.png path and its folder path. Entries follow listFiles order, which is not sorted, and
     * a path that is not a directory leaves the list empty.
     */
    public final void loadThemes() {
        themes.clear();
        File themeDir = new File(StorageUtils.getThemeDir(this));
        if (themeDir.isDirectory()) {
            for (File themeFolder : themeDir.listFiles()) {
                themes.add(new ThemeItem(themeFolder.getAbsoluteFile().getName(), themeFolder.getAbsoluteFile() + "/thumb.png", String.valueOf(themeFolder.getAbsoluteFile())));
                for (int i = 0; i < themes.size(); i++) {
                    Log.e("loadThemes name = " + i, themes.get(i).name);
                    Log.e("loadThemes icon = " + i, themes.get(i).iconPath);
                    Log.e("loadThemes zip = " + i, themes.get(i).folderPath);
                }
            }
        }

    }

    /**
     * Dispatches finished sub-screens by request code: 100 from the effect store, 101 from the
     * music picker, 5555 from the text editor and 444 for a sticker category.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {

            // The store result names a theme folder; the list is reloaded so a newly added folder
            // is found, the name is matched without regard to case, and the thumbnail row, overlay
            // and preview are rebuilt for that index.
            if (requestCode == 100) {
                loadThemes();
                String themeName = data.getStringExtra("result").toLowerCase();
                for (int index = 0; index < themes.size(); index++) {
                    if (themes.get(index).name.equalsIgnoreCase(themeName)) {
                        loadThemeThumbnails();
                        loadEffect(index);
                        effectPreview.resumePreview();
                    }
                }
            } else if (requestCode == 101) {
                // The picker's boolean is stored so startPreview can later skip reloading the
                // theme music; the player is then rebuilt from the music data held by the
                // application object.
                app.customMusicSelected = data.getBooleanExtra("result", false);
                Log.e("onActivityResult: ", app.getMusicData().path);
                prepareMediaPlayer();

                resetIcons();
                musicLabel.setTextColor(getResources().getColor(R.color.black));
                musicIcon.setColorFilter(getResources().getColor(R.color.black));
            } else if (requestCode == 5555) {

                // With a non-null root, inflate attaches the new layout to container and returns
                // container itself, so the sticker view just added is its last child.
                FrameLayout frameLayout = (FrameLayout) this.inflater.inflate(R.layout.raw_image_sticker, this.container);
                this.textStickerView = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);


                // The tag id and the registry entry index are both the registry size before the
                // add, so both equal the new entry's position, and selectedIndex then points at
                // it.
                textStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(textStickerView, StickerRegistry.stickers.size()));

                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;


                // The text screen leaves its rendered text in the static screenshot bitmap, which
                // becomes this sticker's drawable.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), TextnewActivity.screenshot);
                textStickerView.setDrawable(bitmapDrawable);
                textStickerView.refresh();
                // Hiding controls on every registered sticker, the new one included, leaves no
                // handles showing after the add.
                for (int index = 0; index < StickerRegistry.stickers.size(); index++) {
                    StickerRegistry.stickers.get(index).view.hideControls();
                }
            } else if (requestCode == 444) {
                // The returned name is matched as a substring of each category's thumb path; a
                // match becomes the only selected category, its files replace stickerPaths, and
                // both adapters are told to redraw.
                loadStickerCategories();

                String categoryName = data.getStringExtra("result");
                for (int index = 0; index < this.stickerCategories.size(); index++) {
                    if (this.stickerCategories.get(index).thumbPath.contains(categoryName)) {
                        for (int other = 0; other < this.stickerCategories.size(); other++) {
                            this.stickerCategories.get(other).selected = false;
                        }
                        this.stickerCategories.get(index).selected = true;
                        loadStickerFiles(categoryName);

                        this.stickerAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    /**
     * Stops the music before the default back handling closes the screen; a failure to stop is
     * printed and does not block leaving.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Builds the screen in a fixed order: theme1 is unpacked if missing, views are bound, the
     * photo is loaded and prepared, themes are listed and the first is played, buttons are wired,
     * the processing dialog is built, stickers are unpacked and listed, and the preview starts.
     * loadThemes has to run before loadEffect, which indexes into themes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);
        NativeAdHelper.loadBannerAd(this, findViewById(R.id.adView));
        NativeAdHelper.showInterstitialAd(this, false);

        // Shown and dismissed by PhotoPrepareTask.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Please Wait");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        app = MyApplication.instance;

        inflater = LayoutInflater.from(this);
        themes = new ArrayList();
        // The bundled theme is unpacked from assets only when its folder is missing, so later
        // launches reuse it; an unzip error is logged and startup continues.
        File bundledDir = new File(StorageUtils.getThemeDir(this) + "/theme1");
        if (!bundledDir.exists()) {
            try {

                FileUtils.unzip(getAssets().open("theme1.zip"), StorageUtils.getThemeDir(this) + "/theme1");

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }


        initViews();
        Intent intent = getIntent();
        // The launching intent must carry processedImagePath, since new File throws
        // NullPointerException on a null path.
        processedImagePath = intent.getStringExtra("processedImagePath");
        File photoFile = new File(processedImagePath);
        // A missing file leaves footageBitmap null, which makes PhotoPrepareTask fail and close
        // the screen.
        this.footageBitmap = photoFile.exists() ? BitmapFactory.decodeFile(photoFile.getAbsolutePath()) : null;
        // The task runs in the background while onCreate continues, so the preview first shows the
        // full-size decode below.
        new PhotoPrepareTask().execute(new Void[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap photo = BitmapFactory.decodeFile(processedImagePath, options);
        footageView = findViewById(R.id.ivFootage);
        footageView.setImageBitmap(photo);
        overlayView = findViewById(R.id.ivOverlay);

        loadThemes();
        loadEffect(selectedThemeIndex);
        loadThemeThumbnails();

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(view -> onBackPressed());

        doneButton = findViewById(R.id.iv_next_done);
        // Sticker handles are hidden and playback is halted so the capture shows only the content.
        // The layered bitmapLayout is then captured and saved as bitmap_temp.png, which the export
        // pass lays over the video, and the audio list is built before the FFmpeg chain starts.
        doneButton.setOnClickListener(view -> {
            if (textStickerView != null) {
                textStickerView.hideControls();
            }
            if (this.stickerView != null) {
                this.stickerView.hideControls();
            }
            effectPreview.pausePreview();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            finalBitmap = captureView(bitmapLayout);
            // Any earlier capture is deleted first so the new one replaces it; a write error is
            // only printed.
            File bitmapFile = new File(AppStorage.rootDirectory, "bitmap_temp.png");
            try {
                if (bitmapFile.exists()) {
                    bitmapFile.delete();
                }
                FileOutputStream out = new FileOutputStream(bitmapFile);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (finalBitmap != null) {

                frameSequence.stop();
                processingDialog.show();

                int audioSeconds = 10;

                // Both the concat list and the joined mp3 are deleted so the list starts empty
                // before the loop appends to it.
                audioListFile = new File(AppStorage.audioDirectory, "audio.txt");
                audioFile = new File(AppStorage.rootDirectory, "audio.mp3");
                audioFile.delete();
                audioListFile.delete();

                Log.e("in_joinAudio", audioSeconds + "_in_joinAudio");

                // Append the track to the concat list until the repeats cover 10 seconds
                for (int i = 0; ; i++) {
                    // Each line uses the concat demuxer's file syntax with the current track path;
                    // the folder and list file are recreated if missing.
                    String listLine = String.format("file '%s'", app.getMusicData().path);

                    if (!AppStorage.audioDirectory.exists()) {
                        AppStorage.audioDirectory.mkdirs();
                    }
                    File audioList = new File(AppStorage.audioDirectory, "audio.txt");
                    if (!audioList.exists()) {
                        try {
                            audioList.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(audioList, true));
                        bufferedWriter.append(listLine);
                        bufferedWriter.newLine();
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.e("audio", i + " is D  " + 10000.0f + "___" + (app.getMusicData().duration * ((long) i)));
                    // The test multiplies the track duration in ms by i, the number of lines
                    // written before this pass, so with a 4000 ms track the loop stops at i = 3
                    // after writing four lines, 16 s of audio; the video pass then cuts the clip
                    // with -t 10.
                    if (10000.0f <= ((float) (app.getMusicData().duration * ((long) i)))) {
                        Log.e("in_joinAudio1", audioSeconds + "in_joinAudio1");

                        // startVideoPass is reached on every path out of this block: after the
                        // join finishes, when execute throws, or when the library reports the
                        // device unsupported.
                        if (FFmpeg.getInstance(this).isSupported()) {
                            try {
                                // The concat list is joined into audio.mp3 before the video
                                // command runs, because that command reads audio.mp3 as its
                                // third input: the video pass starts when the join has finished.
                                FFmpeg.getInstance(this).execute(new String[]{"-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(), "-c:a", "libmp3lame", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()}, new LoggingResultCallback(this) {
                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        startVideoPass();
                                    }
                                });
                            } catch (Exception ignored) {
                                startVideoPass();
                            }
                        } else {
                            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
                            startVideoPass();
                        }

                        // The return ends both the loop and the click handler once the audio step
                        // has been launched.
                        return;
                    }

                }

            }
        });

        // Has to run in onCreate because the done handler shows processingDialog and the FFmpeg
        // handlers write to progressText.
        setupProcessingDialog();

        moreEffectButton = findViewById(R.id.llMoreEffect);
        moreEffectButton.setOnClickListener(view -> {
            // The store opens with request 100 only when an active network is reported; its theme
            // result is handled in onActivityResult.
            if (isNetworkAvailable(this)) {
                effectPreview.pausePreview();

                startActivityForResult(new Intent(this, StoreActivity.class), 100);
            } else {
                Toast.makeText(app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });

        // The sticker bundle is unpacked on first launch in the same way as the theme above.
        bundledDir = new File(StorageUtils.getStickerDir(this) + "/stiker");
        if (!bundledDir.exists()) {
            try {
                FileUtils.unzip(getAssets().open("stiker.zip"), StorageUtils.getStickerDir(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The first listed category is highlighted while the grid is filled from the bundled
        // stiker folder; get(0) needs at least one category folder.
        loadStickerCategories();
        loadStickerFiles("stiker");
        stickerCategories.get(0).selected = true;
        stickerCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new SelectEffectActivity.StickerCategoryAdapter();
        stickerCategoryList.setAdapter(stickerCategoryAdapter);
        stickerMoreButton.setOnClickListener(new StickerStoreClickListener(this));

        startPreview();
        // bitmapLayout is bound here, before any done click can read it for the capture.
        this.bitmapLayout = findViewById(R.id.ll_bitmapSF);

    }
    /**
     * Draws the chosen border over the preview scaled to 400x400 without filtering, ignoring its
     * aspect ratio; null clears it.
     */
    public final void showFrame(Bitmap bitmap) {
        if (bitmap == null) {
            frameImage.setImageBitmap(null);
        } else {
            frameImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 400, 400, false));
        }
    }

    /**
     * Switches the overlay to the theme at themeIndex: the old sequence stops, files without
     * "thumb" in their path are counted, and a new sequence of d1.png to dN.png plays at 20 frames
     * per second, the rate startVideoPass also gives ffmpeg.
     */
    public void loadEffect(int themeIndex) {
        if (frameSequence != null) {
            frameSequence.stop();
        }
        this.selectedThemeIndex = themeIndex;
        framePaths = new ArrayList();
        File themeFolder = new File((themes.get(themeIndex).folderPath));
        Log.e("========>>>>>>", themeFolder.getAbsolutePath());
        File[] files = themeFolder.listFiles();
        Log.e("========>>>>>>", files[0].getAbsolutePath());
        for (File frameFile : files) {
            if (!frameFile.getAbsolutePath().contains("thumb")) {
                framePaths.add(frameFile.getAbsolutePath());
            }
        }
        // Sorting ignores case; below, only the size of this list is used.
        Collections.sort(framePaths, (a, b) -> a.compareToIgnoreCase(b));
        ArrayList numberedPaths = new ArrayList();
        // The overlay list is rebuilt by number, not from the sorted names. With N non-thumb files
        // it holds d1.png to dN.png, so the files must follow that naming for the sequence and
        // the ffmpeg pattern to match.
        for (int number = 1; number <= framePaths.size(); number++) {
            numberedPaths.add(themeFolder.getAbsolutePath() + "/d" + number + ".png");
        }
        // Integer division: 60 frames give 3 seconds, 45 give 2, and fewer than 20 give 0, which
        // turns off the percentage text in both FFmpeg handlers.
        themeSeconds = framePaths.size() / 20;
        frameSequence = EffectSlideshow.getInstance(this).load(overlayView, numberedPaths, 20);
        frameSequence.start();
    }

    /**
     * Writes the bitmap into the app-private directory dirName, which getDir creates when missing,
     * and returns the file's path. Errors are logged and rethrown for the caller to handle.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dirName, String fileName) throws IOException {
        Log.i(TAG, "Start to save image to internal storage (mode private)...");
        // The data is always compressed as PNG, whatever extension fileName carries.
        File dir = new ContextWrapper(context).getDir(dirName, Context.MODE_PRIVATE);
        File file = new File(dir, fileName);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            return file.getPath();
        } catch (IOException e) {
            Log.e(TAG, "Error while closing file output stream!", e);
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Error while saving image to internal storage!", e);
            throw e;
        }
    }


    /**
     * Puts the toolbar back to its neutral state: every icon grey, every label black and all three
     * panels gone. Callers then highlight one button.
     */
    public void resetIcons() {
        overlayIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        musicIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        stickerIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        textIcon.setColorFilter(getResources().getColor(R.color.txt_gray));
        frameIcon.setColorFilter(getResources().getColor(R.color.txt_gray));

        overlayLabel.setTextColor(getResources().getColor(R.color.black));
        musicLabel.setTextColor(getResources().getColor(R.color.black));
        stickerLabel.setTextColor(getResources().getColor(R.color.black));
        textLabel.setTextColor(getResources().getColor(R.color.black));
        frameLabel.setTextColor(getResources().getColor(R.color.black));

        effectPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);


    }

    /**
     * Builds the full-screen, transparent dialog shown during export, which a back press cannot
     * cancel. progressText inside it is the label both FFmpeg progress handlers update, and
     * failures or a finished export dismiss it.
     */
    public void setupProcessingDialog() {
        processingDialog = new Dialog(this, R.style.dailogtheme);
        processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        processingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        processingDialog.setContentView(R.layout.activity_progress);
        processingDialog.setCancelable(false);
        progressText = processingDialog.findViewById(R.id.iv_textprocess);

        NativeAdHelper.showNativeAd(this, (LinearLayout) processingDialog.findViewById(R.id.nativeAdll), true);

    }

    /**
     * Rebuilds the row of theme thumbnails from the theme directory, one item per entry, decoding
     * each thumb.png on the main thread. Tapping an item marks only that one selected, loads its
     * theme and resumes the preview.
     */
    public final void loadThemeThumbnails() {
        LinearLayout effectLayout = findViewById(R.id.effectLayout);

        effectLayout.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        final List<Bitmap> thumbnailList = new ArrayList<>();
        final List<ImageView> itemList = new ArrayList<>();

        File themeDir = new File(StorageUtils.getThemeDir(this));
        File[] files = themeDir.listFiles();

        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < files.length; i++) {
            Log.e("============>>>>>>>>>", files[i].getAbsolutePath() + "/thumb.png");
            thumbnailList.add(BitmapFactory.decodeFile(files[i].getAbsolutePath() + "/thumb.png", options));
        }
        for (int i = 0; i < thumbnailList.size(); i++) {
            final int index = i;
            View itemView = inflater.inflate(R.layout.item_theme, effectLayout, false);
            final ImageView themeItem = itemView.findViewById(R.id.effectItem);
            themeItem.setImageBitmap(thumbnailList.get(i));
            // selectedThemeIndex indexes both this row and the themes list. Both come from separate
            // listFiles() calls on the theme folder, so their orders are assumed to agree.
            if (i == this.selectedThemeIndex) {
                themeItem.setSelected(true);
            }
            themeItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    for (ImageView item : itemList) {
                        item.setSelected(false);
                    }
                    themeItem.setSelected(true);

                    // On the first tap only, the theme change is handed to an ad-close listener;
                    // if an interstitial shows, the method returns and the listener loads the
                    // theme when the ad closes, otherwise the tap falls through and loads it at
                    // once.
                    if (SelectEffectActivity.this.firstThemeClick) {
                        SelectEffectActivity.this.firstThemeClick = false;
                        MyApplication.interstitialAd.setAdListener(new AdCloseCallback() {
                            @Override
                            public void onAdClosed() {
                                NativeAdHelper.showInterstitialAd(SelectEffectActivity.this, false);
                                SelectEffectActivity.this.loadEffect(index);
                                SelectEffectActivity.this.effectPreview.resumePreview();
                            }
                        });
                        if (NativeAdHelper.showInterstitialAd(SelectEffectActivity.this, true)) {
                            return;
                        }
                    }
                    SelectEffectActivity.this.loadEffect(index);
                    SelectEffectActivity.this.effectPreview.resumePreview();
                }
            });
            itemList.add(themeItem);
            effectLayout.addView(itemView.findViewById(R.id.frameItemLayout));
        }
    }
  

    /**
     * Lists the sticker directory into stickerCategories, one unselected entry per item with its
     * thumb.png path; the list is cleared first, so reloading after the store does not duplicate
     * entries.
     */
    public final void loadStickerCategories() {
        stickerCategories.clear();
        for (File file : new File(StorageUtils.getStickerDir(this)).listFiles()) {
            stickerCategories.add(new StickerCategory(file.getAbsolutePath() + "/thumb.png", false));

            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Shows stickerCategories as a horizontal row of thumbnails, decoding each image when it is
     * bound; a white background marks the selected category. Clicks go to ItemClickListener with
     * this adapter and the position.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter {
        public final SelectEffectActivity selectEffect = SelectEffectActivity.this;

        public StickerCategoryAdapter() {
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(SelectEffectActivity.this.inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            Bitmap thumb = BitmapFactory.decodeFile(new File(stickerCategories.get(position).thumbPath).getAbsolutePath());
            categoryViewHolder.thumbnail.setImageBitmap(thumb);
            categoryViewHolder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
            categoryViewHolder.itemView.setOnClickListener(new ItemClickListener(this, position));
            if (stickerCategories.get(position).selected) {
                categoryViewHolder.thumbnail.setBackgroundColor(Color.WHITE);
            } else {
                categoryViewHolder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getItemCount() {
            return stickerCategories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public CategoryViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * Replaces the player with a looping one for the application's current track, releasing any
     * old player first. MediaPlayer.create returns null when the source cannot be opened, and the
     * method then leaves mediaPlayer null, which each caller checks. With no track the old player
     * is kept.
     */
    public final void prepareMediaPlayer() {
        MusicData track = app.getMusicData();
        if (track != null) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, Uri.parse(track.path));
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setLooping(true);
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With user-picked music the preview resumes on the current track; otherwise MusicLoaderThread
     * first copies the theme's bundled track and resumes from the main thread when done.
     */
    public void startPreview() {


        if (app.customMusicSelected) {
            effectPreview.resumePreview();
        } else {
            new MusicLoaderThread().start();
        }

    }

    /**
     * Lays the view out to fill its parent, draws it at its measured size and centre-crops the
     * result into a 400x400 square: the larger scale factor makes the shorter side exactly 400 and
     * the overflow is split evenly. A 1080x1350 view scales by about 0.370 to 400x500 with top at
     * -50, so 50 px are cut from the top and from the bottom.
     */
    public Bitmap captureView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Bitmap capture = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(capture));
        int width = capture.getWidth();
        int height = capture.getHeight();
        float scaleX = 400.0f / ((float) width);
        float scaleY = 400.0f / ((float) height);
        float scale = Math.max(scaleX, scaleY);
        float scaledWidth = ((float) width) * scale;
        float scaledHeight = scale * ((float) height);
        float left = (400.0f - scaledWidth) / 2.0f;
        float top = (400.0f - scaledHeight) / 2.0f;
        RectF rectF = new RectF(left, top, scaledWidth + left, scaledHeight + top);

        Bitmap square = Bitmap.createBitmap(400, 400, capture.getConfig());
        new Canvas(square).drawBitmap(capture, null, rectF, null);
        return square;
    }




    /**
     * Copies the raw audio resource of app.selectedTheme to temp/temp.mp3 in 1 KB chunks, probes
     * it with a MediaPlayer and stores a MusicData with that path in the application object. Any
     * exception is swallowed and PostLoadRunnable still runs on the main thread, so the player is
     * rebuilt from whatever music data the application holds.
     */
    public class MusicLoaderThread extends Thread {
        public void run() {
            MusicResource theme = app.selectedTheme;
            try {
                AppStorage.tempDirectory.mkdirs();
                File file = new File(AppStorage.tempDirectory, "temp.mp3");
                if (file.exists()) {
                    AppStorage.delete(file);
                }
                InputStream input = SelectEffectActivity.this.getResources().openRawResource(theme.getResId());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the stream, so count <= 0 ends the copy.
                while (true) {
                    int count = input.read(buffer);
                    if (count <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, count);
                }
                input.close();
                fileOutputStream.close();
                MediaPlayer probe = new MediaPlayer();
                probe.setDataSource(file.getAbsolutePath());
                probe.setAudioStreamType(AudioManager.STREAM_MUSIC);
                probe.prepare();
                final MusicData track = new MusicData();
                track.path = file.getAbsolutePath();
                // The duration that the done handler's audio loop multiplies is filled in by this
                // listener from the probe.
                probe.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer probe) {
                        track.duration = (long) probe.getDuration();
                        probe.release();
                    }
                });
                app.setMusicData(track);
            } catch (Exception ignored) {
            }
            SelectEffectActivity.this.runOnUiThread(new PostLoadRunnable());
        }

        public class PostLoadRunnable implements Runnable {
            public PostLoadRunnable() {
            }

            public void run() {
                SelectEffectActivity.this.prepareMediaPlayer();
                effectPreview.resumePreview();
            }
        }
    }

    /**
     * Records the category and refills stickerPaths in place with each file in that category's
     * folder whose path lacks "thumb"; a missing folder leaves the list empty.
     */
    public void loadStickerFiles(String category) {
        this.selectedCategory = category;
        stickerPaths.clear();
        File folder = new File(StorageUtils.getStickerDir(this) + "/" + selectedCategory);
        if (folder.isDirectory()) {
            for (File stickerFile : folder.listFiles()) {
                if (!stickerFile.getAbsolutePath().contains("thumb")) {
                    stickerPaths.add(stickerFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * True when ConnectivityManager reports an active network.
     */
    public boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /** The first video pass: the photo, the theme's frames and the joined audio.mp3. */
    public void startVideoPass() {
        String musicPath = new File(app.getMusicData().path).getAbsolutePath();
        String themeFolder = themes.get(selectedThemeIndex).folderPath;
        Log.e("spidercommand: ", "imgepath ==" + processedImagePath);
        // Kept in the shared StorageUtils field; d%d follows the d1.png to dN.png naming that
        // loadEffect plays.
        StorageUtils.framePattern = themeFolder + "/d%d.png";
        Log.e("spidercommand: ", "zippath ==" + themeFolder + "/d%d.png");
        Log.e("spidercommand: ", "output==" + StorageUtils.getOutputPath(this));
        File dir = new File(AppStorage.rootDirectory, ".lastvideos");

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time to the second inside .lastvideos, which runExportCommand
        // empties after a successful export.
        outputPath = new File(dir, "NatureAnimation" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
        // Input 0 is the looped photo, input 1 the looped frame sequence at 20 fps and input 2 the
        // joined audio. overlay draws input 1 over input 0 and stops with the shorter of them;
        // -map takes that video and the audio of input 2, -t 10 limits the clip to 10 seconds and
        // -y overwrites.
        ffmpegArgs = (new String[]{
                "-loop", "1",
                "-i", processedImagePath,

                "-loop", "1",
                "-framerate", "20",
                "-i", StorageUtils.framePattern,

                "-i", audioFile.getAbsolutePath(),

                "-filter_complex", "overlay=shortest=1[final_video]",
                "-y",
                "-map", "[final_video]",
                "-map", "2:a",
                "-t", String.valueOf(10),
                "-preset", "ultrafast",
                outputPath});

        // When an interstitial shows, SelectEffectMergeTask is set as its listener and the merge
        // is left to it; otherwise the merge runs now.
        if (NativeAdHelper.showInterstitialAd(this, true)) {
            MyApplication.interstitialAd.setAdListener(new SelectEffectMergeTask(this));
        } else {
            runMergeCommand(ffmpegArgs, outputPath);
        }
    }

    public void runMergeCommand(String[] args, final String outputPath) {
        // A new export starts with its success flags cleared, so an earlier run's success does not
        // let a failed pass go on.
        videoFinished = false;
        exportSucceeded = false;
        System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + outputPath);


        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                // onSuccess records success and onFinish acts on it; onFailure closes the progress
                // dialog and the chain stops there.
                FFmpeg.getInstance(this).execute(args, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onProgress(String message) {
                        Log.e(" FFMPEG onProgress :", message);
                        // Pulls the first time= value out of the progress line, such as
                        // 00:00:05.00; splitting on colons gives hours, minutes and seconds.
                        String timeText = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (timeText != null) {
                            String[] parts = timeText.split(":");
                            int seconds = themeSeconds;
                            if (seconds != 0) {
                                // The parsed time is turned into seconds and divided by
                                // themeSeconds. For example, time=00:00:05.00 with themeSeconds 10
                                // gives 0.5, shown as 50%. Values above 1 are clamped so the text
                                // never passes 100%.
                                float fraction = ((((float) (Integer.parseInt(parts[0]) * 3600)) + ((float) (Integer.parseInt(parts[1]) * 60))) + Float.parseFloat(parts[2])) / ((float) seconds);
                                if (fraction * 100.0f > 100.0f) {
                                    fraction = 1.0f;
                                }
                                float percent = fraction * 100.0f;

                                String percentText = String.valueOf(percent);
                                // Cuts String.valueOf(percent) at its decimal point, so 50.0 is
                                // shown as 50.
                                progressText.setText("Rendering Video (" + percentText.substring(0, percentText.indexOf(".")) + "%)...");
                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                            }
                        }

                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.d("Success", "Video completed");
                        videoFinished = true;
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.e(" FFMPEG Failed :", message);
                        processingDialog.dismiss();
                    }


                    public void onStart() {
                        Log.e(" FFMPEG onStart :", "ffmpeg comamnd run");
                    }

                    public void onFinish() {

                        // Second pass: the captured PNG is laid over the first-pass video and the
                        // result is re-encoded with libx264 at CRF 24.
                        if (videoFinished) {
                            Log.d("Finish", "Video finished");
                            progressText.setText("Merging....");
                            File exportDir = new File(AppStorage.rootDirectory, "Nature Effect Video Status Maker");
                            if (!exportDir.exists()) {
                                exportDir.mkdirs();
                                exportDir.mkdir();
                            }
                            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                            final File exportFile = new File(exportDir, "lyrical.status" + timestamp + ".mp4");
                            File watermarkFile = new File(AppStorage.rootDirectory, "bitmap_temp.png");
                            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + exportFile);
                            // movie loads bitmap_temp.png, scale2ref scales it to the video's
                            // width and height, setsar=1 squares its pixels, and overlay places it
                            // at x = 1 and y = main_h - overlay_h - 1, which is -1 when the
                            // heights match. The enable expression is on while t lies outside 10
                            // to 210 seconds, so it covers every time before 10 s.
                            runExportCommand(new String[]{
                                    "-i", outputPath,
                                    "-filter_complex", "movie=" + watermarkFile.getAbsolutePath() + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t," + 10 + ",210)') ",

                                    "-c:v", "libx264", "-crf", "24", "-preset", "ultrafast", exportFile.getAbsolutePath()},
                                    exportFile.getAbsolutePath());

                        }
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the watermark pass with the same progress parsing as runMergeCommand, labelled
     * Exporting. After success, onFinish empties .lastvideos, including the first-pass file, opens
     * VideoViewActivity with the exported path as filepath and dismisses the progress dialog; a
     * failure only dismisses it.
     */
    public void runExportCommand(String[] args, final String outputPath) {
        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                FFmpeg.getInstance(this).execute(args, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onProgress(String message) {
                        Log.e(" FFMPEG_onProgress :", message);
                        String timeText = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (timeText != null) {
                            String[] parts = timeText.split(":");
                            int seconds = themeSeconds;
                            if (seconds != 0) {
                                // Progress is again measured against themeSeconds and clamped to
                                // 100%.
                                float fraction = ((((float) (Integer.parseInt(parts[0]) * 3600)) + ((float) (Integer.parseInt(parts[1]) * 60))) + Float.parseFloat(parts[2])) / ((float) seconds);
                                if (fraction * 100.0f > 100.0f) {
                                    fraction = 1.0f;
                                }
                                float percent = fraction * 100.0f;
                                String percentText = String.valueOf(percent);
                                progressText.setText("Exporting Video (" + percentText.substring(0, percentText.indexOf(".")) + "%)...");
                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                            }
                        }

                    }

                    public void onSuccess(String message) {
                        Log.e("tag", "SUCCESS with output : " + message);
                        exportSucceeded = true;
                    }


                    public void onFailure(String message) {
                        Log.e("tag", "FAILED with output : " + message);
                        processingDialog.dismiss();
                    }


                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg " + args);
                    }

                    public void onFinish() {
                        if (exportSucceeded) {
                            File lastVideosDir = new File(AppStorage.rootDirectory, ".lastvideos");
                            if (lastVideosDir.exists()) {
                                for (File leftover : lastVideosDir.listFiles()) {
                                    leftover.delete();
                                }
                            }
                            Intent intent = new Intent(SelectEffectActivity.this, VideoViewActivity.class);
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);
                            processingDialog.dismiss();
                            Log.e("onFinish: ", "onFinish");
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("tag", "execFFmpegBinary_overlay: " + e.getMessage());
            }
        } else {
            Toast.makeText(SelectEffectActivity.this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }


}
