// Stand-in for nl.bravobit.ffmpeg.FFmpeg of nl.bravobit:android-ffmpeg: runs the machine's ffmpeg.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary found on the PATH with the given arguments, one background thread per
 * command. Every callback is delivered on the main looper.
 */
public class FFmpeg {

    private static final String BINARY = "ffmpeg";

    private static FFmpeg instance;

    private FFmpeg() {
    }

    /**
     * The context is ignored in this stub; the library uses it to find the ffmpeg binary it ships
     * inside the app.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when an executable ffmpeg is on the PATH. */
    public boolean isSupported() {
        return findBinary() != null;
    }

    /**
     * Starts ffmpeg with cmd (the arguments, without the binary's name). onStart runs at once when
     * called on the main thread, otherwise it is posted there first like every later callback.
     */
    public void execute(String[] cmd, final FFcommandExecuteResponseHandler handler) {
        if (cmd.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final List<String> command = new ArrayList<>();
        File binary = findBinary();
        command.add(binary != null ? binary.getAbsolutePath() : BINARY);
        command.addAll(Arrays.asList(cmd));

        if (handler != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                handler.onStart();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
            }
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    ProcessBuilder builder = new ProcessBuilder(command);
                    builder.redirectErrorStream(true);
                    // Input from /dev/null, so ffmpeg never waits for a key or an answer.
                    builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
                    Process process = builder.start();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        if (handler != null) {
                            final String progress = line;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(progress);
                                }
                            });
                        }
                    }
                    reader.close();
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.getMessage());
                } catch (InterruptedException e) {
                    output.append(e.getMessage());
                    Thread.currentThread().interrupt();
                }
                if (handler != null) {
                    final String result = output.toString();
                    final boolean ok = success;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                handler.onSuccess(result);
                            } else {
                                handler.onFailure(result);
                            }
                            handler.onFinish();
                        }
                    });
                }
            }
        }, "ffmpeg");
        // This stub returns nothing to stop the run, unlike the library, whose execute returns a
        // task that can kill the running process.
        thread.start();
    }

    private static File findBinary() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, BINARY);
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }
}
