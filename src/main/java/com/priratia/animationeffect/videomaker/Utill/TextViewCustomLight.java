/*
 * Text view that sets the bundled varelaround_regular asset font with bold style as soon as each
 * constructor finishes.
 */
package com.priratia.animationeffect.videomaker.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomLight extends AppCompatTextView {

    public TextViewCustomLight(Context context) {
        super(context);
        // This runs after super, so the asset font replaces any typeface set from XML attributes.
        // Each view loads the font from assets again.
        applyLightFont();
    }

    public TextViewCustomLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLightFont();
    }

    public TextViewCustomLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLightFont();
    }

    public void applyLightFont () {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),"font/varelaround_regular.ttf");
        // With BOLD, TextView derives a bold variant of the font. If the font has no bold face,
        // TextView switches on fake bold rendering instead.
        setTypeface(customFont, Typeface.BOLD);
    }
}
