/*
 * Shows floor-type skirting properties in a grid and passes the tapped one to a subclass. onCreate
 * sets the layout, wires the grid's click listener and subscribes to the property manager's
 * threaded stream. Each emitted list arrives on the main thread, is reordered by a fixed sequence
 * of localized names, stored in productProperties and pushed into a lazily built adapter. The
 * click listener indexes into that same stored list, so grid positions and list positions line up.
 * One field holds the subscription, which is cancelled before a new subscribe and in onDestroy.
 */
package de.qualadex.qualadex.activities.product;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.BaseDoellkenActivity;
import de.qualadex.qualadex.activities.FavoritesActivity;
import de.qualadex.qualadex.adapter.SkirtingProductPropertiesAdapter;
import de.qualadex.qualadex.manager.SkirtingProductPropertyManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class BaseProductFloorFilterActivity extends BaseDoellkenActivity {


    // region Constants
    public static final int ACTIVITY_REQUEST__SELECTED_SKIRTING_PRODUCT_UID = 30001;
    /**
     * The extra key string equals BaseProductListActivity's, while the request codes differ (30001
     * here, 30002 there).
     */
    public static final String EXTRA__SELECTED_SKIRTING_PRODUCT_UID = "SELECTED_SKIRTING_PRODUCT_UID";
    // endregion


    // region Members
    private List<SkirtingProductProperty> productProperties;
    /**
     * Created on first use by getPropertiesAdapter, but only attached to the grid when the first
     * list arrives.
     */
    private SkirtingProductPropertiesAdapter adapter;
    /**
     * Null whenever nothing is subscribed; unsubscribeFromProperties resets it, so calling that
     * method twice does nothing the second time.
     */
    private Subscription propertySubscription;
    // endregion


    // region Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_floor_filter_activity);
        init();
        subscribeForProperties();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only onCreate subscribes, so the subscription lives until the activity goes; a list that
        // arrives while the activity is stopped still fills the grid.
        unsubscribeFromProperties();
    }
    // endregion


    // region Options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.menu_show_favorite_button) {
            Intent intent = new Intent(getApplicationContext(), FavoritesActivity.class);
            // FavoritesActivity is launched with the extra "parent_app" set to "product".
            intent.putExtra("parent_app", "product");
            startActivity(intent);
            return true;
        }
        // Any other item is left to the base activity.
        return super.onOptionsItemSelected(item);
    }
    // endregion


    // region Class specific
    abstract void handleSelectedSkirtingProductProperty(SkirtingProductProperty skirtingProductProperty);
    // endregion


    // region Init
    private void init() {

        initActionbar();
        initPropertiesGridView();
    }

    private void initActionbar() {
        getSupportActionBar().setTitle(this.getString(R.string.action_bar_title_products));
    }

    private void initPropertiesGridView() {
        GridView propertiesGridView = getPropertiesGridView();
        // Before KitKat (API 19) the grid gets an explicit selector drawable; newer versions keep
        // the default one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            propertiesGridView.setSelector(R.drawable.default_list_selector);
        }

        propertiesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the stored, sorted list, the same one given to the adapter; until the
                // first list arrives the grid has no adapter, so no taps get here.
                SkirtingProductProperty skirtingProductProperty = getSkirtingProductProperties().get(position);
                handleSelectedSkirtingProductProperty(skirtingProductProperty);
            }
        });
    }
    // endregion


    // region Subscribe for important data
    private void subscribeForProperties() {
        // Cancels any earlier subscription first, so only one stream feeds the grid.
        unsubscribeFromProperties();
        // observeOn moves delivery to the main thread, so onNext can touch the grid and the
        // adapter.
        propertySubscription = SkirtingProductPropertyManager.getInstance().getSkirtingPropertiesForProductFloorFilterActivityThreaded()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SkirtingProductProperty>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are dropped, and the grid keeps whatever it last showed, or stays
                    // empty.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SkirtingProductProperty> skirtingProductProperties) {
                        setSkirtingProductProperties(getSortedProductProperties(skirtingProductProperties));
                    }
                });
    }

    /**
     * For each name in sortList, the first property whose getName() equals it is moved from the
     * input into the result. Unmatched properties then follow in their original order. Example:
     * [Wall, X, Carpet, Wall] becomes [Carpet, Wall, X, Wall], and the second Wall stays in the
     * tail. Matched items are removed through the iterator, so the input list must allow removal.
     */
    private List<SkirtingProductProperty> getSortedProductProperties(List<SkirtingProductProperty> properties) {
        // An empty list is returned as it is, without reading the string resources.
        if (properties.size() == 0) {
            return properties;
        }
        List<SkirtingProductProperty> sortedProductProperties = new ArrayList<>();

        // The names are string resources, so matching uses the current locale's text and only
        // works when the property names are in the same language.
        String sortList[] = {this.getString(R.string.property_name_design),
                this.getString(R.string.property_name_laminate),
                this.getString(R.string.property_name_linoleum),
                this.getString(R.string.property_name_pit),
                this.getString(R.string.property_name_carpet),
                this.getString(R.string.property_name_stairs),
                this.getString(R.string.property_name_wall),
                this.getString(R.string.property_name_kitchen)};

        for ( String toLookup: new ArrayList<>( Arrays.asList(sortList))) {
            Iterator<SkirtingProductProperty> iterator = properties.iterator();
            while (iterator.hasNext()) {
                SkirtingProductProperty property = iterator.next();
                if (toLookup.equals(property.getName())) {
                    sortedProductProperties.add(property);
                    iterator.remove();
                    // The break stops at the first match, so each name places at most one
                    // property.
                    break;
                }
            }
        }

        // Whatever no name matched is appended unchanged.
        for (SkirtingProductProperty property : properties) {
            sortedProductProperties.add(property);
        }
        return sortedProductProperties;
    }

    private void unsubscribeFromProperties() {
        if(propertySubscription == null) {
            return;
        }
        propertySubscription.unsubscribe();
        propertySubscription = null;
    }
    // endregion


    // region Getters and setters
    private void setSkirtingProductProperties(List<SkirtingProductProperty> properties) {
        // The click listener reads this same reference, so the taps and the adapter see one list.
        productProperties = properties;

        SkirtingProductPropertiesAdapter adapter = getPropertiesAdapter();
        adapter.setSkirtingProductProperties(productProperties);

        // The first list attaches the adapter, which is the field instance just created or reused
        // by getPropertiesAdapter; later lists only notify it.
        if(getPropertiesGridView().getAdapter() == null) {
            getPropertiesGridView().setAdapter(this.adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private List<SkirtingProductProperty> getSkirtingProductProperties() {
        // Returns an empty list rather than null before any data arrives.
        if(productProperties == null) {
            productProperties = new ArrayList<>();
        }
        return productProperties;
    }

    private GridView getPropertiesGridView() {
        // The grid is looked up again on every call instead of being cached.
        return (GridView)findViewById(R.id.gvSkirtingProductProperties);
    }

    private SkirtingProductPropertiesAdapter getPropertiesAdapter() {
        // Built once, with an inflater from the application context and the activity's resources.
        if(adapter == null) {
            adapter = new SkirtingProductPropertiesAdapter();
            adapter.setInflater(LayoutInflater.from(this.getApplicationContext()));
            adapter.setResources(getResources());
        }
        return adapter;
    }
    // endregion
}
