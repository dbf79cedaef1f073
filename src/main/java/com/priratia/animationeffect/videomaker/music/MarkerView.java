/*
 * Turns touches on a selection handle into listener calls that carry the finger's raw screen x.
 * Down starts a drag, move updates it, and up or cancel ends it. When no listener is set, the
 * image view's own touch handling runs instead.
 */
package com.priratia.animationeffect.videomaker.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A start or end handle of the cutter's selection. Dragging it reports the finger's position on
 * the screen to the listener, which moves the selection's edge.
 */
public class MarkerView extends AppCompatImageView {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float x);

        void markerTouchMove(MarkerView marker, float x);

        void markerTouchEnd(MarkerView marker);
    }

    private MarkerListener listener;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getRawX is in screen coordinates, so the value stays steady while the listener
                // moves this handle under the finger; getX would shift with the view.
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like up, so the listener still gets an end call when a parent
            // takes the gesture away.
            case MotionEvent.ACTION_CANCEL:
                listener.markerTouchEnd(this);
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so the move and up events that follow keep arriving
        // here.
        return true;
    }
}
