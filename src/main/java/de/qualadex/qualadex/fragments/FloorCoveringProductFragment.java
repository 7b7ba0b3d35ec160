/*
 * Shows a sticky-header list of floor covering products joined to their producer collections,
 * either for all products or for those linked to one skirting product, with a text search and a
 * producer filter. Loading runs in two steps: when a reload is asked for or the adapter still
 * needs one, a meta view model is fetched first, and its observer then starts the request for the
 * relation rows. The rows observer hands the meta view model and the rows to the adapter, restores
 * the scroll position and hides the wait spinner. Both RxJava subscriptions are kept in fields,
 * dropped before each new request of their kind and dropped when the view is destroyed. The whole
 * setup runs again from onStart, so any field tied to the view is rebuilt each time the fragment
 * becomes visible.
 */
package de.qualadex.qualadex.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.GalleryActivity;
import de.qualadex.qualadex.activities.decor.ChooseProducerActivity;
import de.qualadex.qualadex.activities.decor.DecorListSearchActivity;
import de.qualadex.qualadex.adapter.FloorCoveringProductsAdapter;
import de.qualadex.qualadex.events.OnDatabaseUpdatedEvent;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.FloorCoveringProductManager;
import de.qualadex.qualadex.manager.SkirtingDecorManager;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducer;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducerCollection;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductFloorCoveringProducerCollectionRelation;
import de.qualadex.qualadex.util.ListViewSelectionHelper;
import de.qualadex.qualadex.viewmodels.FloorCoveringProductsMetaViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The two listener interfaces let a search action view drive the list: text changes set the query,
 * and expanding or collapsing the menu item switches search mode and the producer filter bar.
 */
public class FloorCoveringProductFragment extends BaseDoellkenFragment implements SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener {

    /**
     * Zero stands for "all producers" in the extras sent to and returned from
     * ChooseProducerActivity; onActivityResult turns it back into a null selectedProducerUid.
     */
    public static final int SELECTED_ALL_PRODUCERS_VALUE = 0;

    /**
     * The same extra key is used when opening ChooseProducerActivity and when reading its result.
     */
    public static final String KEY_SELECTED_PRODUCER_UID = "KEY_SELECTED_PRODUCER_UID";

    private static final String KEY_SELECTED_SKIRTING_PRODUCT_UID = "KEY_SELECTED_SKIRTING_PRODUCT_UID";

    private static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";

    /**
     * The view mode is read from the arguments in loadArguments and decides whether
     * skirtingProductUid is set.
     */
    private static final int VIEW_MODE_ALL_FLOOR_COVERING_PRODUCTS = 0;

    private static final int VIEW_MODE_SKIRTING_PRODUCT = 1;

    /**
     * onActivityResult handles a result only when this request code is paired with
     * ChooseProducerActivity.RESULT_CODE_ON_PRODUCER_SELECTED.
     */
    public static final int REQUEST_CODE_PRODUCER_SELECTED = 100;

    private int viewMode;

    /**
     * Null in all-products mode and -1 if the argument is missing in skirting mode; it is passed
     * as the third filter to the relation query.
     */
    private Integer skirtingProductUid;

    private FloorCoveringProductsAdapter productsAdapter;

    private StickyListHeadersListView productsListView;

    /**
     * Restored from saved state and set when a product opens the decor list, so the list scrolls
     * back to it on the next delivery; it is reset to out of range once that scroll succeeds or
     * the producer changes.
     */
    private int selectedListItemPosition;

    private LinearLayout llSpinner;

    private Subscription metaViewModelSubscription;

    private View bottomLayout;

    private Subscription collectionSubscription;

    /**
     * Null means no producer filter; it is ignored while searching.
     */
    private Integer selectedProducerUid;

    private Button selectProducerButton;

    private Observer<FloorCoveringProductsMetaViewModel> metaViewModelObserver;

    private Observer<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>> productProducerCollectionsObserver;

    /**
     * While true, startCollectionRequest leaves out the producer filter so the search covers every
     * producer.
     */
    private boolean isSearching = false;

    private FloorCoveringProductsMetaViewModel initialMetaViewModel;

    private FloorCoveringProductsMetaViewModel metaViewModel;

    /**
     * Null whenever the search view is collapsed.
     */
    private String currentQuery;

