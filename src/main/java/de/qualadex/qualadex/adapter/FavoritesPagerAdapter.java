/*
 * Supplies the two favorites pages: products at position 0 and skirting decors at position 1, each
 * with a title from resources and a tracking tag. Fragments made by getItem are remembered by
 * position and dropped again in destroyItem. setPrimaryItem records the shown position, so
 * getCurrentFragment can return the fragment on screen.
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
import de.qualadex.qualadex.fragments.ProductFragment;
import de.qualadex.qualadex.fragments.SkirtingDecorFragment;

import java.util.HashMap;

public class FavoritesPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by setPrimaryItem; 0 until the pager first calls it.
     */
    private int currentPosition;

    public static final int FAVORITE_DECOR_POSITION = 1;

    public static final int FAVORITE_PRODUCT_POSITION = 0;

    /**
     * Holds only fragments created and not yet destroyed, so getCurrentFragment returns null for a
     * position whose fragment is missing.
     */
    private HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

    public FavoritesPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getCurrentFragment() {
        return fragmentHashMap.get(currentPosition);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 leave this null, and null is stored and returned.
        BaseDoellkenFragment fragment = null;

        switch (position) {
            case FAVORITE_PRODUCT_POSITION:
                fragment = ProductFragment.createForFavorites();
                break;
            case FAVORITE_DECOR_POSITION:
                fragment = SkirtingDecorFragment.createForFavorites();
                break;
        }
        fragmentHashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the product and decor position constants.
        return 2;
    }

    /**
     * Returns the page title for the top indicator
     */
    @Override
    public CharSequence getPageTitle(int position) {
        final Resources resources = DoellkenApplication.getInstance().getResources();

        // Unknown positions get an empty title.
        String pageTitle = "";
        switch (position) {
            case FAVORITE_PRODUCT_POSITION:
                pageTitle = resources.getString(R.string.tab_label_product);
                break;
            case FAVORITE_DECOR_POSITION:
                pageTitle = resources.getString(R.string.tab_label_decor);
                break;
        }
        return pageTitle;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentHashMap.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns a tag for tracking
     */
    public String getTrackingInformation(int position) {
        // Unknown positions get an empty tag.
        String result = "";
        switch (position) {
            case FAVORITE_PRODUCT_POSITION:
                result = "FavoritesSkirtingProduct";
                break;
            case FAVORITE_DECOR_POSITION:
                result = "FavoritesSkirtingDecor";
                break;
        }
        return result;
    }
}
