package helper;

import android.util.Log;

import com.priratia.animationeffect.videomaker.Activity.ProgressActivity;
import com.priratia.animationeffect.videomaker.service.CreateVideoService;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

/**
 * Follows the pass that joins copies of the music into audio.mp3, and lets the service go on
 * once it has ended.
 */
public class JoinCommandListener extends ExecuteBinaryResponseHandler {

    private final CreateVideoService service;

    public JoinCommandListener(CreateVideoService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
        if (ProgressActivity.processText != null) {
            ProgressActivity.processText.setText("Preparing Music...");
        }
    }

    @Override
    public void onFailure(String output) {
        Log.e("joinAudio", "FAILED with output : " + output);
    }

    @Override
    public void onSuccess(String output) {
        Log.e("joinAudio", "SUCCESS");
    }

    @Override
    public void onFinish() {
        service.joinDone.countDown();
    }
}
