/*
 * Drives one app-wide MediaPlayer and keeps its on-screen controls in step. setSource builds a
 * player and prepares it asynchronously; the prepared listener sizes the seek bar, shows the total
 * time and starts playback if play() was asked for earlier. While playing, a runnable on the
 * main-looper handler moves the seek bar and elapsed time every 200 ms. It stops rescheduling
 * itself once playback stops. Callers release() the current source before setting another.
 */
package player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * One shared MediaPlayer with its controls: a play and a pause button (one of them shown at a
 * time), a seek bar and the elapsed and total time. A source (a file path or a URL) is prepared in
 * the background; play() asked for before that starts it as soon as it is ready.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";
    private static final int UPDATE_MSEC = 200;
    private static AudioPlayer instance;

    /**
     * Bound to the main looper, so the progress runnable runs where it may update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * prepared guards each MediaPlayer call that is only valid after preparation; playWhenPrepared
     * records a play() made too early.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView durationView;
    /** Shows the elapsed time; left alone when the player is on its default UI. */
    public TextView playTimeView;
    /** True once the player's own default controls are in use (never, in this app). */
    public boolean usingDefaultUi = false;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                int position = mediaPlayer.getCurrentPosition();
                if (seekBar != null) {
                    seekBar.setProgress(position);
                }
                updatePlayTime(position);
                // The runnable reschedules only while playing, so a pause or the end of the track
                // ends the loop without an explicit cancel.
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, UPDATE_MSEC);
                }
            }
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Starts preparing a new source; release() the previous one first. */
    public void setSource(Context context, Uri uri) throws IOException {
        // Both flags are cleared first, so a play() on the new player waits for that player's own
        // preparation.
        prepared = false;
        playWhenPrepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The duration is known only once prepareAsync finishes, so the seek bar maximum and the
        // total time are set here.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekBar != null) {
                seekBar.setMax(mp.getDuration());
                seekBar.setProgress(0);
            }
            if (durationView != null) {
                durationView.setText(format(mp.getDuration()));
            }
            updatePlayTime(0);
            if (playWhenPrepared) {
                play();
            }
        });
        // Rewinding to 0 makes the next play() start from the beginning; the update loop stops by
        // itself because isPlaying() is now false.
        mediaPlayer.setOnCompletionListener(mp -> {
            showPlayButton();
            mp.seekTo(0);
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            updatePlayTime(0);
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. Clearing prepared makes later play, seek and time calls do nothing
        // until a new source is set.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "Playback error " + what + "/" + extra);
            prepared = false;
            showPlayButton();
            return true;
        });
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.prepareAsync();
    }

    public void setPlayButton(ImageView button) {
        playButton = button;
        // The button only calls play(); the buttons swap visibility in showPauseButton once
        // playback has really started.
        button.setOnClickListener(v -> play());
    }

    public void setPauseButton(ImageView button) {
        pauseButton = button;
        button.setOnClickListener(v -> pause());
    }

    public void setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The updater's own setProgress also fires this callback with fromUser false; only
                // user drags seek the player.
                if (fromUser && mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(progress);
                    updatePlayTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setDurationView(TextView view) {
        durationView = view;
        // A view attached after preparation would otherwise never get the total time, because the
        // prepared listener has already run.
        if (mediaPlayer != null && prepared) {
            view.setText(format(mediaPlayer.getDuration()));
        }
    }

    public void updatePlayTime(int msec) {
        if (playTimeView != null && !usingDefaultUi) {
            playTimeView.setText(format(msec));
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            // start() is not allowed before preparation, so the request is stored and the prepared
            // listener repeats it.
            playWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        showPauseButton();
        // Removing the runnable first keeps a single update loop even when play() is called while
        // already playing.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    public void pause() {
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        showPlayButton();
    }

    /** Stops playback and goes back to the start; the source stays prepared. */
    public void stop() {
        pause();
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(0);
            updatePlayTime(0);
        }
    }

    public void release() {
        // Stops the update loop before the player is dropped. After this, play() returns at once
        // until setSource is called again.
        handler.removeCallbacks(progressUpdater);
        playWhenPrepared = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showPlayButton() {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(View.GONE);
        }
    }

    private void showPauseButton() {
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    private static String format(int msec) {
        // Negative times show as 00:00. For example, 125400 ms is 125 s, shown as 02:05; minutes
        // are not capped at 59.
        int seconds = Math.max(0, msec) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
