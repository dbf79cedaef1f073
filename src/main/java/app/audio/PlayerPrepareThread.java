/*
 * Worker thread that runs the seek test, then opens and prepares a MediaPlayer for the activity's
 * audioFile. activity.audioFile and handler must be set before start.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.music.Crop_cutteraudio_activity;

import java.io.IOException;

/** 播放器执行线程 */
public class PlayerPrepareThread extends Thread {
  public final Crop_cutteraudio_activity activity;

  public PlayerPrepareThread(Crop_cutteraudio_activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Prepare the MediaPlayer off the UI thread; a read failure is reported back through the handler.
    activity.canSeekAccurately = SeekTest.canSeekAccurately(activity.getPreferences(Context.MODE_PRIVATE));

    System.out.println("Seek test done, creating media player.");
    MediaPlayer player = new MediaPlayer();
    try {
      player.setDataSource(activity.audioFile.getAbsolutePath());
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      player.prepare();
      // The activity only sees the player once prepare has succeeded; on failure the field is left
      // untouched.
      activity.player = player;
    } catch (final IOException e) {
      // The player is released here because nothing else holds it yet; the error is reported on
      // the UI thread.
      player.release();
      activity.handler.post(() -> {
        Crop_cutteraudio_activity.handleFatalError(activity, "ReadError",activity.getResources().getText(R.string.read_error),e);
      });
    }
  }

}
