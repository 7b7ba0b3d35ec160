/*
 * ImageView whose drawing is clipped to a rectangle with rounded top corners. onLayout sizes that
 * rectangle. draw paints a white rounded shape into an offscreen layer, then draws the image into
 * a second layer that is blended onto it with SRC_IN.
 */
package de.qualadex.qualadex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.qualadex.qualadex.R;

public class TopRoundImageView extends ImageView {
    private final RectF roundRect = new RectF();
    /**
     * Default of 6 px, which init replaces with a dimension resource.
     */
    private float rectRadius = 6;
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();

    public TopRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopRoundImageView(Context context) {
        super(context);
        init();
    }

    private void init(){
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the image only where the white shape already has pixels, which cuts away
        // the corners.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);
        rectRadius = getContext().getResources().getDimensionPixelSize(R.dimen.download_item_grid_button_radius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int w = getWidth();
        final int h = getHeight();
        // extend below the view so only the top corners are rounded
        roundRect.set(0,0,w,h+rectRadius);
    }

    @Override
    public void draw(Canvas canvas) {
        // Each saveLayer is matched by one restore. Restoring the inner layer blends the image
        // with SRC_IN, and the outer restore puts the result onto the canvas; until onLayout runs
        // the rectangle is empty.
        canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(roundRect, rectRadius, rectRadius, zonePaint);
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}
