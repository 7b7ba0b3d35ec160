/*
 * Shows the decors of one product, either a skirting product or a floor covering product, in a
 * fragment managed by the base search activity. Product type and uid arrive as intent extras; the
 * product is loaded off the main thread, its name replaces the action bar title, and when loading
 * completes the fragment transaction starts, with getNewFragment building the decor fragment from
 * the stored product. A boolean extra selects a theme with a cross back button and enables the
 * search menu. The load subscription is cancelled in onDestroy.
 */
package de.qualadex.qualadex.activities.decor;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.AbstractFragmentSearchActivity;
import de.qualadex.qualadex.fragments.SkirtingDecorFragment;
import de.qualadex.qualadex.manager.FloorCoveringProductManager;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DecorListSearchActivity extends AbstractFragmentSearchActivity {

    public static final String KEY_ACTIONBAR_TITLE = "KEY_ACTIONBAR_TITLE";
    public static final String KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";
    public static final String KEY_FLOOR_PRODUCT_UID = "KEY_FLOOR_PRODUCT_UID";
    public static final String KEY_SKIRTING_PRODUCT_UID = "KEY_SKIRTING_PRODUCT_UID";
    public static final String KEY_SKIRTING_PRODUCT_NAME = "KEY_SKIRTING_PRODUCT_NAME";
    public static final String KEY_ENABLE_BACK_CROSS_AND_SEARCHING =
            "KEY_ENABLE_BACK_CROSS_AND_SEARCHING";

    /**
     * Used when no skirting uid is given; it is also the uid onResume reports for a floor covering
     * product.
     */
    public static final int DEFAULT_WRONG_SKIRTING_PRODUCT_UID = -1;
    /**
     * Floor covering uids are strings, so "no uid" is null.
     */
    public static final String DEFAULT_WRONG_FLOOR_PRODUCT_UID = null;

    /**
     * Type used when the extra is missing; then no product is loaded and getNewFragment returns
     * null.
     */
    public static final int PRODUCT_TYPE_UNKNOWN = 0;
    public static final int PRODUCT_TYPE_SKIRTING_PRODUCT = 1;
    public static final int PRODUCT_TYPE_FLOOR_COVERING_PRODUCT = 2;

    private int skirtingProductUid = DEFAULT_WRONG_SKIRTING_PRODUCT_UID;
    private String skirtingProductName;
    private String floorCoveringProductUid = DEFAULT_WRONG_FLOOR_PRODUCT_UID;
    private SkirtingProduct skirtingProduct;
    private FloorCoveringProduct floorCoveringProduct;

    private int productType = PRODUCT_TYPE_UNKNOWN;

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private Subscription productSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views created afterwards use it.
        initTheme();
        super.onCreate(savedInstanceState);

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reported for every product type; for a floor covering product the name stays null and
        // the uid is sent as "-1".
        TrackingManager.getInstance(this).trackSkirtingProductDetailPageAllSkirtingDecorsPageImpression(skirtingProductName,
                                                                                                        String.valueOf(skirtingProductUid));
    }

    @Override
    protected void onDestroy() {
        if (productSubscription != null) {
            // Stops load callbacks from reaching a destroyed activity.
            productSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initTheme() {

        if (isCrossAndSearchEnabled()) {
            setTheme(R.style.AppTheme_CrossBackNavigatonButton);
        } else {
            setTheme(R.style.AppTheme);
        }
    }

    private boolean isCrossAndSearchEnabled() {
        if (getIntent() != null) {
            // A missing intent or extra both mean the normal theme and no search menu.
            return getIntent().getBooleanExtra(KEY_ENABLE_BACK_CROSS_AND_SEARCHING, false);
        }
        return false;
    }

    private void init() {
        // Sets the title from the intent first (empty if missing); the product name replaces it
        // once loaded.
        initActionbar();
        initSearchMenu();
        initProduct();
    }

    private void initSearchMenu() {
        setSearchMenuEnabled(isCrossAndSearchEnabled());
    }


    private void initActionbar() {
        Intent intent = getIntent();
        String title = null;

        if (intent != null) {
            title = intent.getStringExtra(KEY_ACTIONBAR_TITLE);
        }

        if (title == null) {
            title = "";
        }

        initActionbar(title);
    }

    private void initProduct() {
        Intent intent = getIntent();

        if (intent == null) return;

        this.productType = intent.getIntExtra(KEY_PRODUCT_TYPE, PRODUCT_TYPE_UNKNOWN);

        if (productType == PRODUCT_TYPE_SKIRTING_PRODUCT) {
            // Skirting uids are ints; a missing one gives -1.
            skirtingProductUid =
                    intent.getIntExtra(KEY_SKIRTING_PRODUCT_UID, DEFAULT_WRONG_SKIRTING_PRODUCT_UID);
            skirtingProductName = intent.getStringExtra(KEY_SKIRTING_PRODUCT_NAME);
            productSubscription = SkirtingProductManager.getInstance().getSkirtingProductByUidThreaded(skirtingProductUid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SkirtingProduct>() {
                @Override
                public void onCompleted() {
                    // onCompleted follows onNext, so the product is already stored when the
                    // fragment is built from it.
                    doFragmentTransaction();
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(SkirtingProduct skirtingProduct) {
                    // Only a real product replaces the title; a null result is still stored.
                    if (skirtingProduct != null) {
                        initActionbar(skirtingProduct.getName());

                    }

                    DecorListSearchActivity.this.skirtingProduct = skirtingProduct;

                }
            });
        } else if (productType == PRODUCT_TYPE_FLOOR_COVERING_PRODUCT) {
            // Floor covering uids are read as strings; a missing extra leaves null.
            floorCoveringProductUid = intent.getStringExtra(KEY_FLOOR_PRODUCT_UID);
            productSubscription = FloorCoveringProductManager.getInstance()
                    .getFloorCoveringProductByUidThreaded(floorCoveringProductUid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FloorCoveringProduct>() {
                @Override
                public void onCompleted() {
                    // As for skirting products, the fragment is built only after the loaded
                    // product has been stored.
                    doFragmentTransaction();
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(FloorCoveringProduct floorCoveringProduct) {
                    if (floorCoveringProduct != null) {
                        initActionbar(floorCoveringProduct.getName());

                    }

                    DecorListSearchActivity.this.floorCoveringProduct = floorCoveringProduct;

                }
            });

        }
    }

    @Override
    protected Fragment getNewFragment() {

        if (productType == PRODUCT_TYPE_SKIRTING_PRODUCT) {

            // Built from the product stored by the load callbacks; the product type picks the
            // factory method.
            return SkirtingDecorFragment.createFromSkirtingProduct(skirtingProduct);

        } else if (productType == PRODUCT_TYPE_FLOOR_COVERING_PRODUCT) {

            return SkirtingDecorFragment.createFromFloorCoveringProduct(floorCoveringProduct);

        }

        return null;

    }


}
