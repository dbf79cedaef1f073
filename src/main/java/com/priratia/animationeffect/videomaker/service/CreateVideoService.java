/*
 * Builds the final video on the IntentService worker thread. It writes an ffmpeg concat list that
 * repeats the chosen music until it covers frameDuration × image count seconds, joins it into
 * audio.mp3, then waits on the joinDone latch and on ImageCreatorService.isFinished. Next it moves
 * every frame image into new_temp as one numbered sequence and runs a single ffmpeg command that
 * overlays the theme frames and adds the audio, writing into .lastvideos. parseProgress turns
 * ffmpeg's "time=" lines into percentages, and runFfmpegAndFinish opens the viewer and cleans up
 * when its command ends.
 */
package com.priratia.animationeffect.videomaker.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import helper.FolderNameComparator;
import helper.ImageNameComparator;
import helper.JoinCommandListener;
import helper.VideoCommandListener;

import com.priratia.animationeffect.videomaker.Activity.ProgressActivity;
import com.priratia.animationeffect.videomaker.Activity.VideoViewActivity;
import com.priratia.animationeffect.videomaker.MyApplication;
import com.priratia.animationeffect.videomaker.R;

import config.FrameConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import helper.StringUtils;

import utils.AppStorage;
import utils.StorageUtils;

public class CreateVideoService extends IntentService {

