/*
 * Loads the skirting product whose uid arrives in the intent, on a background stream observed on
 * the main thread. When the stream completes, it runs the parent's fragment transaction, and
 * getNewFragment builds the fragment from the loaded product. onDestroy releases the subscription.
 */
package de.qualadex.qualadex.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.fragments.FloorCoveringProductFragment;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FloorCoveringProductListSearchActivity extends AbstractFragmentSearchActivity {

    /**
     * Used as the uid when the intent lacks the extra.
     */
    public static final int DEFAULT_WRONG_PRODUCT_UID = -1;

    public static final String KEY_PRODUCT_UID = "KEY_PRODUCT_UID";

    private SkirtingProduct product;

    private int productUid = DEFAULT_WRONG_PRODUCT_UID;

    private Subscription productSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks, so doFragmentTransaction is not run after the
        // activity is destroyed.
        if (productSubscription != null) {
            productSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void init() {
        initActionbar(getResources().getString(R.string.actionbar_title_choose_floor_covering_product));

        initProduct();
    }

    private void initProduct() {
        Intent intent = getIntent();

        // Without an intent nothing is loaded and no fragment transaction runs.
        if (intent == null) {
            return;
        }

        productUid = intent.getIntExtra(KEY_PRODUCT_UID, DEFAULT_WRONG_PRODUCT_UID);

        productSubscription = SkirtingProductManager.getInstance().getSkirtingProductByUidThreaded(productUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SkirtingProduct>() {
                    @Override
                    public void onCompleted() {
                        // onNext has already stored the product by now, so getNewFragment sees it.
                        // If the stream emits nothing, product stays null.
                        doFragmentTransaction();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(SkirtingProduct product) {
                        FloorCoveringProductListSearchActivity.this.product = product;
                    }
                });
    }

    @Override
    protected Fragment getNewFragment() {
        return FloorCoveringProductFragment.createFromSkirtingProduct(product);
    }
}
