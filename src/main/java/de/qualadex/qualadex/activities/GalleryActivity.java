/*
 * Builds the pager, name label, favourite icon and products button in onCreate. It then loads the
 * decors off the main thread and fills the adapter in the order of the given uids. Every page
 * change goes through showDecor, which updates the label and the icon and records a tracking
 * impression. Favourite toggles go to the shared FavoritesManager, which is committed in onStop.
 * The load subscription is dropped in onDestroy. Subclasses can change the background color and
 * reach the pager.
 */
package de.qualadex.qualadex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.decor.GalleryFullScreenActivity;
import de.qualadex.qualadex.activities.product.PossibleProductsActivity;
import de.qualadex.qualadex.adapter.GalleryAdapter;
import de.qualadex.qualadex.manager.FavoritesManager;
import de.qualadex.qualadex.manager.SkirtingDecorManager;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Pages through the decors whose uids arrive in "key_decore_uids", starting at "index": each
 * page shows the decor's image, with its name, the favourite toggle and the products that carry
 * it below. A tap on the image opens it full screen, which returns the page it ended on.
 */
public class GalleryActivity extends BaseDoellkenActivity {
    /**
     * Both extras are read from the starting intent and passed on unchanged to the full-screen
     * gallery, so callers must use these constants rather than their own strings.
     */
    public static final String KEY_INDEX = "index";
    public static final String KEY_DECOR_UIDS = "key_decore_uids";
    /**
     * Lets onActivityResult tell the full-screen gallery's answer apart from any other result.
     */
    private static final int REQUEST_FULL_SCREEN = 40001;

    private ViewPager galleryPager;
    private GalleryAdapter galleryAdapter;
    private TextView decorNameTextView;
    private ImageView favoriteImageView;
    private FavoritesManager favoritesManager;
    /**
     * Set only when uids were given, which is why onDestroy checks it for null before
     * unsubscribing.
     */
    private Subscription decorsSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The color comes from an overridable method, so a subclass can change the background
        // without touching the layout.
        findViewById(R.id.galleryRootView).setBackgroundColor(getGalleryBackgroundColor());

        favoritesManager = FavoritesManager.getInstance();
        // Set up here, before the listeners and the load that call showFavoriteState, so the
        // manager is ready before anything asks it for a favourite state.
        favoritesManager.initialize(getApplicationContext());