    public String outputPath;
    public File audioListFile;
    public File audioFile;
    public Notification.Builder notificationBuilder;
    /**
     * Target video length in seconds; the music is repeated to cover it, progress percentages
     * divide by it, and it is passed to "-t".
     */
    public float totalSeconds;
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    public MyApplication app;
    /**
     * Returned by parseProgress for lines without "time=", so the shown percentage does not drop
     * to 0 between progress lines.
     */
    public int lastProgress = 0;
    public File[] folders;
    public File videoFile;
    /** Counted down when the audio join has ended; the frames pass reads its audio.mp3. */
    public final CountDownLatch joinDone = new CountDownLatch(1);

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public CreateVideoService() {
        super(CreateVideoService.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        app = MyApplication.instance;
        Log.e("spider: ", "service called");
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Creating Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.mipmap.ic_launcher);

        // Example: 3 s per image with 10 images gives a 30 s video.
        totalSeconds = app.getFrameDuration() * app.getSelectedImages().size();
        audioListFile = new File(AppStorage.audioDirectory, "audio.txt");
        audioFile = new File(AppStorage.rootDirectory, "audio.mp3");
        // The list is appended to in the loop below, so the old audio.txt and audio.mp3 are
        // removed first to start from an empty list.
        audioFile.delete();
        audioListFile.delete();
        Log.e("in_joinAudio", String.valueOf(totalSeconds) + "_in_joinAudio");

        // Repeat the music track in the concat list until it covers the whole video length
        int i = 0;
        while (true) {
            // Single quotes in the path are written as '\'' so the quoted concat entry stays
            // valid.
            String content = String.format("file '%s'", app.getMusicData().path.replace("'", "'\\''"));

            if (!AppStorage.audioDirectory.exists()) AppStorage.audioDirectory.mkdirs();
            File file = new File(AppStorage.audioDirectory, "audio.txt");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                bufferedWriter.append(content);
                bufferedWriter.newLine();
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            StringBuilder builder = new StringBuilder(String.valueOf(i));
            builder.append(" is D  ");
            builder.append(totalSeconds * 1000.0f);
            builder.append("___");
            builder.append(app.getMusicData().duration * i);
            Log.e("audio", builder.toString());

            // The music duration is compared in milliseconds. Example: 30 s of video and a 12000
            // ms track append lines at i = 0, 1, 2 and 3, and the loop stops at i = 3 since 36000
            // ≥ 30000; four copies are joined and "-t" cuts the output to 30 s.
            if (totalSeconds * 1000.0f > app.getMusicData().duration * i) {
                i++;
            } else {
                Log.e("in_joinAudio1", String.valueOf(totalSeconds) + "in_joinAudio1");
                if (FFmpeg.getInstance(this).isSupported()) {
                    try {
                        FFmpeg ffmpeg = FFmpeg.getInstance(this);
                        // "-f concat" joins the files named in audio.txt, and "-safe 0" lets those
                        // entries be absolute paths. The join is encoded to mp3, so a WAV cut joins too.
                        String[] joinCommand = {"-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(), "-c:a", "libmp3lame", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};
                        ffmpeg.execute(joinCommand, new JoinCommandListener(this));
                    } catch (Exception e) {
                        // If starting the join throws, the latch is released here so the await
                        // below does not block for ever.
                        joinDone.countDown();
                    }
                } else {
                    Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
                    joinDone.countDown();
                }
                // The join runs on its own thread; the frames pass below reads audio.mp3, so it
                // waits here until the join has ended.
                try {
                    joinDone.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the build carries on.
                    Thread.currentThread().interrupt();
                }
                // Wait until the frame images have been generated
                while (!ImageCreatorService.isFinished) {
                }
                Log.e("createVideo", "video create start");
                // Appends one concat line per entry of app.videoList to video.txt, creating the
                // directory and file when they are missing.
                for (int index = 0; index < app.videoList.size(); index++) {
                    String videoEntry = String.format("file '%s'", app.videoList.get(index));
                    if (!AppStorage.audioDirectory.exists()) AppStorage.audioDirectory.mkdirs();
                    File videoListFile = new File(AppStorage.audioDirectory, "video.txt");
                    Log.d("FFMPEG", "File append " + videoEntry);
                    if (!videoListFile.exists()) {
                        try {
                            videoListFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(videoListFile, true));
                        bufferedWriter.append(videoEntry);
                        bufferedWriter.newLine();
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Collects every frame of the current folder as img1.jpg, img2.jpg and so on.
                File tempFolder = new File(AppStorage.rootDirectory, "new_temp");
                if (!tempFolder.exists()) {
                    tempFolder.mkdirs();
                    tempFolder.mkdir();
                }
                // Subfolders are sorted with FolderNameComparator and each one's images with
                // ImageNameComparator, so the numbering follows those orders.
                folders = AppStorage.getFolder(app.currentFolder).listFiles();
                Arrays.sort(folders, new FolderNameComparator(this));
                int count = 1;
                for (File folder : folders) {
                    Log.e("createVideo: ", StringUtils.newBuilder("spider").append(folder.getAbsolutePath()).toString());
                    File[] images = folder.listFiles();
                    Arrays.sort(images, new ImageNameComparator(this));
                    for (File imageFile : images) {
                        Log.e("==>>", StringUtils.newBuilder("").append(imageFile.getAbsolutePath()).toString());
                        // The count runs across folders: two folders of three images each become
                        // img1.jpg to img6.jpg, the sequence the img%d.jpg input reads.
                        imageFile.renameTo(new File(tempFolder, "img" + count + ".jpg"));
                        count++;
                    }
                }
                Log.e("spidercreateVideo: ", StringUtils.newBuilder("length=").append(tempFolder.listFiles().length).append("\nsecond=").append(app.getFrameDuration()).append("\ngetSelectedImages=").append(app.getSelectedImages().size()).append("\n").toString());
                // The frame rate is chosen so all frames fill the video length. For example, 300
                // frames over 30 s gives 10 fps. The "##.##" format keeps at most two decimals, so
                // 7.333 becomes "7.33".
                // English symbols keep the decimal point for ffmpeg in any locale.
                float frameRate = (float) ((double) tempFolder.listFiles().length / (app.getFrameDuration() * app.getSelectedImages().size()));
                DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

                String frameRateText = decimalFormat.format(frameRate);
                Log.e("createVideo: ", "fraqmerate=" + frameRate + "\n s=" + frameRateText + "\ntotoalsecond=" + String.valueOf(totalSeconds).split("\\.")[0]);
                File framePattern = new File(tempFolder, "img%d.jpg");
                File outputFolder = new File(AppStorage.rootDirectory, ".lastvideos");
                if (!outputFolder.exists()) {
                    outputFolder.mkdir();
                }
                // Holds the timestamped output path in .lastvideos that the ffmpeg command writes
                // to.
                outputPath = new File(outputFolder, buildOutputName()).getAbsolutePath();
                Log.e("createVideo: ", outputPath);
                System.gc();

                // Not used by the command; it goes to the listener, and runFfmpegAndFinish deletes
                // this file when its command ends.
                File bitmapFile = new File(AppStorage.rootDirectory, "bitmap_temp.png");
                // Input 0 is the frame sequence at the computed rate, input 1 the theme frames
                // looped at 20 fps ("-loop 1" applies to the next "-i"), and input 2 the joined
                // audio. overlay with shortest=1 ends with the shorter video stream, "-t" caps the
                // length at totalSeconds, and "-y" overwrites an existing file.
                String[] cmd = new String[]{
                        "-framerate", frameRateText,
                        "-i", framePattern.getAbsolutePath(),
                        "-loop", "1",
                        "-framerate", "20",
                        "-i", StorageUtils.framePattern,
                        "-i",
                        audioFile.getAbsolutePath(),
                        // The preview stretches the theme frames over the whole picture, so they
                        // are scaled to the frame size before the overlay.
                        "-filter_complex", "[1:v]scale=" + FrameConfig.width + ":" + FrameConfig.height + "[theme];[0:v][theme]overlay" + "=shortest=1" + "[final_video]",
                        "-y",
                        "-map", "[final_video]",
                        "-map", "2:a",
                        "-t", String.valueOf(totalSeconds),
                        "-preset", "ultrafast",
                        outputPath
                };

                // Like the join, this command runs on its own thread, so the scan broadcast and
                // resetData below run without waiting for it to end.
                runFfmpeg(cmd, tempFolder, bitmapFile);

                try {
                    // Asks the media scanner to index the output path so galleries can list the
                    // video.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                app.resetData();
                return;
            }
        }
    }

    /**
     * Builds a fresh name at call time, not outputPath, so it equals outputPath's file name only
     * within the same second.
     */
    public static String getOutputFileName(CreateVideoService service) {
        return service
                .buildOutputName();
    }

    /**
     * Matches "time=HH:MM:SS.cc" and uses the last match in the line. For
     * example, "time=00:01:30.50" is 90.5 s, which is 50% of a 181 s video. Lines without "time="
     * return the previous value. A line that contains "time=" but no full match resets the value
     * to 0.
     */
    public int parseProgress(String line) {
        Matcher matcher = Pattern.compile(this.timePattern).matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            int progress = 0;
            while (matcher.find()) {
                String group = matcher.group();
                String time = group.substring(group.lastIndexOf('=') + 1);
                String[] parts = time.split(":");
                Log.e("time", "totalSecond:" + time);
                // The last part keeps its fraction, so "30.50" adds 30.5 s; hours and minutes are
                // scaled to seconds and summed.
                float hours = Float.valueOf(parts[0]) * 3600;
                float minutes = Float.valueOf(parts[1]) * 60 + hours;
                float seconds = Float.valueOf(parts[2]) + minutes;
                Log.e("time", "totalSecond:" + seconds);
                // Example: 90.5 s of a 181 s video gives 90.5 × 100 / 181 = 50, cast down to a
                // whole percent.
                progress = (int) (seconds * 100.0f / totalSeconds);
                Log.e("progress_val", "progress:" + progress);
            }
            lastProgress = progress;
            return progress;
        }
        Log.e("time", "not contain time " + line);
        return lastProgress;
    }

    /**
     * The name is "NatureAnimation", a yyyyMMdd_HHmmss timestamp and ".mp4"; the English locale
     * keeps the digits ASCII.
     */
    public final String buildOutputName() {
        return StringUtils.newBuilder("NatureAnimation").append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date())).append(".mp4").toString();
    }

    /**
     * Runs a command and writes each parsed percentage into ProgressActivity.processText. onFinish
     * reads videoFile, so that field must be set before the command ends. Exceptions from execute
     * are swallowed.
     */
    public void runFfmpegAndFinish(final String[] command, final File bitmapFile) {
        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String output) {
                        Log.e("tag", "FAILED with output : " + output);
                    }

                    @Override
                    public void onProgress(String line) {
                        int progress = parseProgress(line);
                        ProgressActivity.processText.setText("Exporting Video (" + progress + "%)...");
                    }

                    @Override
                    public void onSuccess(String output) {
                        Log.e("tag", "SUCCESS with output : " + output);
                    }

                    @Override
                    public void onStart() {
                        Log.e("tag", StringUtils.newBuilder("Started command : ffmpeg ").append(TextUtils.join(" ", command)).toString());
                    }

                    // FLAG_ACTIVITY_NEW_TASK is needed to start an
                    // activity from a service context. After the viewer starts, the progress
                    // screen closes if it exists. Then the given file and everything in
                    // .lastvideos are deleted, and the service stops.
                    @Override
                    public void onFinish() {
                        app.imageList.clear();
                        Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                        intent.putExtra("filepath", videoFile.getAbsolutePath());
                        intent.putExtra("backpressed", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Activity activity = ProgressActivity.instance;
                        if (activity != null) {
                            activity.finish();
                        }
                        if (bitmapFile.exists()) {
                            bitmapFile.delete();
                        }
                        File lastVideos = new File(AppStorage.rootDirectory, ".lastvideos");
                        if (lastVideos.exists()) {
                            for (File oldVideo : lastVideos.listFiles()) {
                                oldVideo.delete();
                            }
                        }
                        stopSelf();

                        Log.e("onFinish: ", "onFinish");
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs each argument, then starts the command with a VideoCommandListener given the command,
     * the frame folder and the bitmap file. Exceptions from execute are swallowed, and an
     * unsupported device only gets a toast.
     */
    public void runFfmpeg(String[] cmd, File frameFolder, File bitmapFile) {
        for (int index = 0; index < cmd.length; index++) {
            Log.e("cmd", cmd[index].toString());
        }
        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                FFmpeg.getInstance(this).execute(cmd, new VideoCommandListener(this, cmd, frameFolder, bitmapFile));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("spider: ", "oncrete service called");
    }
}
