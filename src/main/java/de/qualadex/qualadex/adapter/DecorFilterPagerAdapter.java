/*
 * Drives a two-page pager: page 0 shows floor covering products and page 1 shows all skirting
 * decors. getItem builds each page's fragment and records it in a map by position, destroyItem
 * removes it again, and setPrimaryItem remembers the visible page. Together these let
 * getCurrentFragment return the shown page's fragment, or null when the map has no entry for it.
 * Page titles come from app resources and tracking names from fixed strings, both keyed by the
 * same positions.
 */
package de.qualadex.qualadex.adapter;

import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.qualadex.qualadex.DoellkenApplication;
import de.qualadex.qualadex.R;
import de.qualadex.qualadex.fragments.BaseDoellkenFragment;
import de.qualadex.qualadex.fragments.FloorCoveringProductFragment;
import de.qualadex.qualadex.fragments.SkirtingDecorFragment;

import java.util.HashMap;

/**
 * Adapter for the decor filter pager (floor covering products and all skirting decors)
 */
public class DecorFilterPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds only fragments that getItem created and destroyItem has not removed.
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * page, so a fragment it reattaches is not recorded here.
     */
    private HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

    private static final int FLOOR_COVERING_PRODUCT_POSITION = 0;

    private static final int ALL_SKIRTING_DECORS_POSITION = 1;

    private int currentPosition;

    public DecorFilterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getCurrentFragment(){
        return fragmentHashMap.get(currentPosition);
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 would store and return null, but getCount limits positions
        // to those two.
        BaseDoellkenFragment fragment = null;
        switch (position) {
            case FLOOR_COVERING_PRODUCT_POSITION:
                fragment = new FloorCoveringProductFragment();
                break;
            case ALL_SKIRTING_DECORS_POSITION:
                fragment = SkirtingDecorFragment.createForAllDecors();
                break;
        }
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int tabIndex) {
        Resources resources = DoellkenApplication.getInstance().getResources();
        switch (tabIndex) {
            case FLOOR_COVERING_PRODUCT_POSITION:
                return resources.getString(R.string.tab_label_floor_covering_product);
            case ALL_SKIRTING_DECORS_POSITION:
                return resources.getString(R.string.tab_label_all);
        }
        // An unknown tab index gets an empty title.
        return "";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this whenever the primary page is set, so currentPosition follows the
        // visible page.
        currentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass detaches the fragment, so getCurrentFragment
        // cannot return a destroyed page.
        fragmentHashMap.remove(position);
        super.destroyItem(container,position,object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Maps a tab index to a fixed tracking name, and any other index to an empty string.
     */
    public String getTrackingInformation(int tabIndex){
        switch (tabIndex) {
            case FLOOR_COVERING_PRODUCT_POSITION:
                return "SkirtingDecorLandingPageFloorCoverings";
            case ALL_SKIRTING_DECORS_POSITION:
                return "SkirtingDecorLandingPageAllDecors";
        }
        return "";
    }

}
