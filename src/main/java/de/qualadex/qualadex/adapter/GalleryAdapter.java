/*
 * Pages through skirting decors in a ViewPager, each page an image loaded by Glide from the
 * decor's downloads path resolved by StorageHelper. Decors are appended through addToDecors, which
 * refreshes the pager. A click on a page is passed to an item-click listener with the page index.
 * setContext must be called before pages are created, because both inflation and image loading
 * take the context.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.util.storage.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends PagerAdapter {

    private Context                 context     = null;
    private LayoutInflater          inflater    = null;
    private List<SkirtingDecor>     decors      = null;
    private AdapterView.OnItemClickListener onItemClickListener = null;

    @Override
    public int getCount() {
        return getDecors().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        // The inflated page is added to the container and returned as the page's key object, which
        // isViewFromObject compares by identity and destroyItem removes.
        final View view = getInflater().inflate( R.layout.item_gallery, container, false );
        container.addView( view );
        ImageView imageView = view.findViewById( R.id.ivDecoreDetail );
        initImageView( imageView, getDecors().get( index ) );
        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View clickedView ) {
                // The listener is fetched at click time, so one set after the page was built still
                // receives the click. It gets a null parent and id -1.
                getOnItemClickListener().onItemClick( null, view, index, -1 );
            }
        } );
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void initImageView(ImageView imageView, SkirtingDecor decor) {
        Uri filePathForDownloadsModel = StorageHelper.getFilePathForDownloadsModel( context, decor, decor.getImageUrl() );
        Glide.with( context ).load( filePathForDownloadsModel ).crossFade().into( imageView );
    }





    //------------------------------------------------------------------------------------------------------------------------------------------
    // Getter/Setter
    //------------------------------------------------------------------------------------------------------------------------------------------

    private List<SkirtingDecor> getDecors() {
        // Created on first use, so the count is 0 before any decor is added.
        if( this.decors == null ) {
            this.decors = new ArrayList<>();
        }
        return this.decors;
    }

    public void addToDecors( SkirtingDecor decor ) {
        getDecors().add( decor );
        notifyDataSetChanged();
    }

    public void addToDecors( List<SkirtingDecor> decors ) {
        getDecors().addAll( decors );
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered here; the pager learns of the change on the next add.
     */
    public void clear() {
        getDecors().clear();
    }

    public void setInflater( LayoutInflater inflater ) {
        this.inflater = inflater;
    }

    public LayoutInflater getInflater() {
        // Rebuilt from the context on every call while a context is set, so a value from
        // setInflater is used only when the context is null.
        if( getContext() != null ) {
            this.inflater = LayoutInflater.from( getContext() );
        }
        return this.inflater;
    }

    public void setContext( Context context ) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public SkirtingDecor getItem(int position) {
        return getDecors().get( position );
    }

    public void setOnItemClickListener( AdapterView.OnItemClickListener onItemClickListener ) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        // Returns a do-nothing listener when none is set, so the click handler never needs a null
        // check.
        if( onItemClickListener == null ) {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id ) { }
            };
        }
        return onItemClickListener;
    }
}
