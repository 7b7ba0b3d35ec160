/*
 * ImageView that, once it has a drawable, takes the height offered by its parent and sets its
 * width from the drawable's aspect ratio.
 */
package de.qualadex.qualadex.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoWidthImageView extends ImageView {
    public AutoWidthImageView(Context context) {
        super(context);
    }

    public AutoWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // width follows the drawable's aspect ratio for the given height
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int intrinsicHeight = d.getIntrinsicHeight();
            if (intrinsicHeight > 0) {
                // Integer division truncates: height 100 with a 200x150 drawable gives 100*200/150
                // = 133.
                int width = height * d.getIntrinsicWidth() / intrinsicHeight;
                setMeasuredDimension(width, height);
            } else {
                // Drawables without an intrinsic size report a non-positive height and fall back
                // to normal measuring.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
