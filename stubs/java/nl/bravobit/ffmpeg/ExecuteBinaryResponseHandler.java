// Stand-in for nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler of nl.bravobit:android-ffmpeg.
package nl.bravobit.ffmpeg;

/**
 * A handler that does nothing, to extend when only some callbacks matter.
 */
public class ExecuteBinaryResponseHandler implements FFcommandExecuteResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onFinish() {
    }
}
