/*
 * Worker thread that decodes activity.audioFile into activity.soundFile, sending progress to the
 * given listener. On success it dismisses the progress dialog and posts UpdateUiRunnable to the UI
 * thread, or finishes the activity if keepLoading has been cleared. A null result or an exception
 * is posted as a fatal error instead.
 */
package app.audio;

import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.music.Crop_cutteraudio_activity;

import java.util.Locale;

import soundfile.SoundFile;

/** 加载音频文件线程 */
public class SoundFileLoadThread extends Thread {
  public final Crop_cutteraudio_activity activity;
  public final SoundFile.ProgressListener listener;

  public SoundFileLoadThread(Crop_cutteraudio_activity activity,SoundFile.ProgressListener listener) {
    this.activity = activity;
    this.listener= listener;
  }

  @Override
  public void run() {
    try {
      activity.soundFile =SoundFile.create(activity.audioFile.getAbsolutePath(), listener);

      // A null SoundFile is treated as an unsupported format and reported by the file's extension.
      if (activity.soundFile == null) {
        activity.progressDialog.dismiss();


        // Example: "Song.Live.FLAC" splits into song, live and flac, so the message ends in "
        // flac"; "track" has one part and gets no_extension_error.
        String[] components= activity.audioFile.getName().toLowerCase(Locale.ENGLISH).split("\\.");
        String err;
        if (components.length < 2) {
          err = activity.getResources().getString(R.string.no_extension_error);
        } else {
          err = activity.getResources().getString(
              R.string.bad_extension_error) + " " +
              components[components.length - 1];
        }
        activity.handler.post(() -> {
          Crop_cutteraudio_activity.handleFatalError(activity, "UnsupportedExtension", err,new Exception());
        });
        return;
      }
      activity.progressDialog.dismiss();
      // keepLoading is read only after decoding finishes, so clearing it during the load finishes
      // the activity instead of drawing.
      if (activity.keepLoading) {
        activity.handler.post(new UpdateUiRunnable());
      } else {
        activity.finish();
      }
    } catch (final Exception e) {
      activity.progressDialog.dismiss();
      e.printStackTrace();

      activity.handler.post(() -> {
        Crop_cutteraudio_activity.handleFatalError(activity, "ReadError",
                activity.getResources().getText(R.string.read_error),e);
      });
    }
  }

  /**
   * Runs on the UI thread: hands the decoded file to the waveform view, resets view state and sets
   * the start and end markers.
   */
  public class UpdateUiRunnable implements Runnable{
    @Override
    public void run() {
      activity.waveformView.setSoundFile(activity.soundFile);
      activity.waveformView.applyDensity(activity.density);
      activity.maxPos = activity.waveformView.maxPos();

      // Drag, scroll offset and fling state are reset so nothing from an earlier file carries
      // over.
      activity.lastStartPos = -1;
      activity.lastEndPos = -1;
      activity.touchDragging = false;
      activity.offset = 0;
      activity.offsetGoal = 0;
      activity.flingVelocity = 0;

      activity.startPos = activity.waveformView.secondsToPixels(0);
      activity.endPos = activity.waveformView.secondsToPixels(activity.maxPos);

      // Clamped so the end marker never lies beyond maxPos.
      if(activity.endPos>activity.maxPos){
        activity.endPos=activity.maxPos;
      }

      // Built from the SoundFile metadata plus the formatted length; it is then shown and the
      // display is redrawn.
      activity.infoText = activity.soundFile.getFileType() + ", " +
              activity.soundFile.getSampleRate() + " Hz, " +
              activity.soundFile.getBitrateKbps() + " kbps, " +
              activity.formatTime(activity.maxPos) + " " + activity.getResources().getString(R.string.time_seconds);
      activity.infoView.setText(activity.infoText);
      activity.updateDisplay();
    }
  }
}
