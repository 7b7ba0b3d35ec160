/*
 * Shows the user's favorite skirting products in a list and opens a detail screen for a tapped
 * one. Each time the fragment starts, init binds the list view to a shared adapter, copies the
 * favored uids from FavoritesManager into an int array, and subscribes to a lookup of those
 * products whose results are delivered on the main thread. The observer refills the adapter and
 * scrolls back to the row remembered from the last tap or from saved state. onStop cancels the
 * subscription. When there are no favorites, an empty-result frame is shown instead of the list.
 */
package de.qualadex.qualadex.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.product.ProductDetailActivity;
import de.qualadex.qualadex.adapter.SkirtingProductsAdapter;
import de.qualadex.qualadex.manager.FavoritesManager;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.util.ListViewSelectionHelper;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ProductFragment extends BaseDoellkenFragment {

    /**
     * Argument key under which createForFavorites stores the view mode; loadArguments reads it
     * back.
     */
    private static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";

    /**
     * Only view mode defined here; it is also the default in loadArguments, so any arguments
     * bundle leads into the favorites branch.
     */
    private static final int VIEW_MODE_FAVORITES = 0;


    /**
     * view references
     */
    private LinearLayout llSpinner;

    private ListView productsListView;
    private SkirtingProductsAdapter skirtingProductsAdapter;

    /**
     * Row to scroll back to once data arrives; set on item click, persisted in
     * onSaveInstanceState, reloaded in onViewCreated and reset to the out-of-range marker after it
     * has been applied.
     */
    private int selectedListItemPosition = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;

    /**
     * Hand-off buffer between the observer's onNext and initSkirtingProductAdapter; it is set back
     * to null as soon as the adapter has been filled.
     */
    private List<SkirtingProduct> skirtingProducts;

    private Subscription skirtingProductsSubscription;
    /**
     * Created lazily once and reused, so every new subscription feeds the same adapter.
     */
    private Observer<List<SkirtingProduct>> skirtingProductsObserver;

    /**
     * Favored uids unboxed to primitives for getSkirtingProductsByUidThreaded; rebuilt on every
     * start so favorites changed on other screens show up on return.
     */
    private int[] favoredSkirtingProductUids;

    private int viewMode;

    public static ProductFragment createForFavorites(){
        ProductFragment fragment = new ProductFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_VIEW_MODE, VIEW_MODE_FAVORITES);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the position written by onSaveInstanceState so the first result after
        // recreation can scroll back to it.
        selectedListItemPosition = ListViewSelectionHelper.getScrollPosition(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // init runs on every start because onStop cancels the query; view lookup, adapter binding
        // and favorites loading are all repeated.
        init();
    }

    @Override
    public void onStop() {
        // The running query is cancelled; the next onStart subscribes again.
        unsubscribeFromAll();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListViewSelectionHelper.saveScrollPosition(outState, selectedListItemPosition);
    }

    private void init() {
        // Order matters: the list view must be looked up before subscribeForFavoriteProducts
        // toggles its visibility, and loadArguments must fill favoredSkirtingProductUids before
        // that method reads its length.
        initListView();
        loadArguments();
        subscribeForFavoriteProducts();
    }

    private void initListView() {
        //products list view references
        productsListView = getView().findViewById(R.id.favoritesProductsListView);

        // disable highlight in listView if possible
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getProductsListView().setSelector(R.drawable.default_list_selector);
        }

        // The adapter is created only once and rebound to the freshly looked-up list view, so
        // products loaded before a stop stay visible until new results replace them.
        setListViewAdapter();

        //set element click listener on listViews
        getProductsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes the adapter directly; uid and name of that product go
                // to the detail screen as extras.
                SkirtingProduct selectedProduct
                        = (SkirtingProduct) getSkirtingProductsAdapter().getItem(position);

                Intent i = new Intent(getContext(), ProductDetailActivity.class);
                i.putExtra("product_uid",
                        selectedProduct.getUid());
                i.putExtra("product_name",
                        selectedProduct.getName());

                // Remembered so that after returning from the detail screen the next result
                // scrolls back to this row.
                selectedListItemPosition = position;

                startActivity(i);
            }
        });
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        viewMode = args.getInt(KEY_VIEW_MODE, VIEW_MODE_FAVORITES);

        if (viewMode == VIEW_MODE_FAVORITES) {
            //noinspection deprecation
            FavoritesManager favoritesManager = FavoritesManager.getInstance();
            // The manager is initialized with the context before its favorite preferences are
            // read.
            favoritesManager.initialize(getContext());

            // The favored uid collection is copied into an Integer array and then unboxed; for
            // example favorites {12, 40} become the int array [12, 40] in the collection's
            // iteration order.
            Integer[] uidObjs = new Integer[favoritesManager
                    .getSkirtingProductFavoritePreferences().getFavoredUids().size()];
            uidObjs = favoritesManager
                    .getSkirtingProductFavoritePreferences().getFavoredUids().toArray(uidObjs);

            favoredSkirtingProductUids = new int[uidObjs.length];
            for (int i = 0; i < uidObjs.length; i++) {
                favoredSkirtingProductUids[i] = uidObjs[i];
            }
        }
    }

    /**
     * Lazy getter: the adapter is built with the fragment's context on first use and reused
     * afterwards.
     */
    public SkirtingProductsAdapter getSkirtingProductsAdapter() {
        if (skirtingProductsAdapter == null) {
            skirtingProductsAdapter = new SkirtingProductsAdapter(getContext());
        }
        return skirtingProductsAdapter;
    }

    private void setListViewAdapter() {
        SkirtingProductsAdapter adapter = getSkirtingProductsAdapter();
        if (productsListView != null) {
            productsListView.setAdapter(adapter);
        }
    }

    private void initWaitSpinner() {
        llSpinner = getView().findViewById(R.id.llSpinner);
        showWaitSpinner();
    }

    private void showWaitSpinner() {
        llSpinner.setVisibility(View.VISIBLE);
    }

    private void hideWaitSpinner() {
        llSpinner.setVisibility(View.INVISIBLE);
    }

    private ListView getProductsListView() {
        return productsListView;
    }

    private void subscribeForFavoriteProducts(){
        // Any earlier lookup is cancelled first so two queries never feed the shared observer.
        unsubscribeFromAll();

        FrameLayout flEmptyResultIndicator = getView().findViewById(R.id.flEmptyProductList);
        // With zero favorites no query is started; the list is hidden and the empty indicator
        // shown.
        if (favoredSkirtingProductUids.length == 0) {
            productsListView.setVisibility(View.INVISIBLE);
            flEmptyResultIndicator.setVisibility(View.VISIBLE);
        } else {
            flEmptyResultIndicator.setVisibility(View.INVISIBLE);
            productsListView.setVisibility(View.VISIBLE);
            // Results are switched to the main thread with observeOn so onNext can update the
            // adapter and list view.
            skirtingProductsSubscription = SkirtingProductManager.getInstance()
                    .getSkirtingProductsByUidThreaded(favoredSkirtingProductUids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getSkirtingProductsObserver());
        }
    }

    /**
     * Does nothing when no subscription exists or it has already ended; the field is cleared
     * either way.
     */
    private void unsubscribeFromAll() {
        if (skirtingProductsSubscription != null) {
            if (!skirtingProductsSubscription.isUnsubscribed()) {
                skirtingProductsSubscription.unsubscribe();
            }
        }
        skirtingProductsSubscription = null;
    }

    /**
     * Lazily created single observer; errors and completion are ignored, and only onNext changes
     * the list.
     */
    private Observer<List<SkirtingProduct>> getSkirtingProductsObserver() {
        if (skirtingProductsObserver == null) {
            skirtingProductsObserver = new Observer<List<SkirtingProduct>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(List<SkirtingProduct> skirtingProductList) {
                    skirtingProducts = skirtingProductList;
                    initSkirtingProductAdapter();

                    // When the helper reports that the position was applied, the marker is reset
                    // so later result lists do not jump back to that row.
                    if (ListViewSelectionHelper.setSelectionInListViewToPosition(productsListView,
                            selectedListItemPosition)) {
                        selectedListItemPosition
                                = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;

                    }
                }
            };
        }
        return skirtingProductsObserver;
    }

    /**
     * Replaces rather than appends: the adapter is cleared, refilled from the buffered list, and
     * the buffer dropped.
     */
    private void initSkirtingProductAdapter() {
        if (skirtingProducts != null) {
            getSkirtingProductsAdapter().clear();
            getSkirtingProductsAdapter().addSkirtingProducts(getSkirtingProducts());
            skirtingProducts = null;
        }
    }

    /**
     * Returns the buffered result, which is null outside the hand-off inside onNext.
     */
    public List<SkirtingProduct> getSkirtingProducts() {
        return skirtingProducts;
    }
}
