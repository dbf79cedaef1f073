/*
 * Copies the preview image's measured height and width into the preview activity just before it
 * draws, once layout has measured the image.
 */
package app.action;

import android.view.ViewTreeObserver;

import com.priratia.animationeffect.videomaker.Activity.PreviewActivity;

public class PreviewMeasureListener implements ViewTreeObserver.OnPreDrawListener {

    private final PreviewActivity preview;

    public PreviewMeasureListener(PreviewActivity preview) {
        this.preview = preview;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so the copy happens only on the first pre-draw pass
        // and not on every frame.
        preview.previewImage.getViewTreeObserver().removeOnPreDrawListener(this);

        // Height goes to previewHeight and width to previewWidth. Returning true lets this
        // frame draw.
        preview.previewHeight = preview.previewImage.getMeasuredHeight();
        preview.previewWidth = preview.previewImage.getMeasuredWidth();
        return true;
    }
}