    private List<FloorCoveringProductFloorCoveringProducerCollectionRelation> productProducerCollections;

    public static FloorCoveringProductFragment createForAllFloorCoveringProducts() {
        FloorCoveringProductFragment result = new FloorCoveringProductFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_VIEW_MODE, VIEW_MODE_ALL_FLOOR_COVERING_PRODUCTS);
        result.setArguments(arguments);
        return result;
    }

    /**
     * A null skirting product yields a fragment without arguments, so loadArguments returns early:
     * viewMode stays 0 (all products) and skirtingProductUid stays null.
     */
    public static FloorCoveringProductFragment createFromSkirtingProduct(SkirtingProduct skirtingProduct) {
        FloorCoveringProductFragment result = new FloorCoveringProductFragment();
        if (skirtingProduct == null) {
            return result;
        }
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_SELECTED_SKIRTING_PRODUCT_UID, skirtingProduct.getUid());
        arguments.putInt(KEY_VIEW_MODE, VIEW_MODE_SKIRTING_PRODUCT);
        result.setArguments(arguments);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_floor_covering_products_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The restored position is applied only after the first rows arrive, in the rows observer.
        this.selectedListItemPosition = ListViewSelectionHelper.getScrollPosition(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached list view belongs to the destroyed view; a recreated view has its own, and
        // onStart requests its data again.
        this.productsListView = null;
        unsubscribeFromMetaViewModelSubscription();
        unsubscribeFromCollectionSubscription();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because this runs on every start, returning from another activity builds a new adapter
        // and asks for data again; reload is false, so the meta view model is fetched only if the
        // new adapter needs one.
        init(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListViewSelectionHelper.saveScrollPosition(outState, this.selectedListItemPosition);
    }

    /**
     * The order matters: the adapter must exist before requestAndSetDataForCurrentQuery asks it
     * needingMetaViewModel, and loadArguments must run before the request because
     * skirtingProductUid is one of its filters.
     */
    private void init(boolean reload) {
        initListView();
        initBottomControl();
        initWaitSpinner();
        loadArguments();
        requestAndSetDataForCurrentQuery(reload);
    }

    /**
     * The view is looked up once and cached; onDestroyView clears the cache so a recreated view is
     * looked up again.
     */
    private StickyListHeadersListView getProductsListView() {
        if (this.productsListView == null) {
            this.productsListView = getView().findViewById(R.id.productsListView);
        }
        return this.productsListView;
    }

    private void initListView() {
        // A new adapter is created on each init, which drops any rows the previous adapter held.
        this.productsAdapter = new FloorCoveringProductsAdapter(getActivity(), getProductsListView());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getProductsListView().setSelector(R.drawable.default_list_selector);
        }
        getProductsListView().setAdapter(productsAdapter);
        getProductsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = FloorCoveringProductFragment.this.productsAdapter.getItem(position);
                // Anything other than a relation row, such as a null item, is ignored.
                if (item == null ||!(item instanceof FloorCoveringProductFloorCoveringProducerCollectionRelation)) {
                    return;
                }
                FloorCoveringProductFloorCoveringProducerCollectionRelation productProducerCollectionJoin = (FloorCoveringProductFloorCoveringProducerCollectionRelation) item;
                String floorCoveringProductUid = productProducerCollectionJoin.getFloorCoveringProductUid();
                Intent i = new Intent(getContext(), DecorListSearchActivity.class);

                // The product is looked up by uid in the current meta view model, and only to get
                // the action bar title for the decor list.
                FloorCoveringProduct product = FloorCoveringProductFragment.this.metaViewModel.getProducts().get(floorCoveringProductUid);
                // a product with exactly one decor opens that decor directly in the gallery
                if (SkirtingDecorManager.getInstance().getDecorCountForFloorCoveringProductUid(floorCoveringProductUid) == 1) {
                    SkirtingDecor decor = SkirtingDecorManager.getInstance().getFirstDecorForFloorCoveringProductUid(floorCoveringProductUid);
                    i = new Intent(getContext(), GalleryActivity.class);
                    // The gallery gets a one-element decor uid array and starts at index 0 of it.
                    i.putExtra("index", 0);
                    i.putExtra("key_decore_uids", new int[]{decor.getUid()});
                    startActivity(i);
                } else {
                    if (FloorCoveringProductFragment.this.metaViewModel != null && product != null) {
                        i.putExtra("KEY_ACTIONBAR_TITLE", product.getName());
                    }
                    i.putExtra("KEY_ENABLE_BACK_CROSS_AND_SEARCHING", true);
                    i.putExtra("KEY_FLOOR_PRODUCT_UID", floorCoveringProductUid);
                    i.putExtra("KEY_PRODUCT_TYPE", DecorListSearchActivity.PRODUCT_TYPE_FLOOR_COVERING_PRODUCT);
                    // The position is remembered only on the decor list path, so coming back
                    // scrolls to the tapped row; the gallery path does not record it.
                    selectedListItemPosition = position;
                    startActivity(i);
                }
            }
        });
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Missing view mode falls back to all products.
        this.viewMode = arguments.getInt(KEY_VIEW_MODE, VIEW_MODE_ALL_FLOOR_COVERING_PRODUCTS);
        if (this.viewMode == VIEW_MODE_SKIRTING_PRODUCT) {
            this.skirtingProductUid = arguments.getInt(KEY_SELECTED_SKIRTING_PRODUCT_UID, -1);
        }
    }

    /**
     * Each call creates its own Timer; delay is in milliseconds, and the visibility change is
     * posted to the UI thread because TimerTask runs on the timer's thread.
     */
    private void setFilterBarHidden(final boolean hidden, long delay) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, leaving no activity.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int visibility = !hidden ? View.VISIBLE : View.GONE;
                        bottomLayout.setVisibility(visibility);
                    }
                });
            }
        }, delay);
    }

    private void initBottomControl() {
        // This is also called from onActivityResult, which looks up the views again and rebinds
        // the click listener.
        this.bottomLayout = getView().findViewById(R.id.bottomLayout);
        this.selectProducerButton = getView().findViewById(R.id.selectProducerButton);
        this.selectProducerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ChooseProducerActivity.class);
                // A null selection is sent as SELECTED_ALL_PRODUCERS_VALUE, so the chooser always
                // gets an int.
                if (FloorCoveringProductFragment.this.selectedProducerUid != null) {
                    i.putExtra(KEY_SELECTED_PRODUCER_UID, FloorCoveringProductFragment.this.selectedProducerUid);
                } else {
                    i.putExtra(KEY_SELECTED_PRODUCER_UID, SELECTED_ALL_PRODUCERS_VALUE);
                }
                // The producer list comes from the first non-empty delivery, so the chooser offers
                // all producers seen then, not just those left after the current filter.
                i.putExtra("KEY_PRODUCERS", FloorCoveringProductFragment.this.getProducerUIDs());
                FloorCoveringProductFragment.this.startActivityForResult(i, REQUEST_CODE_PRODUCER_SELECTED);
            }
        });
        updateSelectProducerButtonLabel();
    }

    /**
     * This returns the distinct producer uids behind the first delivered list with rows, in
     * first-seen order. The list is empty while no data or meta view model has arrived yet.
     * Relations and collections that can't be resolved are skipped.
     */
    private ArrayList<Integer> getProducerUIDs() {
        ArrayList<Integer> producerUids = new ArrayList<>();
        if (this.productProducerCollections == null || this.productProducerCollections.isEmpty() || this.initialMetaViewModel == null) {
            return producerUids;
        }
        for (FloorCoveringProductFloorCoveringProducerCollectionRelation bridge : this.productProducerCollections) {
            if (bridge == null) {
                continue;
            }
            int collectionUID = bridge.getFloorCoveringProducerCollectionUid();
            // Collections are resolved against initialMetaViewModel, the model stored together
            // with this list, so uids and model belong to the same load.
            FloorCoveringProducerCollection producerCollection = this.initialMetaViewModel.getProducerCollections().get(collectionUID);
            if (producerCollection == null) {
                continue;
            }
            int producerUID = producerCollection.getProducerUid();
            // Duplicates are removed by a linear contains check: collections with producers 3, 5
            // and 3 give [3, 5].
            if (!producerUids.contains(producerUID)) {
                producerUids.add(producerUID);
            }
        }
        return producerUids;
    }

    private void updateSelectProducerButtonLabel() {
        if (this.selectedProducerUid == null) {
            this.selectProducerButton.setText(R.string.button_label_choose_producer);
            return;
        }
        // The producer name is loaded off the main thread and set on the main thread; the
        // subscription is not stored, and an error leaves the current label as it is.
        FloorCoveringProductManager
                .getInstance()
                .getFloorCoveringProducerByUidThreaded(this.selectedProducerUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FloorCoveringProducer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(FloorCoveringProducer floorCoveringProducer) {
                        if (floorCoveringProducer != null) {
                            // Concatenating with "" turns a null name into the text "null" rather
                            // than failing.
                            FloorCoveringProductFragment.this.selectProducerButton.setText("" + floorCoveringProducer.getName());
                        } else {
                            FloorCoveringProductFragment.this.selectProducerButton.setText(R.string.button_label_choose_producer);
                        }
                    }
                });
    }

    private void initWaitSpinner() {
        this.llSpinner = getView().findViewById(R.id.llSpinner);
        showWaitSpinner();
    }

    private void showWaitSpinner() {
        this.llSpinner.setVisibility(View.VISIBLE);
    }

    private void hideWaitSpinner() {
        this.llSpinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only consumes the event, since the list is already filtered on each text
        // change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change starts a new rows request; startCollectionRequest unsubscribes the previous
        // one, so only the latest query delivers rows.
        this.currentQuery = newText;
        this.requestAndSetDataForCurrentQuery(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Entering search hides the filter bar at once and clears the producer selection, so
        // search results aren't limited to one producer.
        setFilterBarHidden(true, 0);
        this.isSearching = true;
        this.selectedProducerUid = null;
        this.selectProducerButton.setText(R.string.button_label_choose_producer);
        // The adapter's rows are cleared so the earlier filtered list is not shown while search
        // results load.
        productsAdapter.setProductProducerCollections(null);
        requestAndSetDataForCurrentQuery(false);
        // initWaitSpinner looks up the spinner again and shows it until the rows observer hides
        // it.
        initWaitSpinner();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        this.currentQuery = null;
        // Leaving search shows the filter bar again after 200 ms; selectedProducerUid was cleared
        // on expand, so the list reloads without a producer filter.
        setFilterBarHidden(false, 200);
        this.isSearching = false;
        requestAndSetDataForCurrentQuery(false);
        return true;
    }

    /**
     * A reload, or an adapter without a meta view model, goes through the meta view model first,
     * and its observer then starts the rows request; otherwise only the rows are requested.
     */
    private void requestAndSetDataForCurrentQuery(boolean reload) {
        if (reload || this.productsAdapter.needingMetaViewModel()) {
            startMetaViewModelRequest();
        } else {
            startCollectionRequest();
        }
    }

    private void startMetaViewModelRequest() {
        FloorCoveringProductManager manager = FloorCoveringProductManager.getInstance();
        // Unsubscribing first means only the newest meta view model request can reach the
        // observer.
        unsubscribeFromMetaViewModelSubscription();
        this.metaViewModelSubscription = manager.getFloorCoveringProductsMetaViewModelThreaded()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getMetaViewModelObserver());
    }

    private void startCollectionRequest() {
        FloorCoveringProductManager productManager = FloorCoveringProductManager.getInstance();
        unsubscribeFromCollectionSubscription();
        // The producer filter is passed only outside search mode; during search it stays null.
        Integer producerFilter = null;
        if (!this.isSearching) {
            producerFilter = this.selectedProducerUid;
        }
        // The query, producer filter and skirting product uid are all passed; the result is
        // observed on the main thread because the observer touches views.
        this.collectionSubscription = productManager
                .getAllFloorCoveringProductProducerCollectionsThreaded(this.currentQuery, producerFilter, this.skirtingProductUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getProductProducerCollectionsObserver());
    }

    private void unsubscribeFromMetaViewModelSubscription() {
        // Guarding on isUnsubscribed makes repeated calls, as from onDestroyView after a finished
        // request, do nothing.
        if (this.metaViewModelSubscription != null &&! this.metaViewModelSubscription.isUnsubscribed()) {
            this.metaViewModelSubscription.unsubscribe();
        }
    }

    private void unsubscribeFromCollectionSubscription() {
        if (this.collectionSubscription != null &&! this.collectionSubscription.isUnsubscribed()) {
            this.collectionSubscription.unsubscribe();
        }
    }

    @Override
    public void onEvent(final OnDatabaseUpdatedEvent event) {
        super.onEvent(event);
        updateSelectProducerButtonLabel();
        requestAndSetDataForCurrentQuery(true);
    }

    /**
     * The observer is created once and reused for every request, so each delivery goes to the same
     * callbacks.
     */
    public Observer<FloorCoveringProductsMetaViewModel> getMetaViewModelObserver() {
        if (this.metaViewModelObserver == null) {
            this.metaViewModelObserver = new Observer<FloorCoveringProductsMetaViewModel>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // On error only the spinner is hidden; the adapter keeps whatever rows it had.
                    hideWaitSpinner();
                }

                @Override
                public void onNext(FloorCoveringProductsMetaViewModel floorCoveringProductsMetaViewModel) {
                    metaViewModel = floorCoveringProductsMetaViewModel;
                    // initialMetaViewModel is captured with the first meta view model, and again
                    // with the list kept for getProducerUIDs. metaViewModel follows every reload.
                    if (initialMetaViewModel == null) {
                        initialMetaViewModel = floorCoveringProductsMetaViewModel;
                    }
                    // The rows request starts only after the meta view model is stored, so the
                    // rows observer hands the adapter a matching model.
                    startCollectionRequest();
                }
            };
        }
        return this.metaViewModelObserver;
    }

    public Observer<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>> getProductProducerCollectionsObserver() {
        if (this.productProducerCollectionsObserver == null) {
            this.productProducerCollectionsObserver = new Observer<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    hideWaitSpinner();
                }

                @Override
                public void onNext(List<FloorCoveringProductFloorCoveringProducerCollectionRelation> productProducerCollections) {
                    // The meta view model is set before the rows so the adapter can resolve the
                    // rows against it.
                    FloorCoveringProductFragment.this.productsAdapter.setMetaViewModel(FloorCoveringProductFragment.this.metaViewModel);
                    FloorCoveringProductFragment.this.productsAdapter.setProductProducerCollections(productProducerCollections);
                    // Only the first delivered list that has rows is kept, with the meta view
                    // model it is resolved against. getProducerUIDs builds the producer choices
                    // from it, so later query- or producer-filtered results don't narrow those
                    // choices.
                    if (FloorCoveringProductFragment.this.productProducerCollections == null || FloorCoveringProductFragment.this.productProducerCollections.isEmpty()) {
                        FloorCoveringProductFragment.this.productProducerCollections = productProducerCollections;
                        FloorCoveringProductFragment.this.initialMetaViewModel = FloorCoveringProductFragment.this.metaViewModel;
                    }
                    TDLog.i("trying to scroll to position");
                    // After a successful scroll the position is set to out of range, so later
                    // deliveries, such as each search keystroke, don't jump back to it.
                    boolean success = ListViewSelectionHelper.setSelectionInListViewToPosition(FloorCoveringProductFragment.this.getProductsListView(), FloorCoveringProductFragment.this.selectedListItemPosition);
                    if (success) {
                        FloorCoveringProductFragment.this.selectedListItemPosition = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;
                    }
                    FloorCoveringProductFragment.this.hideWaitSpinner();
                }
            };
        }
        return this.productProducerCollectionsObserver;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PRODUCER_SELECTED && resultCode == ChooseProducerActivity.RESULT_CODE_ON_PRODUCER_SELECTED) {
            Integer oldSelectedProducerUid = this.selectedProducerUid;
            // A missing extra also reads as SELECTED_ALL_PRODUCERS_VALUE, which the next check
            // turns into null.
            this.selectedProducerUid = data.getIntExtra(KEY_SELECTED_PRODUCER_UID, SELECTED_ALL_PRODUCERS_VALUE);
            if (this.selectedProducerUid == SELECTED_ALL_PRODUCERS_VALUE) {
                this.selectedProducerUid = null;
            }
            // Null-safe comparison: old 3 and new null, or old 3 and new 5, reset the saved scroll
            // position; old 3 and new 3 keep it.
            if (this.selectedProducerUid == null ? oldSelectedProducerUid != null : !this.selectedProducerUid.equals(oldSelectedProducerUid)) {
                this.selectedListItemPosition = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;
            }
            // This rebinds the button and its label for the new selection, shows the spinner
            // again and requests the list for the new selection.
            initBottomControl();
            initWaitSpinner();
            requestAndSetDataForCurrentQuery(false);
        } else {
            // Any other request code or result code goes to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
