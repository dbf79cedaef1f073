/*
 * Singleton that forwards every load-progress fraction to the crop screen and returns true on each
 * call.
 */
package app.audio;

import com.priratia.animationeffect.videomaker.music.Crop_cutteraudio_activity;

import soundfile.SoundFile;

/**
		 * 将加载进度转交给裁剪界面
		 * */
public final class ProgressReporter implements SoundFile.ProgressListener {
 public final static  ProgressReporter INSTANCE =new ProgressReporter();

  private ProgressReporter(){};

  //获取到进度
  @Override
  public final boolean onProgress(double frac) {
    Crop_cutteraudio_activity.reportLoadingProgress(frac);
    return true;
  }
}
