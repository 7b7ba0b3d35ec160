/*
 * Hosts a single fragment, supplied by the subclass, in the layout's fragment container. It passes
 * the search item's expand and collapse callbacks and the query text callbacks to that fragment
 * when the fragment implements the matching listener interface. The fragment field is the shared
 * state: doFragmentTransaction sets it, and the cached listeners read it at the moment each
 * callback fires. Until doFragmentTransaction runs, every callback does nothing and returns false.
 * The action bar's up button behaves like back.
 */
package de.qualadex.qualadex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.qualadex.qualadex.R;

/**
 * Search activity based on {@link AbstractDoellkenSearchActivity} which hosts a fragment and
 * forwards search menu expand/collapse and query text events to it.
 */
public abstract class AbstractFragmentSearchActivity extends AbstractDoellkenSearchActivity {
    private Fragment fragment;
    private MenuItemCompat.OnActionExpandListener onActionExpandListener;
    private SearchView.OnQueryTextListener onQueryTextListener;

    /**
     * The fragment is placed in the fragment container of this layout.
     *
     * @see R.layout#activity_layout_fragment_list_search
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_fragment_list_search);
    }

    /**
     * Puts the fragment from {@link #getNewFragment()} into the fragment container.
     */
    protected void doFragmentTransaction() {
        // Each call creates a new fragment that replaces the one in the container, such as the one
        // restored after a rotation, so events go to the fragment shown.
        fragment = getNewFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace removes whatever fragment the container holds before adding the new one.
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        // commit schedules the transaction rather than running it at once. The field already
        // points at the new fragment, though, so callbacks target it right away.
        fragmentTransaction.commit();
    }

    @Override
    protected void initActionbar(final String title) {
        // The null check covers an activity that has no action bar. The up arrow enabled here is
        // handled in onOptionsItemSelected.
        super.initActionbar(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected MenuItemCompat.OnActionExpandListener getSearchMenuOnActionExpandListener() {
        // Created once and cached. Because it reads the fragment field on each call, replacing the
        // fragment needs no new listener.
        if (onActionExpandListener == null) {
            onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(final MenuItem menuItem) {
                    // Returns false when there is no fragment or it lacks the interface, and a
                    // false result from an expand listener stops the item from expanding.
                    return fragment != null
                            && fragment instanceof MenuItemCompat.OnActionExpandListener
                            && ((MenuItemCompat.OnActionExpandListener) fragment).onMenuItemActionExpand(
                            menuItem);
                }

                @Override
                public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
                    return fragment != null
                            && fragment instanceof MenuItemCompat.OnActionExpandListener
                            && ((MenuItemCompat.OnActionExpandListener) fragment).onMenuItemActionCollapse(
                            menuItem);
                }
            };
        }
        return onActionExpandListener;
    }

    @Override
    protected SearchView.OnQueryTextListener getOnQueryTextListener() {
        if (onQueryTextListener == null) {
            onQueryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String newText) {
                    // The fragment's return value is ignored. Returning false lets the SearchView
                    // do its default handling of the submit.
                    if (fragment != null && fragment instanceof SearchView.OnQueryTextListener) {
                        ((SearchView.OnQueryTextListener) fragment).onQueryTextSubmit(newText);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    if (fragment != null && fragment instanceof SearchView.OnQueryTextListener) {
                        ((SearchView.OnQueryTextListener) fragment).onQueryTextChange(newText);
                    }
                    return false;
                }
            };
        }
        return onQueryTextListener;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home runs the back action and consumes the event with true. Every other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Creates the fragment which is shown by this activity.
     */
    protected abstract Fragment getNewFragment();
}
