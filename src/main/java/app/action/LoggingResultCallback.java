/*
 * Receives the results of an FFmpeg binary run and only writes them to the error log: success
 * output, failure output and a finish marker, while start and progress are ignored.
 */
package app.action;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.SelectEffectActivity;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

public class LoggingResultCallback extends ExecuteBinaryResponseHandler {

    /**
     * The activity argument is not kept.
     */
    public LoggingResultCallback(SelectEffectActivity selectEffectActivity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String log) {
        Log.e("=*=*=*=*=*=*", log);
    }

    @Override
    public void onProgress(String log) {

    }

    @Override
    public void onFailure(String log) {
        Log.e("=*=*=*=*=*=*", "onFailure: " + log);

    }

    @Override
    public void onFinish() {
        Log.e("=*=*=*=*=*=*", "onFinish: Doneeeee");

    }
}
