/*
 * Full-screen gallery with a black background and the possible products area hidden. Tapping any
 * image or pressing back closes it and returns the current image index as the result code, so
 * index 3 gives result code 3.
 */
package de.qualadex.qualadex.activities.decor;

import android.os.Bundle;
import android.view.View;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.GalleryActivity;

public class GalleryFullScreenActivity extends GalleryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fullscreen theme applies to the inherited layout.
        setTheme(R.style.AppTheme_Fullscreen);
        super.onCreate(savedInstanceState);

        findViewById(R.id.llPossibleProducts).setVisibility(View.GONE);

    }

    @Override
    protected void onGalleryItemClicked(final View view, final int position) {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        // the current gallery position is returned as the result code
        setResult(getGalleryPager().getCurrentItem());
        finish();
    }

    @Override
    protected int getGalleryBackgroundColor() {
        return getResources().getColor(android.R.color.black);
    }
}
