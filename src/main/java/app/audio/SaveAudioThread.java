/*
 * Worker thread that writes a frame range of the activity's loaded SoundFile to path. It reports
 * success or failure on the UI thread through activity.handler, and both outcomes end in static
 * calls on the crop activity.
 */
package app.audio;

import com.priratia.animationeffect.videomaker.R;
import com.priratia.animationeffect.videomaker.music.Crop_cutteraudio_activity;

import java.io.File;

import soundfile.SoundFile;

/**
 * 保存音频文件线程
 */
public class SaveAudioThread extends Thread {
  public final Crop_cutteraudio_activity activity;
  public final String path;
  public final int startFrame;
  public final int endFrame;
  public final int outputMode;

  public SaveAudioThread(Crop_cutteraudio_activity activity ,String path,int startFrame, int endFrame, int outputMode
  ) {
    this.activity = activity;
    this.path=path;
    this.startFrame=startFrame;
    this.endFrame=endFrame;
    this.outputMode=outputMode;
  }

  @Override
  public void run() {
    File outFile = new File(path);
    try {
      // The third argument is a frame count, e.g. startFrame 100 and endFrame 400 write 300 frames
      // starting at frame 100.
      activity.soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
      // Reads the written file back before reporting success; an exception from this read is
      // reported as a write error.
      SoundFile.create(path,
              new NoopProgressListener());
      // Show the result to the user on the UI thread.
      activity.handler.post(new Runnable() {
        public void run() {
          Crop_cutteraudio_activity.afterSavingAudio(activity,"charSequence",path,outFile, outputMode);
        }
      });
    } catch (final Exception e) {
      CharSequence message;
      Exception exception;
      // A full disk is recognised only by this exact message; it gets its own text and passes no
      // exception, while other failures pass theirs on.
      if ("No space left on device".equals(e.getMessage())) {
        message = activity.getResources().getText(R.string.no_space_error);
        exception = null;
      } else {
        message = activity.getResources().getText(R.string.write_error);
        exception = e;
      }

      // Show the error to the user on the UI thread.
      activity.handler.post(new Runnable() {
        public void run() {
          Crop_cutteraudio_activity.handleFatalError(activity,"WriteError",message,exception);
        }
      });
    }

  }
/**
 * 进度监听器，不做任何操作
 * */
public class NoopProgressListener implements SoundFile.ProgressListener {
  @Override
  public boolean onProgress(double frac) {
    return true;
  }
}
}
