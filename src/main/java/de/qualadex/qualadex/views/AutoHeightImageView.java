/*
 * ImageView that, once it has a drawable, takes the width offered by its parent and sets its
 * height from the drawable's aspect ratio.
 */
package de.qualadex.qualadex.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoHeightImageView extends ImageView {

    public AutoHeightImageView(Context context) {
        super(context);
    }

    public AutoHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // height follows the drawable's aspect ratio for the given width
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = d.getIntrinsicWidth();
            if (intrinsicWidth > 0) {
                // Integer division truncates: width 300 with a 200x150 drawable gives 300*150/200
                // = 225.
                int height = width * d.getIntrinsicHeight() / intrinsicWidth;
                setMeasuredDimension(width, height);
            } else {
                // Drawables without an intrinsic size report a non-positive width and fall back to
                // normal measuring.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
