/*
 * Lists skirting products for one root property in two groups, stampable and other, and narrows
 * them with filter buttons and a search field. The root property's uid and name come from the
 * launching intent or from saved state. When the manager returns the property, the abstract
 * subscribeForAllProducts(query) runs. The two observers from getSkirtingProductsObserver and
 * getStampableSkirtingProductsObserver each store their list, and initSkirtingProductAdapter
 * renders only when both are present, then clears both. Filter buttons add or remove
 * PropertyConfig entries in enabledFilters and reload, and search text changes reload with the
 * query. onStop cancels both product subscriptions, and onStart restarts them once the root
 * property is known.
 */
package de.qualadex.qualadex.activities.product;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.AbstractDoellkenSearchActivity;
import de.qualadex.qualadex.adapter.SkirtingProductsAdapter;
import de.qualadex.qualadex.events.OnAllAssetsDownloadedEvent;
import de.qualadex.qualadex.manager.SkirtingProductPropertyManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.util.ListViewSelectionHelper;
import de.qualadex.qualadex.util.SkirtingProductPropertyUtil;
import de.qualadex.qualadex.views.FilterImageButton;
import de.qualadex.qualadex.views.IOnPropertySelectedListener;
import de.qualadex.qualadex.views.PropertyConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class BaseProductListActivity extends AbstractDoellkenSearchActivity {

    // region Constants
    public static final int ACTIVITY_REQUEST__SELECTED_SKIRTING_PRODUCT_UID = 30002;
    /**
     * Same key string as BaseProductFloorFilterActivity's extra.
     */
    public static final String EXTRA__SELECTED_SKIRTING_PRODUCT_UID = "SELECTED_SKIRTING_PRODUCT_UID";
    /**
     * These keys are used both in launch extras and in saved state, and
     * initSkirtingProductPropertyFromBundle reads them from either.
     */
    public static final String SELECTED_ROOT_PROPERTY_UID_KEY = "selectedRootProperty";
    public static final String SELECTED_ROOT_PROPERTY_NAME_KEY = "selectedRootPropertyName";
    // endregion


    // region Members
    private List<SkirtingProduct> skirtingProducts;
    /**
     * Each list is null until its observer delivers, and it is reset to null after every render.
     */
    private List<SkirtingProduct> stampableSkirtingProducts;
    private SkirtingProductsAdapter skirtingProductsAdapter;
    private LinearLayout llSpinner;
    private LinearLayout llNoEntries;
    /**
     * The configs of currently pressed filter buttons, in the order they were selected; a deselect
     * removes only the first equal entry.
     */
    private List<PropertyConfig> enabledFilters;
    /**
     * Maps the property string for each filter key to the view id of its button.
     */
    private HashMap<String, Integer> propertyIdFilterImageButtonMap;
    private IOnPropertySelectedListener propertySelectedListener;
    private boolean isSearchViewActive = false;
    /**
     * The row last tapped or restored from saved state, applied once the list is filled; the
     * sentinel means there is nothing to restore.
     */
    private int selectedListItemPosition = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;
    protected String selectedRootPropertyName;
    protected int selectedRootPropertyUid;
    /**
     * Null until the asynchronous lookup for selectedRootPropertyUid delivers.
     */
    protected SkirtingProductProperty selectedRootProperty;
    protected Subscription skirtingProductsSubscription;
    protected Subscription stampableSkirtingProductsSubscription;
    protected Observer<List<SkirtingProduct>> skirtingProductsObserver;
    protected Observer<List<SkirtingProduct>> stampableSkirtingProductsObserver;
    private StickyListHeadersListView productsListView;
    // endregion


    // region Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        bindViews();
        init();
        // Intent extras are read first and saved state second, so on recreation the saved uid and
        // name overwrite the intent's. Each read with a uid of 0 or more starts its own lookup.
        restoreDataFromIntent(this.getIntent());
        restoreDataFromBundle(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The root property is loaded asynchronously and may not be available yet
        if (selectedRootProperty != null) {
            outState.putInt(SELECTED_ROOT_PROPERTY_UID_KEY, selectedRootProperty.getUid());
        }
        // The name is saved even when it is null.
        outState.putString(SELECTED_ROOT_PROPERTY_NAME_KEY, selectedRootPropertyName);
        ListViewSelectionHelper.saveScrollPosition(outState, selectedListItemPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the property hasn't arrived yet, the onNext of its lookup starts the load instead.
        if(selectedRootProperty != null) {
            subscribeForAllProducts();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels both product subscriptions; onStart subscribes again.
        unsubscribeFromAll();
    }
    // endregion


    // region Search view
    @Override
    protected SearchView.OnQueryTextListener getOnQueryTextListener() {
        SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed without further work, because each text change already
                // reloads.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Reloads on every change of the text, passing the current query.
                subscribeForAllProducts(query);
                return true;
            }
        };
        return onQueryTextListener;
    }

    @Override
    protected MenuItemCompat.OnActionExpandListener getSearchMenuOnActionExpandListener() {
        MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the flag and brings the filter bar back.
                setIsSearchViewActive(false);
                displayFilterBar();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding sets the flag and hides the filter bar while searching.
                setIsSearchViewActive(true);
                hideFilterBar();
                return true;
            }
        };

        return onActionExpandListener;
    }
    // endregion


    // region Filter bar
    private void hideFilterBar() {
        findViewById(R.id.llFilterBar).setVisibility(View.GONE);
    }


    private void displayFilterBar() {
        // The bar reappears 200 ms after the collapse. Timer runs its task on its own background
        // thread, so the visibility change is posted to the UI thread.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.llFilterBar).setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 200);
    }
    // endregion


    // region Views
    private void bindViews() {
        // These views are found once; setListViewAdapter, refreshListView and the spinner and
        // empty-view toggles use the cached fields.
        productsListView = (StickyListHeadersListView) findViewById( R.id.productsListView);
        llSpinner = (LinearLayout) findViewById( R.id.llSpinner);
        llNoEntries = (LinearLayout) findViewById( R.id.llNoEntries);
    }
    // endregion


    // region Init
    private void init() {
        // initListView attaches the adapter before any data arrives. The button map must be filled
        // before initFilterImageButtons walks it.
        initListView();
        initPropertyIdFilterImageButtonMap();
        initActionBar();
        initFilterImageButtons();
    }

    private void initListView() {
        setListViewAdapter();
        // Before KitKat (API 19) the list gets an explicit selector drawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getProductsListView().setSelector(R.drawable.default_list_selector);
        }

        getProductsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is resolved through the adapter, which holds both product groups.
                SkirtingProduct skirtingProduct = (SkirtingProduct) getSkirtingProductsAdapter().getItem(position);
                handleSkirtingProductSelection(skirtingProduct);
                // Search collapses only if it is open; the row is then remembered for
                // onSaveInstanceState.
                deinitSearchView();
                selectedListItemPosition = position;
            }
        });
    }

    private void initWaitSpinner() {
        // Finds the spinner view again and makes it visible.
        llSpinner = (LinearLayout) findViewById( R.id.llSpinner);
        showWaitSpinner();
    }

    private void showWaitSpinner() {
        llSpinner.setVisibility(View.VISIBLE);
    }

    private void hideWaitSpinner() {
        llSpinner.setVisibility(View.INVISIBLE);
    }
    // endregion

    // region List view
    private void refreshListView() {
        // Without a bound list view there is nothing to redraw.
        if(getProductsListView() == null) {
            return;
        }
        getSkirtingProductsAdapter().notifyDataSetChanged();
    }
    // endregion


    // region ActionBar
    private void initActionBar() {
        getSupportActionBar().setTitle(this.getString(R.string.action_bar_title_products));
    }
    // endregion


    // region Filter image buttons
    private void initPropertyIdFilterImageButtonMap() {
        // Each key is resolved to a property string through SkirtingProductPropertyUtil. If two
        // keys resolve to the same string, the later put wins and the earlier button id is lost
        // from the map.
        getPropertyIdFilterImageButtonMap()
                .put(SkirtingProductPropertyUtil.getInstance().getPropertyForKey("PROPERTY_KEY_STAMPABLE_1"), R.id.buttonStamp);

        getPropertyIdFilterImageButtonMap()
                .put(SkirtingProductPropertyUtil.getInstance().getPropertyForKey("PROPERTY_KEY_BOLT_1"), R.id.buttonBolt);

        getPropertyIdFilterImageButtonMap()
                .put(SkirtingProductPropertyUtil.getInstance().getPropertyForKey("PROPERTY_KEY_CLIP_1"), R.id.buttonClip);

        getPropertyIdFilterImageButtonMap()
                .put(SkirtingProductPropertyUtil.getInstance().getPropertyForKey("PROPERTY_KEY_GLUE_1"), R.id.buttonGlue);

        getPropertyIdFilterImageButtonMap()
                .put(SkirtingProductPropertyUtil.getInstance().getPropertyForKey("PROPERTY_KEY_TAPE_1"), R.id.buttonTape);

        getPropertyIdFilterImageButtonMap()
                .put(SkirtingProductPropertyUtil.getInstance().getPropertyForKey("PROPERTY_KEY_CUTTER_1"), R.id.buttonCutter);

    }

    private void initFilterImageButtons() {
        // HashMap iteration order is unspecified, which doesn't matter here because each button is
        // set up on its own.
        for (String propertyKey : getPropertyIdFilterImageButtonMap().keySet()) {
            FilterImageButton ib = (FilterImageButton) findViewById(getPropertyIdFilterImageButtonMap().get(propertyKey));
            PropertyConfig propertyConfig = SkirtingProductPropertyUtil.getInstance().getPropertyConfigForKey(propertyKey);
            String trackingLabel = SkirtingProductPropertyUtil.getInstance().getEventTrackingLabelForKey(propertyKey);
            // A key without a PropertyConfig leaves its button with no config, tracking label or
            // listener.
            if (propertyConfig == null) {
                continue;
            }
            ib.setPropertyConfig(propertyConfig);
            ib.setTrackingLabel(trackingLabel);
            // All buttons share one listener instance, from getOnPropertySelectedListener.
            ib.setOnPropertySelectedListener(getOnPropertySelectedListener());
        }
    }

    private void deinitSearchView() {
        if (isSearchViewActive()) {
            // getSearchMenuItem comes from the base activity; the collapse happens only while the
            // flag says search is open.
            getSearchMenuItem().collapseActionView();
        }
    }

    private IOnPropertySelectedListener getOnPropertySelectedListener() {
        if (propertySelectedListener == null) {
            propertySelectedListener = new IOnPropertySelectedListener() {
                @Override
                public void onPropertySelected(PropertyConfig propertyConfig) {
                    // Pressing a button appends its config and reloads; releasing it removes the
                    // first equal config and reloads.
                    getEnabledFilters().add(propertyConfig);
                    subscribeForAllProducts();
                }

                @Override
                public void onPropertyDeselected(PropertyConfig propertyConfig) {
                    getEnabledFilters().remove(propertyConfig);
                    subscribeForAllProducts();
                }
            };
        }
        return propertySelectedListener;
    }
    // endregion


    // region List view
    private void setListViewAdapter() {
        final SkirtingProductsAdapter adapter = getSkirtingProductsAdapter();
        // The adapter is attached only if the list view was found.
        if(productsListView != null) {
            productsListView.setAdapter(adapter);
        }
    }
    // endregion


    // region Subscribe for data
    private void restoreDataFromIntent(Intent intent) {
        // An intent with no extras leaves the root property unset.
        if ( intent == null || intent.getExtras() == null ) {
            return;
        }
        initSkirtingProductPropertyFromBundle(intent.getExtras());
    }

    private void restoreDataFromBundle(Bundle savedInstanceState) {
        if ( savedInstanceState == null) {
            return;
        }
        initSkirtingProductPropertyFromBundle(savedInstanceState);
        // The scroll position comes only from saved state, never from the intent.
        selectedListItemPosition = ListViewSelectionHelper.getScrollPosition(savedInstanceState);
    }

    public Observer<List<SkirtingProduct>> getStampableSkirtingProductsObserver() {
        if(stampableSkirtingProductsObserver == null) {
            // Both observers are created once and reused for every subscription. onError and
            // onCompleted do nothing, so a failed load leaves the last rendered list in place.
            stampableSkirtingProductsObserver = new Observer<List<SkirtingProduct>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<SkirtingProduct> skirtingProductList) {
                    // Stores the list and tries to render; rendering waits until the other list
                    // has arrived too.
                    stampableSkirtingProducts = skirtingProductList;
                    initSkirtingProductAdapter();
                }
            };
        }
        return stampableSkirtingProductsObserver;
    }

    protected Observer<List<SkirtingProduct>> getSkirtingProductsObserver() {
        if(skirtingProductsObserver == null) {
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
                }
            };
        }
        return skirtingProductsObserver;
    }

    private void initSkirtingProductAdapter() {
        // Renders only when both lists have arrived. For example, if products arrive first the
        // method returns; when the stampable list then arrives, both are set and the adapter is
        // refilled.
        if ( skirtingProducts == null || stampableSkirtingProducts == null) {
            return;
        }
        llNoEntries.setVisibility(View.INVISIBLE);

        // The adapter is cleared and refilled, with stampable products added before the others.
        getSkirtingProductsAdapter().clear();
        getSkirtingProductsAdapter().addStampableSkirtingProducts(getStampableSkirtingProducts());
        getSkirtingProductsAdapter().addSkirtingProducts(getSkirtingProducts());

        // The empty view shows only when both lists are empty: 0 and 0 shows it, while 0 stampable
        // and 3 others shows the list.
        if ( skirtingProducts.size() == 0 && stampableSkirtingProducts.size() == 0) {
            llNoEntries.setVisibility(View.VISIBLE);
        } else {
            llNoEntries.setVisibility(View.INVISIBLE);
        }

        // Both lists are reset, so the next render waits for a fresh pair instead of pairing a new
        // list with an old one.
        skirtingProducts = null;
        stampableSkirtingProducts = null;

        // Jumps to the saved or tapped row. After a successful jump the sentinel is restored, so
        // later reloads such as filter changes don't move the list again.
        if (ListViewSelectionHelper.setSelectionInListViewToPosition(getProductsListView(),
                selectedListItemPosition)) {
            selectedListItemPosition = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;
        }
    }

    /**
     * A null query means no search text; filter changes, onStart and the root property lookup call
     * this form.
     */
    private void subscribeForAllProducts() {
        subscribeForAllProducts(null);
    }

    /**
     * Subclasses start the product loads for the root property; query is the search text, or null.
     */
    abstract protected void subscribeForAllProducts(String query);
    // endregion


    // region Unsubscribe
    protected void unsubscribeFromAll() {
        // Each subscription is cancelled only while it is still active. The field is nulled either
        // way, so a second call does nothing.
        if(skirtingProductsSubscription != null && !skirtingProductsSubscription.isUnsubscribed()) {
            skirtingProductsSubscription.unsubscribe();
        }
        skirtingProductsSubscription = null;

        if(stampableSkirtingProductsSubscription != null && !stampableSkirtingProductsSubscription.isUnsubscribed()) {
            stampableSkirtingProductsSubscription.unsubscribe();
        }
        stampableSkirtingProductsSubscription = null;
    }
    // endregion


    // region Eventbus
    @Override
    public void onEvent(OnAllAssetsDownloadedEvent event) {
        // After the download event, the adapter is notified so that the visible rows are rebound.
        refreshListView();
    }
    // endregion


    // region Getters and setters
    public List<SkirtingProduct> getSkirtingProducts() {
        return skirtingProducts;
    }

    public List<SkirtingProduct> getStampableSkirtingProducts() {
        return stampableSkirtingProducts;
    }

    public SkirtingProductsAdapter getSkirtingProductsAdapter() {
        if (skirtingProductsAdapter == null) {
            skirtingProductsAdapter = new SkirtingProductsAdapter(this);
        }

        return skirtingProductsAdapter;
    }

    private void initSkirtingProductPropertyFromBundle(Bundle bundle) {
        // A missing uid reads as -1 and skips the lookup, but the name is still taken from the
        // bundle.
        selectedRootPropertyUid = bundle.getInt(SELECTED_ROOT_PROPERTY_UID_KEY, -1);
        selectedRootPropertyName = bundle.getString(SELECTED_ROOT_PROPERTY_NAME_KEY, null);

        if (selectedRootPropertyUid < 0) {
            return;
        }

        // The lookup goes through the manager and delivers on the main thread. Its onNext stores
        // selectedRootProperty and starts the product load.
        SkirtingProductPropertyManager.getInstance()
                .getSkirtingPropertyForPropertyUidThreaded(selectedRootPropertyUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SkirtingProductProperty>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SkirtingProductProperty skirtingProductProperty) {
                        selectedRootProperty = skirtingProductProperty;
                        subscribeForAllProducts();
                    }
                });
    }

    /**
     * Called from the list's click listener with the tapped product; each subclass decides what a
     * selection does.
     */
    abstract void handleSkirtingProductSelection(SkirtingProduct skirtingProduct);

    protected List<PropertyConfig> getEnabledFilters() {
        // Created empty on first access, so callers never see null.
        if(enabledFilters == null) {
            enabledFilters = new ArrayList<>();
        }
        return enabledFilters;
    }

    private HashMap<String, Integer> getPropertyIdFilterImageButtonMap() {
        // Created empty on first access; initPropertyIdFilterImageButtonMap fills it.
        if (propertyIdFilterImageButtonMap == null) {
            propertyIdFilterImageButtonMap = new HashMap<String, Integer>();
        }
        return propertyIdFilterImageButtonMap;
    }

    private boolean isSearchViewActive() {
        return isSearchViewActive;
    }

    private void setIsSearchViewActive(boolean isSearchViewActive) {
        this.isSearchViewActive = isSearchViewActive;
    }

    private StickyListHeadersListView getProductsListView() {
        return productsListView;
    }
    // endregion
}
