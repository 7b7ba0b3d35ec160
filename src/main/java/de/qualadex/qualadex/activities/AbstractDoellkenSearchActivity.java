package de.qualadex.qualadex.activities;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import de.qualadex.qualadex.R;

/**
 *  Abstract activity to provide search menu item and search view.
 */
public abstract class AbstractDoellkenSearchActivity extends BaseDoellkenActivity {
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Defaults to visible. The value is kept so a choice made before the menu exists is applied
     * once the item is set.
     */
    private boolean searchMenuEnabled = true;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu must contain menu_item_search; initSearchMenuItem() does not handle a
        // missing item.
        getMenuInflater().inflate(R.menu.menu_activity_abstract_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        initSearchMenuItem(searchItem);
        return true;
    }

    private void initSearchMenuItem(final MenuItem searchItem) {
        MenuItemCompat.setOnActionExpandListener(searchItem, getSearchMenuOnActionExpandListener());

        // The item's action view must be a SearchView, or this cast throws.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(getOnQueryTextListener());

        setSearchView(searchView);
        setSearchMenuItem(searchItem);
    }

    /**
     * Initializing a searchable activity from outside like API provided by interface for
     * instance (if we have a FragmentActivity with embedded fragment which should be searchable).
     *
     * @param searchItem MenuItem which provide a search functionality
     */
    protected void initSearchMenuItemFromOutside(final MenuItem searchItem) {
        initSearchMenuItem(searchItem);
    }

    /**
     * Implement your own {@link SearchView.OnQueryTextListener}.
     */
    protected abstract SearchView.OnQueryTextListener getOnQueryTextListener();

    /**
     * Implement your own {@link MenuItemCompat.OnActionExpandListener}
     */
    protected abstract MenuItemCompat.OnActionExpandListener getSearchMenuOnActionExpandListener();

    /**
     * In case we don't want the search menu item available at the moment.
     *
     * @param searchMenuEnabled true if we want it to be visible
     */
    protected void setSearchMenuEnabled(final boolean searchMenuEnabled) {
        this.searchMenuEnabled = searchMenuEnabled;
        // Before the menu is created there is no item yet; the stored flag is applied later by
        // setSearchMenuItem().
        if (searchMenuItem == null) {
            return;
        }
        searchMenuItem.setVisible(searchMenuEnabled);
    }

    /**
     * See important notice at {@link #setSearchMenuItem(MenuItem)}
     *
     * @return search view from {@link MenuItem#getActionView()}
     */
    protected SearchView getSearchView() {
        return searchView;
    }

    /**
     * Sets the search view, taken from the action view of the search menu item.
     *
     * @param searchView SearchView from {@link MenuItem#getActionView()}
     */
    protected void setSearchView(final SearchView searchView) {
        this.searchView = searchView;
    }

    /**
     * Get defined search menu item for further manipulations in subclasses.
     *
     * @return SearchMenuItem
     */
    protected MenuItem getSearchMenuItem() {
        return searchMenuItem;
    }

    /**
     * Be careful! Don't forget to set search view also by using {@link MenuItem#getActionView()}
     *
     * @param searchMenuItem MenuItem with search view as action view
     */
    protected void setSearchMenuItem(final MenuItem searchMenuItem) {
        this.searchMenuItem = searchMenuItem;
        // Reapplies the stored visibility, so an item set later still honours an earlier
        // setSearchMenuEnabled(false).
        setSearchMenuEnabled(searchMenuEnabled);
    }
}
