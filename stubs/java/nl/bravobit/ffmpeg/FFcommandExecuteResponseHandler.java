// Stand-in for nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler of nl.bravobit:android-ffmpeg.
package nl.bravobit.ffmpeg;

/**
 * Callbacks of one FFmpeg run, all called on the main thread: onStart, then onProgress for each
 * output line, then onSuccess (exit code 0) or onFailure with the whole output, then onFinish.
 */
public interface FFcommandExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
