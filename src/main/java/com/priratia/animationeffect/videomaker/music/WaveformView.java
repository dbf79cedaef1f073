/*
 * Turns a SoundFile's frame gains into a waveform drawing and converts between seconds,
 * milliseconds, frames and pixels for its owner. setSoundFile must come first: it smooths and
 * normalises the gains into heights, picks a zoom level, and resets offset and playback. The
 * conversions, maxPos and onDraw's waveform read soundFile and need it set. The owner then sets
 * positions through setParameters and setPlayback and reads them back with getStart, getEnd and
 * getOffset. zoomIn and zoomOut rescale those stored positions themselves, while touches go to the
 * listener as drags in view x and pinches go as zoom requests.
 */
package com.priratia.animationeffect.videomaker.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Locale;

import com.priratia.animationeffect.videomaker.R;

import soundfile.SoundFile;

/**
 * Draws a SoundFile's frame gains as a waveform, with the selection between two pixel positions
 * and a playback line. Positions are pixels at the current zoom level (each level doubles the
 * pixels per frame) counted from the start of the file; the view shows them from an offset.
 * Drags and pinches are handed to the listener, which moves the offset or zooms.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onWaveformDragStart(float x);

        void onWaveformDrag(float x);

        void onWaveformDragEnd(float x);

        void onWaveformZoomIn();

        void onWaveformZoomOut();
    }

    /**
     * Each level doubles the one before. Index 3 is one pixel per frame, and index 0 packs eight
     * frames into one pixel.
     */
    private static final double[] PIXELS_PER_FRAME = {0.125, 0.25, 0.5, 1, 2, 4, 8};

    private final Paint gridPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint timePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;

    private SoundFile soundFile;
    /** One height per frame, 0 to 1. */
    private double[] heights;
    /**
     * Level 3 is one pixel per frame, which is kept when setSoundFile runs before the view is
     * measured.
     */
    private int zoomLevel = 3;
    /**
     * The pixel position shown at the view's left edge. Drawing subtracts it from every stored
     * position.
     */
    private int offset;
    private int selectionStart;
    private int selectionEnd;
    private int playbackPos = -1;
    private float density = 1.0f;
    /**
     * The horizontal finger span at the last zoom step, reset after each step.
     */
    private float initialScaleSpan;
    private WaveformListener listener;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        gridPaint.setColor(getResources().getColor(R.color.waveform_grid));
        selectedPaint.setColor(getResources().getColor(R.color.waveform_selected));
        unselectedPaint.setColor(getResources().getColor(R.color.waveform_unselected));
        backgroundPaint.setColor(getResources().getColor(R.color.waveform_background));
        borderPaint.setColor(getResources().getColor(R.color.waveform_border));
        borderPaint.setStrokeWidth(2f);
        playbackPaint.setColor(getResources().getColor(R.color.waveform_playback));
        timePaint.setColor(getResources().getColor(R.color.waveform_time));
        timePaint.setAntiAlias(true);
        timePaint.setTextSize(12f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                initialScaleSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = Math.abs(detector.getCurrentSpanX());
                // Only horizontal span counts. Because the reference span moves after each step,
                // one wide pinch can fire several zoom steps, one per 40 dp of change.
                if (listener != null && span - initialScaleSpan > 40 * density) {
                    listener.onWaveformZoomIn();
                    initialScaleSpan = span;
                } else if (listener != null && span - initialScaleSpan < -40 * density) {
                    listener.onWaveformZoomOut();
                    initialScaleSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is running, the drag calls are held back. The event is consumed even with
        // no listener, so the gesture stays with this view.
        if (scaleDetector.isInProgress() || listener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformDragStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformDrag(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformDragEnd(event.getX());
                break;
            default:
                break;
        }
        return true;
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    /**
     * Takes the file's gains and picks the closest zoom level at which the whole file fits the
     * view's width.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int frames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        // Each frame is averaged with its neighbours: gains 2, 4, 9 give 3, 5 and 6.5, since the
        // ends average only two values.
        double[] smoothed = new double[frames];
        double min = Double.MAX_VALUE;
        double max = 0;
        for (int i = 0; i < frames; i++) {
            int from = Math.max(0, i - 1);
            int to = Math.min(frames - 1, i + 1);
            double sum = 0;
            for (int j = from; j <= to; j++) {
                sum += gains[j];
            }
            smoothed[i] = sum / (to - from + 1);
            min = Math.min(min, smoothed[i]);
            max = Math.max(max, smoothed[i]);
        }
        heights = new double[frames];
        for (int i = 0; i < frames; i++) {
            // Min–max scaling makes the quietest frame 0 and the loudest 1. Continuing the
            // example, 3, 5 and 6.5 become 0, 0.57 and 1.
            if (max > min) {
                heights[i] = (smoothed[i] - min) / (max - min);
            } else {
                // A flat file would divide by zero, so every frame becomes 1 if the gains are
                // positive and 0 if they are silent.
                heights[i] = smoothed[i] > 0 ? 1 : 0;
            }
        }
        int width = getMeasuredWidth();
        zoomLevel = 3;
        if (width > 0) {
            zoomLevel = 0;
            // This climbs to the highest level whose width still fits. For 1000 frames in 1080 px,
            // 250, 500 and 1000 fit while 2000 does not, so the level is 3. If even level 1 does
            // not fit, the level stays 0.
            while (zoomLevel + 1 < PIXELS_PER_FRAME.length && frames * PIXELS_PER_FRAME[zoomLevel + 1] <= width) {
                zoomLevel++;
            }
        }
        offset = 0;
        playbackPos = -1;
        invalidate();
    }

    /** Scales the labels and the pinch threshold to the screen's density. */
    public void applyDensity(float density) {
        this.density = density;
        timePaint.setTextSize(12 * density);
        invalidate();
    }

    private double pixelsPerFrame() {
        return PIXELS_PER_FRAME[zoomLevel];
    }

    private double framesPerSecond() {
        // Frames per second is the sample rate divided by samples per frame. For example, 44100 /
        // 1152 is about 38.3.
        return soundFile.getSampleRate() / (double) soundFile.getSamplesPerFrame();
    }

    /** The length of the whole file in pixels at this zoom level. */
    public int maxPos() {
        // Truncates, so a part-pixel at the end is dropped.
        return (int) (soundFile.getNumFrames() * pixelsPerFrame());
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest whole number.
        // secondsToPixels and millisecsToPixels do the same.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * framesPerSecond() * pixelsPerFrame() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // This is the inverse of secondsToPixels and is left unrounded. onDraw casts it to whole
        // seconds.
        return pixels / (framesPerSecond() * pixelsPerFrame());
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * framesPerSecond() * pixelsPerFrame() / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public boolean canZoomIn() {
        return soundFile != null && zoomLevel + 1 < PIXELS_PER_FRAME.length;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoomLevel > 0;
    }

    /** Doubles the scale, keeping the middle of the view on the same moment. */
    public void zoomIn() {
        if (canZoomIn()) {
            zoomLevel++;
            // Positions are pixels at the current scale, so one level up doubles them all; the
            // playback value of -1 for none is left alone.
            selectionStart *= 2;
            selectionEnd *= 2;
            if (playbackPos >= 0) {
                playbackPos *= 2;
            }
            // The file position under the view's middle is doubled, then the offset is put half a
            // width before it. With offset 100 and width 400, the middle is 300, which becomes
            // 600, so the offset becomes 400. The offset is clamped at 0 only from below.
            int center = (offset + getMeasuredWidth() / 2) * 2;
            offset = Math.max(0, center - getMeasuredWidth() / 2);
            invalidate();
        }
    }

    /** Halves the scale, keeping the middle of the view on the same moment. */
    public void zoomOut() {
        if (canZoomOut()) {
            zoomLevel--;
            // Integer halving drops odd remainders, so 7 becomes 3, and zooming back in gives 6.
            selectionStart /= 2;
            selectionEnd /= 2;
            if (playbackPos >= 0) {
                playbackPos /= 2;
            }
            // With offset 400 and width 400, the middle 600 becomes 300, so the offset becomes
            // 100.
            int center = (offset + getMeasuredWidth() / 2) / 2;
            offset = Math.max(0, center - getMeasuredWidth() / 2);
            invalidate();
        }
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * There is no invalidate call here or in setPlayback, so the change shows at the next redraw.
     */
    public void setParameters(int start, int end, int offset) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
    }

    /** The playback line's position, or -1 for none. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    /** The height (0 to 1) at a pixel: the loudest frame that pixel covers. */
    private double heightAt(int pixel) {
        double ppf = pixelsPerFrame();
        int first = (int) (pixel / ppf);
        // This covers every frame that falls inside the pixel. At 0.5 pixels per frame, pixel 3
        // spans frames 6 and 7. At 2 pixels per frame, pixel 5 is frame 2 alone, since last never
        // drops below first.
        int last = Math.max(first, (int) ((pixel + 1) / ppf) - 1);
        double h = 0;
        // Frames past the end are skipped, so pixels beyond the file give height 0.
        for (int i = first; i <= last && i < heights.length; i++) {
            h = Math.max(h, heights[i]);
        }
        return h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (soundFile == null) {
            return;
        }
        int center = height / 2;
        // The number of columns that show the file. It is 0 when the offset lies past the end, so
        // nothing but the background, grid-free, is drawn.
        int visible = Math.max(0, Math.min(width, maxPos() - offset));

        // A grid line at each whole second, labelled every few seconds.
        double secondsPerPixel = pixelsToSeconds(1);
        // Labels thin out as the view zooms out. At about 38.3 frames per second and one pixel per
        // frame, a pixel is about 0.026 s, so every fifth second is labelled.
        int labelEvery = secondsPerPixel > 0.05 ? 10 : secondsPerPixel > 0.01 ? 5 : 1;
        // Starting one below the first visible second makes the left-edge column always get a
        // line, even mid-second.
        int lastSecond = (int) pixelsToSeconds(offset) - 1;
        for (int x = 0; x < visible; x++) {
            int second = (int) pixelsToSeconds(offset + x);
            if (second != lastSecond) {
                lastSecond = second;
                canvas.drawLine(x, 0, x, height, gridPaint);
                if (second % labelEvery == 0) {
                    // Minutes and zero-padded seconds, so 75 s reads "1:15". The baseline sits one
                    // text size down so the label fits at the top.
                    canvas.drawText(second / 60 + ":" + String.format(Locale.US, "%02d", second % 60), x + 2 * density,
                            timePaint.getTextSize(), timePaint);
                }
            }
        }

        for (int x = 0; x < visible; x++) {
            int pos = offset + x;
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
            // The bar is scaled to half the height less one. It spans center−h to center+1+h, so a
            // silent column still shows a one-pixel line.
            int h = (int) (heightAt(pos) * (center - 1));
            canvas.drawLine(x, center - h, x, center + 1 + h, paint);
            if (pos == playbackPos) {
                canvas.drawLine(x, 0, x, height, playbackPaint);
            }
        }
        // Borders are drawn at position − offset without checking the visible range, so a handle
        // scrolled off either side falls outside the canvas.
        canvas.drawLine(selectionStart - offset + 0.5f, 0, selectionStart - offset + 0.5f, height, borderPaint);
        canvas.drawLine(selectionEnd - offset + 0.5f, 0, selectionEnd - offset + 0.5f, height, borderPaint);
    }
}
