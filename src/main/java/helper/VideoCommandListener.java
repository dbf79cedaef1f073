/*
 * Handles ffmpeg's frames-to-video pass. Progress lines become a percentage on the progress
 * screen. On failure the frames folder is deleted, a toast is shown and the progress screen
 * closes. On success the frames are deleted and the service starts a second pass that writes the
 * overlaid video.
 */
package helper;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.priratia.animationeffect.videomaker.Activity.ProgressActivity;
import com.priratia.animationeffect.videomaker.service.CreateVideoService;

import java.io.File;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import utils.AppStorage;
import utils.StorageUtils;

/**
 * Follows the frames-to-video pass. When it succeeds, the frames are dropped and the last pass
 * lays the preview snapshot (bitmap_temp.png: border, stickers, text) over the video, writing the
 * finished mp4 into the creations folder.
 */
public class VideoCommandListener extends ExecuteBinaryResponseHandler {

    private final CreateVideoService service;
    private final String[] command;
    private final File frameFolder;
    private final File bitmapFile;

    public VideoCommandListener(CreateVideoService service, String[] command, File frameFolder, File bitmapFile) {
        this.service = service;
        this.command = command;
        this.frameFolder = frameFolder;
        this.bitmapFile = bitmapFile;
    }

    @Override
    public void onProgress(String line) {
        // The service turns an ffmpeg output line into a percent. The text view is static and is
        // null when no progress screen is showing.
        int progress = service.parseProgress(line);
        if (ProgressActivity.processText != null) {
            ProgressActivity.processText.setText("Creating Video (" + progress + "%)...");
        }
    }

    @Override
    public void onFailure(String output) {
        Log.e("createVideo", "FAILED with output : " + output);
        Toast.makeText(service.getApplicationContext(), "Video could not be created", Toast.LENGTH_SHORT).show();
        AppStorage.delete(frameFolder);
        // Closing the progress screen ends the flow for the user; this is skipped when no instance
        // is held.
        Activity activity = ProgressActivity.instance;
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onSuccess(String output) {
        AppStorage.delete(frameFolder);
        service.lastProgress = 0;
        service.videoFile = new File(StorageUtils.getOutputPath(service), CreateVideoService.getOutputFileName(service));
        // Input 0 is the frames video at service.outputPath and input 1 the snapshot image.
        // overlay=0:0 puts the image at the top-left corner, audio is copied without re-encoding,
        // and -y overwrites any existing output.
        String[] overlay = {
                "-i", service.outputPath,
                "-i", bitmapFile.getAbsolutePath(),
                "-filter_complex", "[0:v][1:v]overlay=0:0",
                "-c:a", "copy",
                "-preset", "ultrafast",
                "-y",
                service.videoFile.getAbsolutePath()
        };
        service.runFfmpegAndFinish(overlay, bitmapFile);
    }
}
