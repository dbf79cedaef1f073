/*
 * A text view that loads the rounded font at font/varelaround_regular.ttf from the app assets and
 * applies it from each of its three constructors.
 */
package cn.jzvd;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustom1 extends AppCompatTextView {

    public TextViewCustom1(Context context) {
        super(context);
        applyCustomFont();
    }

    public TextViewCustom1(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public TextViewCustom1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

    /**
     * Reads the font asset again on every call. Passing BOLD asks for bold style, which the
     * framework fakes when the loaded face has no bold weight.
     */
    public void applyCustomFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "font/varelaround_regular.ttf");
        setTypeface(customFont, Typeface.BOLD);
    }
}
