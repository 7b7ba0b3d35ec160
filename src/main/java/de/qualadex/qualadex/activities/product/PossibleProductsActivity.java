/*
 * Shows the skirting products that match one decor, whose uid arrives as an int extra in the
 * launching intent, and opens a detail screen for a tapped product. onCreate sets the layout, sets
 * the action bar title and the row click listener through init, then subscribes to
 * SkirtingProductManager for a decor built from that uid alone. Each emitted list is delivered on
 * the main thread and appended to a lazily created adapter, which the list view then shows. The
 * list view and the adapter are cached in fields, so the click listener and the result callback
 * work on the same adapter instance. onDestroy drops the subscription.
 */
package de.qualadex.qualadex.activities.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ListView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.BaseDoellkenActivity;
import de.qualadex.qualadex.adapter.PossibleProductsAdapter;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PossibleProductsActivity extends BaseDoellkenActivity {

    /**
     * Holds the product-list subscription so that unsubscribe can cancel it; it is null when no
     * request is active.
     */
    private Subscription subscription;
    private Subscription propertiesSubscription;

    private PossibleProductsAdapter possibleProductsAdapter;

    /**
     * Key of the intent extra in which callers pass the decor uid as an int; getDecorUid reads it.
     */
    public static final String KEY_UID_DECOR = "key_uid_decor";

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_possible_products);
        init();
        subscribeForProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribe();
    }

    /**
     * Any earlier subscription is cancelled first, so at most one request feeds the adapter. The
     * decor handed to the manager carries only its uid and no other field.
     */
    private void subscribeForProducts(){
        unsubscribe();
        SkirtingDecor skirtingDecor = new SkirtingDecor();
        skirtingDecor.setUid(getDecorUid());
        // observeOn moves delivery to the main thread, which is needed because onNext touches the
        // list view.
        subscription = SkirtingProductManager.getInstance().getSkirtingProductsForSkirtingDecorThreaded(skirtingDecor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<List<SkirtingProduct>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(List<SkirtingProduct> products) {
                                initListView(products);
                            }
                        }
                );
    }

    /**
     * Cancels only a live subscription and nulls the field, so a second call does nothing.
     */
    private void unsubscribe(){
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home (up) button acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        initActionBar();
        // A tap on a product opens its detail screen.
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row's adapter item is cast to SkirtingProduct, and its uid and name
            // travel to ProductDetailActivity as extras.
            SkirtingProduct product = (SkirtingProduct) getPossibleProductsAdapter().getItem(position);
            Intent intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
            intent.putExtra(ProductDetailActivity.KEY_PRODUCT_UID, product.getUid());
            intent.putExtra(ProductDetailActivity.KEY_PRODUCT_NAME, product.getName());
            startActivity(intent);
        });
    }

    /**
     * Adds the products to the shared adapter, sets that adapter on the list view and notifies, so
     * rows already shown remain.
     */
    private void initListView(List<SkirtingProduct> products){
        PossibleProductsAdapter possibleProductsAdapter = getPossibleProductsAdapter();
        possibleProductsAdapter.addToProducts(products);
        getListView().setAdapter(possibleProductsAdapter);
        getPossibleProductsAdapter().notifyDataSetChanged();
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getString(R.string.possible_products));
    }

    /**
     * Looks the list view up once and caches it; the lookup only works after setContentView in
     * onCreate.
     */
    private ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(R.id.listView);
        }
        return listView;
    }

    /**
     * Created on first use with the application context as both context and inflater source, so
     * clicks and results share this one instance.
     */
    private PossibleProductsAdapter getPossibleProductsAdapter() {
        if (possibleProductsAdapter == null) {
            possibleProductsAdapter = new PossibleProductsAdapter();
            possibleProductsAdapter.setContext(getApplicationContext());
            possibleProductsAdapter.setLayoutInflater(LayoutInflater.from(getApplicationContext()));
        }
        return possibleProductsAdapter;
    }

    /**
     * Yields 0 when the extra is missing; an intent without KEY_UID_DECOR therefore requests
     * products for a decor with uid 0.
     */
    private Integer getDecorUid() {
        return getIntent().getIntExtra(KEY_UID_DECOR, 0);
    }


}
