/*
 * LinearLayout for one skirting product item. It looks up its child views once inflation finishes
 * and exposes them through getters so callers can fill them. The fields stay null until
 * onFinishInflate has run, so a view built in code without inflating a layout keeps them null.
 */
package de.qualadex.qualadex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.qualadex.qualadex.R;

public class SkirtingItemProductView extends LinearLayout {
    /**
     * All six view fields are assigned only in bindViews.
     */
    private TextView productNameTextView;
    private View badgeContainerView;
    private TextView badgeTextView;
    private View skirtingProductContainerView;
    private ImageView skirtingProductPreviewView;
    private TextView skirtingProductNameView;

    public SkirtingItemProductView(Context context) {
        super(context);
    }

    public SkirtingItemProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkirtingItemProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView getProductNameTextView() {
        return productNameTextView;
    }

    public View getBadgeContainerView() {
        return badgeContainerView;
    }

    public TextView getBadgeTextView() {
        return badgeTextView;
    }

    public View getSkirtingProductContainerView() {
        return skirtingProductContainerView;
    }

    public ImageView getSkirtingProductPreviewView() {
        return skirtingProductPreviewView;
    }

    public TextView getSkirtingProductNameView() {
        return skirtingProductNameView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come after super, once the inflated children are attached; findViewById
        // searches this view and its descendants.
        bindViews();
    }

    /**
     * An id missing from the layout leaves its field null without any error.
     */
    private void bindViews(){
        productNameTextView = findViewById(R.id.productNameTextView);
        skirtingProductContainerView = findViewById(R.id.skirtingProductContainer);
        skirtingProductNameView = findViewById(R.id.skirtingProductName);
        skirtingProductPreviewView = findViewById(R.id.skirtingProductPreview);
        badgeContainerView = findViewById(R.id.badgeContainer);
        badgeTextView = findViewById(R.id.badgeText);
    }
}
