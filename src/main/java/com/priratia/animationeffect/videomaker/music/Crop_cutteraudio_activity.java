package com.priratia.animationeffect.videomaker.music;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import app.audio.PlayerPrepareThread;
import app.audio.ProgressReporter;
import app.audio.SaveAudioThread;
import app.audio.SoundFileLoadThread;
import androidx.appcompat.app.AppCompatActivity;
import models.MusicData;
import soundfile.SoundFile;
import utils.AppStorage;

/**
 * The audio cutter. Opened with the track's path ("pos") and file name ("name"): loads the file
 * with a progress dialog, shows its waveform with a start and an end marker to drag, plays the
 * selection, and on save writes the selected frames to a new file that becomes the app's music,
 * then returns "result" true. Read and write errors end in a dialog with the error's message.
 * Positions (startPos, endPos, offset, maxPos) are waveform pixels at the current zoom.
 */
public class Crop_cutteraudio_activity extends AppCompatActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    /** SaveAudioThread's output mode: the cut becomes the app's music. */
    public static final int OUTPUT_MUSIC = 0;

    /** The cutter now open; its load thread reports progress through it. */
    public static Crop_cutteraudio_activity current;

    public File audioFile;
    public SoundFile soundFile;
    public MediaPlayer player;
    public boolean canSeekAccurately;
    public Handler handler;
    public ProgressDialog progressDialog;
    /** Cleared when the loading dialog is cancelled: the screen then closes after loading. */
    public boolean keepLoading;
    public AlertDialog errorDialog;

    public WaveformView waveformView;
    public MarkerView startMarker;
    public MarkerView endMarker;
    public TextView infoView;
    public TextView startText;
    public TextView endText;
    public ImageView playButton;
    public String infoText = "";
    public float density;

    public int maxPos;
    public int startPos;
    public int endPos;
    public int lastStartPos = -1;
    public int lastEndPos = -1;
    public int offset;
    public int offsetGoal;
    public int flingVelocity;
    public int width;
    public boolean touchDragging;
    public float touchStart;
    public int touchInitialOffset;
    public int touchInitialStartPos;
    public int touchInitialEndPos;
    public long touchStartMsec;

    public boolean isPlaying;
    public int playStartMsec;
    public int playEndMsec;
    /** Where the player's own position 0 lies in the file when it plays a part of the file. */
    public int playStartOffset;
    /** The length of the cut being saved. */
    public long savedDurationMsec;

    public final Runnable displayUpdater = this::updateDisplay;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_crop_cutteraudio);
        current = this;
        handler = new Handler(Looper.getMainLooper());
        density = getResources().getDisplayMetrics().density;

        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        infoView = findViewById(R.id.info);
        startText = findViewById(R.id.starttext);
        endText = findViewById(R.id.endtext);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(v -> onPlay(startPos));
        findViewById(R.id.zoom_in).setOnClickListener(v -> onWaveformZoomIn());
        findViewById(R.id.zoom_out).setOnClickListener(v -> onWaveformZoomOut());
        findViewById(R.id.btnSave).setOnClickListener(v -> onSave());
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.txtTitle)).setText(name);

        loadFromFile(getIntent().getStringExtra("pos"));
    }

    /** Starts reading the file and preparing its player, each on its own thread. */
    public void loadFromFile(String path) {
        audioFile = new File(path == null ? "" : path);
        keepLoading = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> keepLoading = false);
        progressDialog.show();
        new PlayerPrepareThread(this).start();
        new SoundFileLoadThread(this, ProgressReporter.INSTANCE).start();
    }

    /** Called from the load thread with the fraction read so far. */
    public static void reportLoadingProgress(double fraction) {
        Crop_cutteraudio_activity activity = current;
        if (activity != null && activity.progressDialog != null) {
            ProgressDialog dialog = activity.progressDialog;
            activity.handler.post(() -> dialog.setProgress((int) (dialog.getMax() * fraction)));
        }
    }

    /**
     * Shows the error in a dialog that closes the screen; only the first error of a screen is
     * shown (a missing file fails both the reader and the player).
     */
    public static void handleFatalError(Crop_cutteraudio_activity activity, String tag, CharSequence message, Exception e) {
        Log.e("Crop_cutteraudio", "Error " + tag + ": " + message, e);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (activity.isFinishing() || activity.errorDialog != null) {
            return;
        }
        activity.errorDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }

    /** The cut is written: it becomes the app's music and the screen returns "result" true. */
    public static void afterSavingAudio(Crop_cutteraudio_activity activity, CharSequence title, String path, File outFile, int outputMode) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        Log.i("Crop_cutteraudio", title + ": saved " + outFile.length() + " bytes to " + path);
        if (outputMode == OUTPUT_MUSIC) {
            ((MyApplication) activity.getApplication()).setMusicData(new MusicData(path, activity.savedDurationMsec));
        }
        Intent intent = new Intent();
        intent.putExtra("result", true);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    /** Writes the selection to a new file in the app's audio folder, on SaveAudioThread. */
    public void onSave() {
        if (soundFile == null) {
            return;
        }
        handlePause();
        int startFrame = waveformView.secondsToFrames(waveformView.pixelsToSeconds(startPos));
        int endFrame = waveformView.secondsToFrames(waveformView.pixelsToSeconds(endPos));
        if (endFrame <= startFrame) {
            Toast.makeText(this, R.string.select_longer_range, Toast.LENGTH_SHORT).show();
            return;
        }
        AppStorage.audioDirectory.mkdirs();
        String extension = soundFile.getFormat().getExtension();
        String path = new File(AppStorage.audioDirectory, "cut_" + System.currentTimeMillis() + "." + extension).getAbsolutePath();
        savedDurationMsec = soundFile.getDurationMillis(startFrame, endFrame - startFrame);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new SaveAudioThread(this, path, startFrame, endFrame, OUTPUT_MUSIC).start();
    }

    /** Seconds with two decimals, e.g. "12.35". */
    public String formatTime(int pixels) {
        if (waveformView != null && waveformView.isInitialized()) {
            return String.format(Locale.US, "%.2f", waveformView.pixelsToSeconds(pixels));
        }
        return "";
    }

    public int trap(int pos) {
        return Math.max(0, Math.min(pos, maxPos));
    }

    public void setOffsetGoal(int goal) {
        offsetGoal = goal;
        if (offsetGoal + width / 2 > maxPos) {
            offsetGoal = maxPos - width / 2;
        }
        if (offsetGoal < 0) {
            offsetGoal = 0;
        }
    }

    /**
     * Draws the current state: follows the playback, moves the view toward its goal (or glides
     * after a fling), and places the markers and the times. Runs again shortly while anything
     * is moving.
     */
    public synchronized void updateDisplay() {
        handler.removeCallbacks(displayUpdater);
        if (soundFile == null) {
            return;
        }
        width = waveformView.getMeasuredWidth();
        if (isPlaying && player != null) {
            int now = player.getCurrentPosition() + playStartOffset;
            int pos = waveformView.millisecsToPixels(now);
            waveformView.setPlayback(pos);
            setOffsetGoal(pos - width / 2);
            if (now >= playEndMsec) {
                handlePause();
            }
        }
        if (!touchDragging) {
            if (flingVelocity != 0) {
                offset = Math.max(0, Math.min(offset + flingVelocity / 30, Math.max(0, maxPos - width / 2)));
                flingVelocity = flingVelocity * 8 / 10;
                if (Math.abs(flingVelocity) < 30) {
                    flingVelocity = 0;
                }
                offsetGoal = offset;
            } else if (offset != offsetGoal) {
                int delta = offsetGoal - offset;
                int step = Math.abs(delta) > 10 ? delta / 10 : Integer.signum(delta);
                offset += step;
            }
        }
        waveformView.setParameters(startPos, endPos, offset);
        waveformView.invalidate();

        placeMarker(startMarker, startPos);
        placeMarker(endMarker, endPos);
        if (startPos != lastStartPos) {
            startText.setText(formatTime(startPos));
            lastStartPos = startPos;
        }
        if (endPos != lastEndPos) {
            endText.setText(formatTime(endPos));
            lastEndPos = endPos;
        }
        if (isPlaying || flingVelocity != 0 || (!touchDragging && offset != offsetGoal)) {
            handler.postDelayed(displayUpdater, 30);
        }
    }

    /** Centres the marker on the position; it is hidden while the position is out of view. */
    private void placeMarker(MarkerView marker, int pos) {
        int x = pos - offset;
        marker.setVisibility(x >= 0 && x <= width ? View.VISIBLE : View.INVISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
        params.leftMargin = x - marker.getMeasuredWidth() / 2;
        marker.setLayoutParams(params);
    }

    public void updatePlayButton() {
        playButton.setImageResource(isPlaying ? R.drawable.ic_cut_pause : R.drawable.ic_cut_play);
    }

    public synchronized void handlePause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    /**
     * Plays from a position to the end of the selection (or, from before it, to its start; from
     * after it, to the end of the file). Where this device's player does not seek exactly, an
     * MP3's selection is played as a file of its own from its first frame's byte.
     */
    public synchronized void onPlay(int startPosition) {
        if (isPlaying) {
            handlePause();
            return;
        }
        if (player == null || soundFile == null) {
            return;
        }
        try {
            playStartMsec = waveformView.pixelsToMillisecs(startPosition);
            if (startPosition < startPos) {
                playEndMsec = waveformView.pixelsToMillisecs(startPos);
            } else if (startPosition > endPos) {
                playEndMsec = waveformView.pixelsToMillisecs(maxPos);
            } else {
                playEndMsec = waveformView.pixelsToMillisecs(endPos);
            }
            playStartOffset = 0;
            int startFrame = waveformView.secondsToFrames(playStartMsec * 0.001);
            int endFrame = waveformView.secondsToFrames(playEndMsec * 0.001);
            long startByte = soundFile.getSeekableFrameOffset(startFrame);
            long endByte = soundFile.getSeekableFrameOffset(endFrame);
            if (!canSeekAccurately && startByte >= 0 && endByte > startByte) {
                try (FileInputStream in = new FileInputStream(audioFile)) {
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(in.getFD(), startByte, endByte - startByte);
                    player.prepare();
                    playStartOffset = (int) soundFile.getDurationMillis(0, startFrame);
                } catch (Exception e) {
                    Log.w("Crop_cutteraudio", "Cannot play a part of the file, playing it whole: " + e);
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.prepare();
                    playStartOffset = 0;
                }
            }
            player.setOnCompletionListener(mp -> handlePause());
            isPlaying = true;
            if (playStartOffset == 0) {
                player.seekTo(playStartMsec);
            }
            player.start();
            updateDisplay();
            updatePlayButton();
        } catch (Exception e) {
            isPlaying = false;
            handleFatalError(this, "PlayError", getResources().getText(R.string.play_error), e);
        }
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        touchDragging = true;
        touchStart = x;
        touchInitialStartPos = startPos;
        touchInitialEndPos = endPos;
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - touchStart;
        if (marker == startMarker) {
            startPos = Math.min(trap((int) (touchInitialStartPos + delta)), endPos);
        } else {
            endPos = Math.max(trap((int) (touchInitialEndPos + delta)), startPos);
        }
        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        touchDragging = false;
        setOffsetGoal((marker == startMarker ? startPos : endPos) - width / 2);
        updateDisplay();
    }

    @Override
    public void onWaveformDragStart(float x) {
        touchDragging = true;
        touchStart = x;
        touchInitialOffset = offset;
        flingVelocity = 0;
        touchStartMsec = System.currentTimeMillis();
    }

    @Override
    public void onWaveformDrag(float x) {
        offset = Math.max(0, Math.min((int) (touchInitialOffset + (touchStart - x)), Math.max(0, maxPos - width / 2)));
        updateDisplay();
    }

    /**
     * A short tap plays from the tapped moment (or, while playing, seeks there within the played
     * range); a quick swipe keeps the view gliding.
     */
    @Override
    public void onWaveformDragEnd(float x) {
        touchDragging = false;
        offsetGoal = offset;
        long elapsed = System.currentTimeMillis() - touchStartMsec;
        float moved = x - touchStart;
        if (elapsed < 300 && Math.abs(moved) < 10 * density) {
            int tapped = (int) (touchStart + offset);
            if (isPlaying) {
                int seekMsec = waveformView.pixelsToMillisecs(tapped);
                if (seekMsec >= playStartMsec && seekMsec < playEndMsec) {
                    player.seekTo(seekMsec - playStartOffset);
                } else {
                    handlePause();
                }
            } else {
                onPlay(tapped);
            }
        } else if (elapsed < 300 && elapsed > 0) {
            flingVelocity = (int) (-moved * 1000 / elapsed);
        }
        updateDisplay();
    }

    @Override
    public void onWaveformZoomIn() {
        waveformView.zoomIn();
        afterZoom();
    }

    @Override
    public void onWaveformZoomOut() {
        waveformView.zoomOut();
        afterZoom();
    }

    private void afterZoom() {
        if (!waveformView.isInitialized()) {
            return;
        }
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.maxPos();
        offset = waveformView.getOffset();
        offsetGoal = offset;
        lastStartPos = -1;
        lastEndPos = -1;
        updateDisplay();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        keepLoading = false;
        handler.removeCallbacks(displayUpdater);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
