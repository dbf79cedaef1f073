/*
 * Checked text view that swaps any typeface passed through the two-argument setTypeface for the
 * bundled varelaround_regular asset font, and drops the style argument.
 */
package com.priratia.animationeffect.videomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class CheckedTextViewC extends AppCompatCheckedTextView {

    public CheckedTextViewC(Context context) {
        super(context);
    }

    public CheckedTextViewC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTextViewC(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {

        // In the layout editor super is never called, so the preview keeps its current typeface.
        // At run time the font is loaded from assets again on each call.
        if (!isInEditMode()) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/varelaround_regular.ttf"));
        }
    }
}
