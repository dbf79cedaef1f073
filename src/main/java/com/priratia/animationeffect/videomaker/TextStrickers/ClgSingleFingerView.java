package com.priratia.animationeffect.videomaker.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import sticker.StickerEntry;
import sticker.StickerTag;

import utils.StickerRegistry;

/**
 * A sticker that fills its FrameLayout parent and draws one image anywhere inside it, moved,
 * scaled and rotated with one finger. While its controls show, a border runs round the image, the
 * top-left handle deletes the sticker and the bottom-right handle scales and rotates the image
 * about its centre. Touching the image selects it: its controls show and every other sticker in
 * StickerRegistry hides its own. A touch outside the image hides the controls and is left to the
 * views below, so a tap on empty space clears the selection of every sticker in turn.
 */
public class ClgSingleFingerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_TRANSFORM = 2;
    private static final int MODE_DELETE = 3;

    private Drawable drawable;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] corners = new float[8];
    private final Path borderPath = new Path();

    private float centerX, centerY;
    private float scale = 1f;
    private float rotation;
    private boolean placed;
    private boolean controlsVisible = true;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    private final float handleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint transformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClgSingleFingerView(Context context) {
        this(context, null);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        borderShadowPaint.setStyle(Paint.Style.STROKE);
        borderShadowPaint.setStrokeWidth(4 * density);
        borderShadowPaint.setColor(0x66000000);
        deletePaint.setColor(0xFFE53935);
        transformPaint.setColor(0xFF1E88E5);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setColor(Color.WHITE);
    }

    /** Sets the image. A new image is placed again, centred, by the next refresh or layout. */
    public void setDrawable(Drawable d) {
        drawable = d;
        placed = false;
        invalidate();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Lays the sticker out after setDrawable: an image not yet placed is centred and fitted to
     * half the smaller side of the view. Before the view has a size this waits for its first
     * layout. A sticker already placed keeps its place, so refreshing every sticker is safe. The
     * controls are left as they are.
     */
    public void refresh() {
        placeIfNeeded();
        requestLayout();
        invalidate();
    }

    /** Hides the border and the handles. */
    public void hideControls() {
        controlsVisible = false;
        invalidate();
    }

    /** Shows the border and the handles. */
    public void showControls() {
        controlsVisible = true;
        invalidate();
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public float getStickerCenterX() {
        return centerX;
    }

    public float getStickerCenterY() {
        return centerY;
    }

    public float getStickerScale() {
        return scale;
    }

    /** The rotation in degrees, clockwise. */
    public float getStickerRotation() {
        return rotation;
    }

    private int imageWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    private int imageHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    private boolean hasImage() {
        return imageWidth() > 0 && imageHeight() > 0;
    }

    private void placeIfNeeded() {
        if (placed || !hasImage() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        scale = Math.max(minScale(), Math.min(getWidth(), getHeight()) / 2f / Math.max(imageWidth(), imageHeight()));
        rotation = 0;
        placed = true;
    }

    /** The smallest scale keeps the image's longer side at least two handles long. */
    private float minScale() {
        return 2 * handleRadius / Math.max(imageWidth(), imageHeight());
    }

    private void updateMatrix() {
        int w = imageWidth();
        int h = imageHeight();
        matrix.reset();
        matrix.postTranslate(-w / 2f, -h / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        corners[0] = 0;
        corners[1] = 0;
        corners[2] = w;
        corners[3] = 0;
        corners[4] = w;
        corners[5] = h;
        corners[6] = 0;
        corners[7] = h;
        matrix.mapPoints(corners);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfNeeded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        placeIfNeeded();
        if (!placed) {
            return;
        }
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, imageWidth(), imageHeight());
        drawable.draw(canvas);
        canvas.restore();
        if (!controlsVisible) {
            return;
        }
        borderPath.reset();
        borderPath.moveTo(corners[0], corners[1]);
        borderPath.lineTo(corners[2], corners[3]);
        borderPath.lineTo(corners[4], corners[5]);
        borderPath.lineTo(corners[6], corners[7]);
        borderPath.close();
        canvas.drawPath(borderPath, borderShadowPaint);
        canvas.drawPath(borderPath, borderPaint);

        // Delete handle: a red disc with a white cross on the top-left corner.
        float dx = corners[0], dy = corners[1], a = handleRadius * 0.4f;
        canvas.drawCircle(dx, dy, handleRadius, deletePaint);
        canvas.drawLine(dx - a, dy - a, dx + a, dy + a, iconPaint);
        canvas.drawLine(dx - a, dy + a, dx + a, dy - a, iconPaint);

        // Scale and rotate handle: a blue disc with a white diagonal arrow on the bottom-right.
        float tx = corners[4], ty = corners[5];
        canvas.drawCircle(tx, ty, handleRadius, transformPaint);
        canvas.drawLine(tx - a, ty - a, tx + a, ty + a, iconPaint);
        canvas.drawLine(tx + a, ty + a, tx, ty + a, iconPaint);
        canvas.drawLine(tx + a, ty + a, tx + a, ty, iconPaint);
    }

    private boolean nearHandle(int corner, float x, float y) {
        float hx = corners[corner * 2];
        float hy = corners[corner * 2 + 1];
        float reach = handleRadius * 1.5f;
        return (x - hx) * (x - hx) + (y - hy) * (y - hy) <= reach * reach;
    }

    private boolean onImage(float x, float y) {
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= imageWidth() && point[1] <= imageHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                placeIfNeeded();
                if (!placed) {
                    return false;
                }
                updateMatrix();
                if (controlsVisible && nearHandle(0, x, y)) {
                    mode = MODE_DELETE;
                } else if (controlsVisible && nearHandle(2, x, y)) {
                    mode = MODE_TRANSFORM;
                    startDistance = distanceToCenter(x, y);
                    startAngle = angleToCenter(x, y);
                    startScale = scale;
                    startRotation = rotation;
                } else if (onImage(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                } else {
                    hideControls();
                    return false;
                }
                selectThis();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_TRANSFORM && startDistance > 0) {
                    scale = Math.max(minScale(), startScale * distanceToCenter(x, y) / startDistance);
                    rotation = startRotation + angleToCenter(x, y) - startAngle;
                    invalidate();
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
                boolean deleting = mode == MODE_DELETE && nearHandle(0, x, y);
                mode = MODE_NONE;
                if (deleting) {
                    delete();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float distanceToCenter(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angleToCenter(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /** Shows this sticker's controls, hides every other sticker's and records the selection. */
    private void selectThis() {
        for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
            ClgSingleFingerView other = StickerRegistry.stickers.get(i).view;
            if (other == this) {
                StickerRegistry.selectedIndex = i;
            } else if (other != null) {
                other.hideControls();
            }
        }
        showControls();
    }

    /**
     * Removes the sticker from its parent and its entry from StickerRegistry. The later entries
     * and their tags are renumbered, so each index still equals its place in the list.
     */
    private void delete() {
        for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
            if (StickerRegistry.stickers.get(i).view == this) {
                StickerRegistry.stickers.remove(i);
                break;
            }
        }
        for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
            StickerEntry entry = StickerRegistry.stickers.get(i);
            entry.index = i;
            if (entry.view != null && entry.view.getTag() instanceof StickerTag) {
                ((StickerTag) entry.view.getTag()).index = i;
            }
        }
        StickerRegistry.selectedIndex = -1;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
