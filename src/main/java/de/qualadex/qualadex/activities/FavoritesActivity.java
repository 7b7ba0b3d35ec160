/*
 * Shows favorites as tabs over a swipeable pager, with FavoritesPagerAdapter supplying both the
 * pages and the tab titles. A tab listener and a TabLayoutOnPageChangeListener keep tab and page
 * selection in step, and another page listener stores the current position in
 * currentViewPagerPosition. On its first run after onCreate, onStart opens the page named by the
 * parent_app extra. onResume reports a page impression for the current page and, the first time
 * only, adds a listener that reports one on each page change.
 */
package de.qualadex.qualadex.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.adapter.FavoritesPagerAdapter;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.views.DoellkenViewPager;

public class FavoritesActivity extends BaseDoellkenActivity {

    /**
     * The parent_app extra selects the starting page: "product" opens page 0 and "decor" opens
     * page 1.
     */
    public static final String KEY_PARENT_APP = "parent_app";
    public static final String PARENT_APP_PRODUCT = "product";
    public static final String PARENT_APP_DECOR = "decor";
    private TabLayout favoritesTabLayout;
    private DoellkenViewPager favoritesViewPager;
    private float defaultElevation;
    /**
     * Set in onCreate and cleared in onStart, so the start page is chosen once per creation and
     * not on every return to the screen.
     */
    private boolean isStart;
    private int currentViewPagerPosition = 0;
    /**
     * Guards the tracking listener in onResume so it is added only once, not once per resume.
     */
    private boolean firstResume = true;
    private FavoritesPagerAdapter pagerAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API levels below Lollipop, a theme without action bar elevation is applied before the
        // layout is inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            setTheme(R.style.AppTheme_NoActionBarElevation);
        }
        setContentView(R.layout.activity_show_favorites);
        defaultElevation = getResources().getDimension(R.dimen.actionbar_elevation);

        init();

        isStart = true;
    }

    private void init() {

         initActionbar(getString(R.string.action_bar_title_favorites));

        // The tab layout must be found before initViewPager uses it, and setSwipingEnabled needs
        // both views.
        initTabLayout();

        initViewPager();

        setSwipingEnabled(true);
    }

    @Override
    protected void initActionbar(String title) {
        super.initActionbar(title);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initTabLayout() {
        favoritesTabLayout = findViewById(R.id.favoritesTabLayout);
    }

    private void initViewPager() {
        pagerAdapter = new FavoritesPagerAdapter(getSupportFragmentManager());
        // Creates one tab per adapter page, titled from the adapter.
        favoritesTabLayout.setTabsFromPagerAdapter(pagerAdapter);
        favoritesTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                favoritesViewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        favoritesViewPager = findViewById(R.id.favoritesViewPager);

        favoritesViewPager.setAdapter(pagerAdapter);
        // Moves the tab indicator along as the user swipes between pages.
        favoritesViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(favoritesTabLayout));
        favoritesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentViewPagerPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
     }

    @Override
    protected void onResume() {
        super.onResume();

        if (firstResume) {
            // Added after the position listener from initViewPager, which ViewPager calls first,
            // so currentViewPagerPosition already holds the new page when this one runs.
            favoritesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackPageImpressionForViewPagerFragment(currentViewPagerPosition);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            firstResume = false;
        }


        // Tracks the visible page on every resume, including the first.
        trackPageImpressionForViewPagerFragment(currentViewPagerPosition);


    }

    private void trackPageImpressionForViewPagerFragment(int pagerPosition) {
        String trackingInformation = pagerAdapter.getTrackingInformation(pagerPosition);
        // Only these two tracking strings send an impression; any other value is ignored.
        switch (trackingInformation){
            case "FavoritesSkirtingProduct":
                TrackingManager.getInstance(this).trackFavoritesSkirtingProductPageImpression();
                break;
            case "FavoritesSkirtingDecor":
                TrackingManager.getInstance(this).trackFavoritesSkirtingDecorPageImpression();
                break;
        }
    }

    /**
     * Enabled means action bar elevation 0, tabs visible and paging on; disabled restores the
     * default elevation, hides the tabs and stops paging. Only true is passed here.
     */
    private void setSwipingEnabled(boolean enabled) {

        if(getSupportActionBar() != null){
            getSupportActionBar().setElevation(enabled ? 0 : defaultElevation);
        }

        favoritesTabLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        favoritesViewPager.setPagingEnabled(enabled);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onStart() {
        super.onStart();

        if (isStart) {
            String callingApp = getIntent().getExtras().getString(KEY_PARENT_APP);
            // Any other value leaves the pager on its current page.
            switch (callingApp) {
                case PARENT_APP_PRODUCT:
                    favoritesViewPager.setCurrentItem(0, true);
                    break;
                case PARENT_APP_DECOR:
                    favoritesViewPager.setCurrentItem(1, true);
                    break;
            }

            isStart = false;
        }
    }


}
