/*
 * Image view that measures normally and then forces itself square, using the smaller of its two
 * measured sides.
 */
package com.priratia.animationeffect.videomaker.Utill;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent's specs are applied first, then trimmed. For example, 300×200 becomes
        // 200×200, and on a tie the width is used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (measuredWidth <= measuredHeight)
            setMeasuredDimension(measuredWidth, measuredWidth);
        else
            setMeasuredDimension(measuredHeight, measuredHeight);

    }
}
