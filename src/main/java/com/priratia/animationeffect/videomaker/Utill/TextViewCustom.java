/*
 * Text view that sets the bundled varelaround_regular asset font with normal style as soon as each
 * constructor finishes.
 */
package com.priratia.animationeffect.videomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustom  extends AppCompatTextView {

    public TextViewCustom(Context context) {
        super(context);
        // This runs after super, so the asset font replaces any typeface set from XML attributes.
        // Each view loads the font from assets again.
        applyCustomFont();
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont();
    }

    public void applyCustomFont () {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),"font/varelaround_regular.ttf");
        setTypeface(customFont, Typeface.NORMAL);
    }
}