        decorNameTextView = findViewById(R.id.decorNameTextView);
        favoriteImageView = findViewById(R.id.favoriteImageView);
        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });
        findViewById(R.id.possibleProductsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPossibleProducts();
            }
        });

        galleryAdapter = new GalleryAdapter();
        galleryAdapter.setContext(this);
        galleryAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGalleryItemClicked(view, position);
            }
        });
        galleryPager = findViewById(R.id.galleryViewPager);
        galleryPager.setAdapter(galleryAdapter);
        galleryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDecor(position);
            }
        });

        // Without KEY_INDEX the first page is shown; without the uid array the gallery stays
        // empty.
        loadDecors(getIntent().getIntArrayExtra(KEY_DECOR_UIDS), getIntent().getIntExtra(KEY_INDEX, 0));
    }

    /** The decors come in the order of the uids, so the index points at the decor tapped. */
    private void loadDecors(final int[] decorUids, final int index) {
        // The adapter stays empty, so getCurrentDecor returns null and both buttons do nothing.
        if (decorUids == null) {
            return;
        }
        decorsSubscription = SkirtingDecorManager.getInstance().getAllDecorsForDecorUidsThreaded(decorUids, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SkirtingDecor>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed load leaves the gallery empty and shows no message.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<SkirtingDecor> decors) {
                        // Reorders the result to follow decorUids. A uid with no decor is skipped,
                        // and a uid listed twice gives two pages. For example, uids [7, 3, 9] with
                        // decors returned as [3, 9, 7] give pages 7, 3, 9.
                        List<SkirtingDecor> ordered = new ArrayList<>();
                        for (int uid : decorUids) {
                            for (SkirtingDecor decor : decors) {
                                if (decor.getUid() == uid) {
                                    ordered.add(decor);
                                }
                            }
                        }
                        galleryAdapter.addToDecors(ordered);
                        if (ordered.isEmpty()) {
                            return;
                        }
                        // Clamps the requested index into the loaded pages. If decor 9 above is
                        // missing, index 2 becomes 1, and a negative index becomes 0.
                        int position = Math.max(0, Math.min(index, ordered.size() - 1));
                        galleryPager.setCurrentItem(position, false);
                        // The pager does not report selecting the page it already shows, such as 0
                        // on a fresh adapter, so the decor is shown here directly.
                        showDecor(position);
                    }
                });
    }

    /**
     * Null while nothing is loaded; the favourite and products actions check for this before using
     * the decor.
     */
    private SkirtingDecor getCurrentDecor() {
        if (galleryAdapter.getCount() == 0) {
            return null;
        }
        return galleryAdapter.getItem(galleryPager.getCurrentItem());
    }

    /**
     * Expects a position inside the adapter. Each call records one page impression with the
     * decor's name and its uid as text.
     */
    private void showDecor(int position) {
        SkirtingDecor decor = galleryAdapter.getItem(position);
        decorNameTextView.setText(decor.getName());
        showFavoriteState(decor);
        TrackingManager.getInstance(this).trackSkirtingDecorGalleryPageImpression(decor.getName(), String.valueOf(decor.getUid()));
    }

    /**
     * The icon and its content description change together, so a screen reader announces the
     * action a tap will take.
     */
    private void showFavoriteState(SkirtingDecor decor) {
        boolean favored = favoritesManager.isSkirtingDecorUidFavored(decor.getUid());
        favoriteImageView.setImageResource(favored ? R.drawable.icon_favorite : R.drawable.icon_favorite_outline);
        favoriteImageView.setContentDescription(getString(favored ? R.string.remove_from_favorites : R.string.add_to_favorites));
    }

    /**
     * Flips the favourite state of the page in view and redraws the icon at once; the manager's
     * commitContent runs later, in onStop.
     */
    private void toggleFavorite() {
        SkirtingDecor decor = getCurrentDecor();
        if (decor == null) {
            return;
        }
        if (favoritesManager.isSkirtingDecorUidFavored(decor.getUid())) {
            favoritesManager.removeUidFromSkirtingDecorFavorites(decor.getUid());
        } else {
            favoritesManager.addUidToSkirtingDecorFavorites(decor.getUid());
        }
        showFavoriteState(decor);
    }

    private void openPossibleProducts() {
        SkirtingDecor decor = getCurrentDecor();
        if (decor == null) {
            return;
        }
        Intent intent = new Intent(this, PossibleProductsActivity.class);
        intent.putExtra(PossibleProductsActivity.KEY_UID_DECOR, decor.getUid());
        startActivity(intent);
    }

    /**
     * Passes the original uid array, not the loaded decors, plus the tapped position. The method
     * is protected, so subclasses can react to a tap differently.
     */
    protected void onGalleryItemClicked(final View view, final int position) {
        Intent intent = new Intent(this, GalleryFullScreenActivity.class);
        intent.putExtra(KEY_INDEX, position);
        intent.putExtra(KEY_DECOR_UIDS, getIntent().getIntArrayExtra(KEY_DECOR_UIDS));
        startActivityForResult(intent, REQUEST_FULL_SCREEN);
    }

    /** The full-screen gallery returns the page it showed last as its result code. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is read as a page index. Negative codes, such as RESULT_OK (-1), and
        // codes past the last page are ignored. With 5 pages, a code of 3 jumps to the fourth
        // page, and the page listener then updates the name and icon.
        if (requestCode == REQUEST_FULL_SCREEN && resultCode >= 0 && resultCode < galleryAdapter.getCount()) {
            galleryPager.setCurrentItem(resultCode, false);
        }
    }

    /**
     * Gives subclasses access to the pager itself.
     */
    protected ViewPager getGalleryPager() {
        return galleryPager;
    }

    /**
     * White by default; a subclass overrides this for another background.
     */
    protected int getGalleryBackgroundColor() {
        return getResources().getColor(android.R.color.white);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Favourite changes from every page are handed to the manager's commit each time the
        // activity leaves the screen.
        favoritesManager.commitContent();
    }

    @Override
    protected void onDestroy() {
        if (decorsSubscription != null) {
            // Stops the pending load, so onNext cannot fill the adapter or move the pager of a
            // destroyed activity.
            decorsSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
