package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a theme's numbered frame files (d1.png, d2.png, ...) on an ImageView as a looping
 * animation. Frames are decoded one at a time as they are shown, so a long theme never holds
 * more than one frame in memory.
 */
public class EffectSlideshow {

    private static EffectSlideshow instance;

    public static EffectSlideshow getInstance(Context context) {
        if (instance == null) {
            instance = new EffectSlideshow();
        }
        return instance;
    }

    /** A handle that shows framePaths on view at fps frames a second, once started. */
    public FrameSequenceHandle load(ImageView view, List<String> framePaths, int fps) {
        return new FrameSequenceHandle(view, framePaths, fps);
    }

    /**
     * One frame sequence on one ImageView. start() resumes where stop() left it; stop() keeps the
     * frame last shown. It stops by itself when its activity is finishing or gone. Files that do
     * not decode are skipped.
     */
    public static class FrameSequenceHandle implements Runnable {

        private final ImageView view;
        private final List<String> framePaths;
        private final long delayMs;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int next;
        private boolean running;

        FrameSequenceHandle(ImageView view, List<String> framePaths, int fps) {
            this.view = view;
            this.framePaths = new ArrayList<>(framePaths);
            this.delayMs = 1000L / Math.max(1, fps);
        }

        public void start() {
            if (running || framePaths.isEmpty()) {
                return;
            }
            running = true;
            handler.post(this);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (view.getContext() instanceof Activity) {
                Activity activity = (Activity) view.getContext();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    stop();
                    return;
                }
            }
            // At most one pass over the list looking for a frame that decodes.
            for (int tries = 0; tries < framePaths.size(); tries++) {
                String path = framePaths.get(next);
                next = (next + 1) % framePaths.size();
                Bitmap frame = BitmapFactory.decodeFile(path);
                if (frame != null) {
                    view.setImageBitmap(frame);
                    break;
                }
            }
            handler.postDelayed(this, delayMs);
        }
    }
}
