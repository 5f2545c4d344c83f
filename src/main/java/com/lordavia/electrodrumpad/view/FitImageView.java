/*
 * An image view whose measured height follows the drawable's aspect ratio at the width the parent
 * offers; with no drawable it measures like a plain image view.
 */
package com.lordavia.electrodrumpad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class FitImageView extends androidx.appcompat.widget.AppCompatImageView {
    public FitImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if(drawable != null) {
            int wid = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with a 200x100 drawable measures 150 high, rounded up; the height
            // spec is never consulted.
            int height = (int) Math.ceil((float) wid * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(wid, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
