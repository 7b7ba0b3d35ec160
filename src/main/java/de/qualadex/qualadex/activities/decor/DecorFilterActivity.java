/*
 * Shows decor categories as swipeable pages in a ViewPager with a matching tab bar, and routes the
 * action bar search to whichever page fragment is current. Tabs and pager follow each other in
 * both directions, and every page change, plus each resume, records an impression for the visible
 * page. When the current fragment accepts a search expansion, swiping is locked, the tabs are
 * hidden and the action bar gets its elevation back; collapsing undoes this. Query text reaches
 * only fragments that implement the search listener.
 */
package de.qualadex.qualadex.activities.decor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.AbstractDoellkenSearchActivity;
import de.qualadex.qualadex.activities.FavoritesActivity;
import de.qualadex.qualadex.adapter.DecorFilterPagerAdapter;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.views.DoellkenViewPager;

public class DecorFilterActivity extends AbstractDoellkenSearchActivity {

    /**
     * Action bar elevation in pixels, applied only while swiping is disabled; while the tabs are
     * visible the bar's elevation is 0.
     */
    private float defaultElevation;

    private TabLayout decorTabLayout;
    private DoellkenViewPager floorProductDecorViewPager;
    private DecorFilterPagerAdapter pagerAdapter;

    /**
     * Starts at 0, so the first resume records an impression for the first page.
     */
    private int currentViewPagerPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Below Lollipop, a theme without action bar elevation is applied before the layout is
        // inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.AppTheme_NoActionBarElevation);
        }

        setContentView(R.layout.activity_decor_filter);

        defaultElevation = getResources().getDimension(R.dimen.actionbar_elevation);

        init();

    }

    /**
     * initTabLayout must run before initViewPager, which uses the tab layout, and
     * setSwipingEnabled last, because it touches the pager.
     */
    private void init() {
        initActionbar(getString(R.string.action_bar_title_decors));

        initTabLayout();

        initViewPager();

        setSwipingEnabled(true);
    }

    private void initTabLayout() {
        decorTabLayout = findViewById(R.id.decorTabLayout);
    }

    private void initViewPager() {
        pagerAdapter = new DecorFilterPagerAdapter(getSupportFragmentManager());

        // Creates one tab per page of the adapter.
        decorTabLayout.setTabsFromPagerAdapter(pagerAdapter);

        decorTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Animated jump to the tapped tab's page; the pager field is assigned further down
                // in this method, before any tap can happen.
                floorProductDecorViewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        floorProductDecorViewPager = findViewById(R.id.floorProductDecorViewPager);
        floorProductDecorViewPager.setAdapter(pagerAdapter);
        // Anpassung des TabPageIndicators an die aktuelle Seite
        floorProductDecorViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(decorTabLayout));

        floorProductDecorViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Remembered so onResume can repeat the impression for the page last
                        // shown.
                        currentViewPagerPosition = position;
                        trackPageImpressionForViewPagerFragment(currentViewPagerPosition);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an impression each time the screen returns to the foreground, not only on page
        // changes.
        trackPageImpressionForViewPagerFragment(currentViewPagerPosition);
    }

    private void trackPageImpressionForViewPagerFragment(int pagerFragmentPosition) {
        // The adapter supplies a tracking name per page; only these two names are tracked, and any
        // other name records nothing.
        String page_name =
                pagerAdapter.getTrackingInformation(pagerFragmentPosition);
        switch (page_name) {
            case "SkirtingDecorLandingPageFloorCoverings":
                TrackingManager.getInstance(this)
                        .trackSkirtingDecorLandingPageFloorCoveringsPageImpression();
                break;
            case "SkirtingDecorLandingPageAllDecors":
                TrackingManager.getInstance(this)
                        .trackSkirtingDecorLandingPageAllDecorsPageImpression();
                break;
            default:
                break;
        }
    }

    /**
     * Sperrt/Aktiviert das Swipen auf dem ViewPager und passt das Elevation und die Sichtbarkeit
     * des TabIndicators an.
     */
    private void setSwipingEnabled(boolean enableSwiping) {

        // Example: enabling gives elevation 0, visible tabs and paging on; disabling gives
        // defaultElevation, hidden tabs and paging off.
        float elevation = enableSwiping ? 0 : defaultElevation;

        getSupportActionBar().setElevation(elevation);

        decorTabLayout.setVisibility(enableSwiping ? View.VISIBLE : View.GONE);
        floorProductDecorViewPager.setPagingEnabled(enableSwiping);
    }

    //
    // Fuer die SearchView
    //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_show_favorite_button_in_search) {
            Intent intent = new Intent(getApplicationContext(), FavoritesActivity.class);
            // Tells the favorites screen it was opened from the decor section.
            intent.putExtra("parent_app", "decor");
            startActivity(intent);
            return true;
        } else {
            // Every other item, such as the search entry, goes to the base search activity.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_abstract_search_show_favorite, menu);

        // The search item is handed to the base class, which sets up the search view on it.
        MenuItem item = menu.findItem(R.id.menu_item_favorite_search);
        initSearchMenuItemFromOutside(item);
        return true;
    }

    @Override
    protected MenuItemCompat.OnActionExpandListener getSearchMenuOnActionExpandListener() {
        return (new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The adapter's current fragment decides whether search may open; swiping is
                // locked only when that fragment returns true.
                Fragment currentFragment = pagerAdapter.getCurrentFragment();

                if (currentFragment != null &&
                        currentFragment instanceof MenuItemCompat.OnActionExpandListener) {
                    MenuItemCompat.OnActionExpandListener onActionExpandListener =
                            (MenuItemCompat.OnActionExpandListener) currentFragment;

                    boolean result = onActionExpandListener.onMenuItemActionExpand(item);

                    if (result) {
                        setSwipingEnabled(false);
                    }

                    return result;

                } else {
                    // Pages that do not handle search still let the search view expand, and
                    // swiping stays enabled.
                    return true;
                }
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Fragment currentFragment = pagerAdapter.getCurrentFragment();

                if (currentFragment != null &&
                        currentFragment instanceof MenuItemCompat.OnActionExpandListener) {
                    MenuItemCompat.OnActionExpandListener onActionExpandListener =
                            (MenuItemCompat.OnActionExpandListener) currentFragment;

                    boolean result = onActionExpandListener.onMenuItemActionCollapse(item);

                    if (result) {
                        // Swiping comes back only when the fragment allows the search to close.
                        setSwipingEnabled(true);
                    }

                    return result;

                } else {
                    // Pages without a listener let the search view collapse and leave the swiping
                    // state as it is.
                    return true;
                }
            }
        });
    }

    @Override
    protected SearchView.OnQueryTextListener getOnQueryTextListener() {
        return new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query goes only to the current page; pages without a listener return
                // false, leaving the search view's default handling.
                Fragment currentFragment = pagerAdapter.getCurrentFragment();
                if (currentFragment != null &&
                        currentFragment instanceof SearchView.OnQueryTextListener) {
                    SearchView.OnQueryTextListener queryTextListener =
                            (SearchView.OnQueryTextListener) currentFragment;

                    return queryTextListener.onQueryTextSubmit(query);
                } else {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change is forwarded the same way, so the search acts on the page that
                // is visible.
                Fragment currentFragment = pagerAdapter.getCurrentFragment();
                if (currentFragment != null &&
                        currentFragment instanceof SearchView.OnQueryTextListener) {
                    SearchView.OnQueryTextListener queryTextListener =
                            (SearchView.OnQueryTextListener) currentFragment;

                    return queryTextListener.onQueryTextChange(newText);
                } else {
                    return false;
                }
            }
        };
    }

}
