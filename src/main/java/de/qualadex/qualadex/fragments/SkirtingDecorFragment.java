/*
 * Lists skirting decors in one of four modes chosen by the factory methods: all decors, decors of
 * a floor covering product, decors of a skirting product, or favorite decors. On each resume, init
 * builds a new adapter for the list view, shows the wait spinner, reads the mode and its key from
 * the arguments, and starts the matching query on SkirtingDecorManager. Results arrive on the main
 * thread at one shared observer that fills the adapter, hides the spinner and restores the
 * remembered row. The search view's text and collapse callbacks change currentQuery and rerun the
 * same dispatch, onPause cancels the running query, and tapping a row opens a gallery over every
 * listed decor uid.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.GalleryActivity;
import de.qualadex.qualadex.adapter.DecorListAdapter;
import de.qualadex.qualadex.manager.FavoritesManager;
import de.qualadex.qualadex.manager.SkirtingDecorManager;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.util.ListViewSelectionHelper;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SkirtingDecorFragment
        extends BaseDoellkenFragment
        implements SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener {

    /**
     * Argument keys; each product key is only read back in its own view mode.
     */
    private static final String KEY_SELECTED_FLOOR_COVERING_PRODUCT_UID
            = "KEY_SELECTED_FLOOR_COVERING_PRODUCT_UID";
    private static final String KEY_SELECTED_SKIRTING_PRODUCT_UID
            = "KEY_SELECTED_SKIRTING_PRODUCT_UID";
    private static final String KEY_SELECTED_SKIRTING_PRODUCT_NAME
            = "KEY_SELECTED_SKIRTING_PRODUCT_NAME";
    private static final String KEY_VIEW_MODE
            = "KEY_VIEW_MODE";

    /**
     * The mode decides both which arguments loadArguments reads and which request
     * requestAndSetDataForCurrentQuery starts.
     */
    private static final int VIEW_MODE_ALL_SKIRTING_DECORS = 0;
    private static final int VIEW_MODE_FLOOR_COVERING_PRODUCT = 1;
    private static final int VIEW_MODE_SKIRTING_PRODUCT = 2;
    private static final int VIEW_MODE_FAVORITE_SKIRTING_DECORS = 3;

    /**
     * Filled by loadArguments only for the matching mode; the fields of other modes keep their
     * defaults.
     */
    private String floorCoveringProductUid;
    private int skirtingProductUid;
    private String skirtingProductName;
    private int[] favoredDecorUids;

    private int viewMode;

    /**
     * Search text from the action view; null means no filter. It is passed to every query except
     * the favorites lookup.
     */
    private String currentQuery;

    private LinearLayout llSpinner;

    private ListView listView;
    private DecorListAdapter listAdapter;


    private Subscription decorSubscription;
    private Observer<List<SkirtingDecor>> decorObserver;

    /**
     * Row to scroll back to after a result; set on click, saved and restored through
     * ListViewSelectionHelper, and reset once applied.
     */
    private int selectedListItemPosition = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;

    public static SkirtingDecorFragment createForAllDecors(){
        SkirtingDecorFragment fragment = new SkirtingDecorFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_VIEW_MODE, VIEW_MODE_ALL_SKIRTING_DECORS);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The floor covering product's uid is a string, unlike the int uid of a skirting product.
     */
    public static SkirtingDecorFragment createFromFloorCoveringProduct(FloorCoveringProduct coveringProduct){
        SkirtingDecorFragment fragment = new SkirtingDecorFragment();
        Bundle b = new Bundle();
        b.putString(KEY_SELECTED_FLOOR_COVERING_PRODUCT_UID, coveringProduct.getUid());
        b.putInt(KEY_VIEW_MODE, VIEW_MODE_FLOOR_COVERING_PRODUCT);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * A null product yields a fragment without arguments; loadArguments then returns early,
     * viewMode stays 0 and all decors are listed.
     */
    public static SkirtingDecorFragment createFromSkirtingProduct(SkirtingProduct skirtingProduct){
        SkirtingDecorFragment fragment = new SkirtingDecorFragment();
        if (skirtingProduct == null) {
            return fragment;            //return empty fragment
        }


        Bundle b = new Bundle();
        b.putInt(KEY_SELECTED_SKIRTING_PRODUCT_UID, skirtingProduct.getUid());
        b.putString(KEY_SELECTED_SKIRTING_PRODUCT_NAME, skirtingProduct.getName());
        b.putInt(KEY_VIEW_MODE, VIEW_MODE_SKIRTING_PRODUCT);
        fragment.setArguments(b);
        return fragment;
    }

    public static SkirtingDecorFragment createForFavorites(){
        SkirtingDecorFragment fragment = new SkirtingDecorFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_VIEW_MODE, VIEW_MODE_FAVORITE_SKIRTING_DECORS);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skirting_decor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the position saved in onSaveInstanceState so the first result after recreation
        // can scroll to it.
        selectedListItemPosition = ListViewSelectionHelper.getScrollPosition(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything is rebuilt on each resume, because onPause cancels the query.
        init();
    }

    @Override
    public void onPause() {
        // The running query is cancelled; the next onResume requests again.
        unsubscribeFromAll();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListViewSelectionHelper.saveScrollPosition(outState, selectedListItemPosition);
    }

    private void init(){
        initListView();
        // The spinner is shown before loading. It is hidden by the first result or an error, or
        // directly when there are no favorites.
        initWaitSpinner();
        // Arguments must be read before the request, since the dispatch switches on viewMode and
        // uses the uids it sets.
        loadArguments();
        requestAndSetDataForCurrentQuery();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // A bundle without a mode falls back to listing all decors.
        viewMode = args.getInt(KEY_VIEW_MODE, VIEW_MODE_ALL_SKIRTING_DECORS);

        Integer[] uidObjs;
        switch(viewMode){
            case VIEW_MODE_FLOOR_COVERING_PRODUCT:
                floorCoveringProductUid = args.getString(KEY_SELECTED_FLOOR_COVERING_PRODUCT_UID, null);
                break;
            case VIEW_MODE_SKIRTING_PRODUCT:
                // A missing uid becomes -1 and is passed to the query unchanged.
                skirtingProductUid = args.getInt(KEY_SELECTED_SKIRTING_PRODUCT_UID, -1);
                skirtingProductName = args.getString(KEY_SELECTED_SKIRTING_PRODUCT_NAME);
                break;
            case VIEW_MODE_FAVORITE_SKIRTING_DECORS:
                //noinspection deprecation
                FavoritesManager favoritesManager = FavoritesManager.getInstance();
                // The manager is initialized with the context before the decor favorites are read.
                favoritesManager.initialize(getContext());
                // The favored decor uids are copied into an Integer array and unboxed; for example
                // {7, 9} become the int array [7, 9] in the collection's iteration order.
                uidObjs = new Integer[favoritesManager
                        .getSkirtingDecorFavoritePreferences().getFavoredUids().size()];
                uidObjs = favoritesManager
                        .getSkirtingDecorFavoritePreferences().getFavoredUids().toArray(uidObjs);

                favoredDecorUids = new int[uidObjs.length];
                for (int i = 0; i < uidObjs.length; i++) {
                    favoredDecorUids[i] = uidObjs[i];
                }
                break;
        }


    }

    private void initListView() {
        //list view references
        listView = getView().findViewById(R.id.decorsListView);

        // disable highlight in listView if possible
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            listView.setSelector(R.drawable.default_list_selector);
        }

        // A new adapter on every resume, so the list stays empty until the first result arrives or
        // the favorites empty state is shown.
        listAdapter = new DecorListAdapter(getContext());

        listView.setAdapter(listAdapter);

        //set element click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap is ignored when there is no adapter or it has no items.
                final DecorListAdapter adapter = listAdapter;
                if (adapter == null) {
                    return;
                }
                int adapterCount = adapter.getCount();
                if (adapterCount == 0) {
                    return;
                }

                // Collects the uid of every item in adapter order so the gallery can page through
                // the whole list starting at the tapped index; a slot whose item is not a
                // SkirtingDecor stays 0.
                int[] decorUids = new int[adapterCount];
                for (int i = 0; i < adapterCount; i++) {
                    Object adapterItem = adapter.getItem(i);
                    if (adapterItem instanceof SkirtingDecor) {
                        decorUids[i] = ((SkirtingDecor) adapterItem).getUid();
                    }
                }

                Intent i = new Intent(getContext(), GalleryActivity.class);

                i.putExtra("index", position);
                i.putExtra("key_decore_uids", decorUids);

                // Remembered so that the next result after returning scrolls back to this row.
                selectedListItemPosition = position;

                startActivity(i);
            }
        });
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


    /**
     * Dispatches on the mode; the default branch covers VIEW_MODE_ALL_SKIRTING_DECORS and any
     * unknown value.
     */
    private void requestAndSetDataForCurrentQuery() {
        switch(viewMode){
            case VIEW_MODE_SKIRTING_PRODUCT:
                requestBySkirtingProductUid();
                break;
            case VIEW_MODE_FLOOR_COVERING_PRODUCT:
                requestByFloorCoveringProductUid();
                break;
            case VIEW_MODE_FAVORITE_SKIRTING_DECORS:
                requestForFavorites();
                break;
            default:
                requestForAllSkirtingDecors();
                break;
        }
    }

    private void requestForAllSkirtingDecors() {
        // Each request cancels the previous one first, so only the latest query's results reach
        // the shared observer.
        unsubscribeFromAll();

        decorSubscription = SkirtingDecorManager.getInstance()
                .getAllDecorsThreaded(currentQuery, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getDecorObserver());
    }

    private void requestByFloorCoveringProductUid(){
        unsubscribeFromAll();

        // The floor covering uid and the current search text are passed to the manager's lookup.
        decorSubscription = SkirtingDecorManager.getInstance()
                .getDecorsForFloorCoveringProductUidThreaded(floorCoveringProductUid,
                        null, currentQuery, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getDecorObserver());
    }

    private void requestBySkirtingProductUid(){
        unsubscribeFromAll();

        decorSubscription = SkirtingDecorManager.getInstance()
                .getDecorsForProductUidThreaded(skirtingProductUid,
                        null, currentQuery, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getDecorObserver());
    }

    /**
     * With no favorites no query runs: the list is hidden, the empty indicator shown, and the
     * spinner hidden directly because no result will arrive.
     */
    private void requestForFavorites(){
        unsubscribeFromAll();
        FrameLayout flEmptyResultIndicator = getView().findViewById(R.id.flEmptyDecorList);
        if (favoredDecorUids.length == 0) {
            listView.setVisibility(View.INVISIBLE);
            flEmptyResultIndicator.setVisibility(View.VISIBLE);
            hideWaitSpinner();
        } else {
            listView.setVisibility(View.VISIBLE);
            flEmptyResultIndicator.setVisibility(View.INVISIBLE);
            // The favorites lookup takes only the uids and ignores currentQuery.
            decorSubscription = SkirtingDecorManager.getInstance()
                    .getAllDecorsForDecorUidsThreaded(favoredDecorUids, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getDecorObserver());
        }
    }

    /**
     * One lazily created observer serves all four modes and every re-query.
     */
    private Observer<List<SkirtingDecor>> getDecorObserver() {
        if (decorObserver == null) {
            decorObserver = new Observer<List<SkirtingDecor>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // On error only the spinner is hidden; the adapter keeps whatever it showed
                    // before.
                    hideWaitSpinner();
                }

                @Override
                public void onNext(List<SkirtingDecor> skirtingDecors) {
                    // Each result replaces the adapter's decors as a whole.
                    listAdapter.setDecors(skirtingDecors);
                    hideWaitSpinner();

                    // When the helper reports that the position was applied, the marker is reset
                    // so later results, for example from typing in the search, do not scroll back.
                    if (ListViewSelectionHelper.setSelectionInListViewToPosition(listView,
                            selectedListItemPosition)) {
                        selectedListItemPosition
                                = ListViewSelectionHelper.LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE;
                    }
                }
            };
        }

        return decorObserver;
    }

    /**
     * Cancels an active subscription; the reference stays set until the next request overwrites
     * it.
     */
    private void unsubscribeFromAll() {
        if (decorSubscription != null) {
            if (!decorSubscription.isUnsubscribed()) {
                decorSubscription.unsubscribe();
            }
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Expanding the search action leaves the query unchanged; returning true allows the
        // expansion.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search clears the filter and reloads the unfiltered list in the current
        // mode.
        currentQuery = null;
        requestAndSetDataForCurrentQuery();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting starts nothing new, because every text change has already queried.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke starts a new query; the request methods cancel the previous one, so only
        // the latest text's results are shown.
        currentQuery = newText;
        requestAndSetDataForCurrentQuery();
        return true;
    }
}
