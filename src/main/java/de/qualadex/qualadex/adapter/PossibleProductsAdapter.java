/*
 * Shows one row per skirting product with its name, detail image, up to three heights and a nested
 * grid of properties. The image is loaded with Picasso from the downloads path of the product's
 * detail image relation. Heights and properties are loaded on background streams and applied on
 * the main thread. Properties are filtered to those with a drawable and cached by product uid, so
 * later rows for the same product fill at once. setContext and setLayoutInflater must be called
 * before the first getView, because inflation, resources and image loading rely on them.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.manager.SkirtingProductPropertyManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductHeight;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductImageRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductPropertyRelation;
import de.qualadex.qualadex.util.SkirtingProductPropertyUtil;
import de.qualadex.qualadex.util.storage.StorageHelper;
import de.qualadex.qualadex.viewmodels.FloorCoveringProductsMetaViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PossibleProductsAdapter extends BaseAdapter {
    private Context                                      context                     = null;
    private LayoutInflater                               layoutInflater              = null;
    private List<SkirtingProduct>                        products                    = null;
    private List<SkirtingProductSkirtingProductPropertyRelation>  propertyRelations          = new ArrayList<>();
    private FloorCoveringProductsMetaViewModel           metaViewModel               = null;
    private Subscription                                 propertiesSubscription      = null;
    /**
     * Unbounded: every product whose properties have loaded stays cached for the adapter's
     * lifetime.
     */
    private DataCache                                    dataCache                   = new DataCache();


    public void setContext( Context context ) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return getProducts().size();
    }

    @Override
    public Object getItem( int position ) {
        return getProducts().get( position );
    }

    @Override
    public long getItemId( int position ) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView( final int position, View view, ViewGroup parent ) {
        /**
         * Voici les variables pour les vues recyclées
         */
        final SkirtingProduct skirtingProduct = getProducts().get( position );
        ViewHolder viewHolder = null;

        if( view == null ) {
            viewHolder = new ViewHolder();

            view = layoutInflater.inflate( R.layout.item_possible_products, parent, false );

            viewHolder.productNameTextView  = view.findViewById( R.id.tvProductName );
            viewHolder.productIcon          = view.findViewById( R.id.ProductIcon );
            viewHolder.heightsTextView      = view.findViewById( R.id.tvProductHeights );
            viewHolder.countTextView        = view.findViewById( R.id.tvCount );
            viewHolder.propertyView         = view.findViewById( R.id.gvProductProperties );

            view.setTag( viewHolder );
        }  else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // init properties
        if( skirtingProduct == null ) {
            return view;
        }
        viewHolder.productNameTextView.setText( skirtingProduct.getName() );
        initImageView( viewHolder, skirtingProduct );
        initHeightsTextView( viewHolder, skirtingProduct );
        // A new property adapter is created for each getView, so a reused row never shows the
        // previous product's properties. Each load fills only the adapter it was handed.
        ProductPropertyAdapter productPropertyAdapter = createPropertiesAdapter();
        viewHolder.propertyView.setAdapter( productPropertyAdapter );

        // fill the properties from the cache or load them
        if( dataCache.hasCachedData( skirtingProduct ) == true ) {
            productPropertyAdapter.setProperties( dataCache.cachedData( skirtingProduct.getUid() ) );
        } else {
            loadPropertiesAndAddToAdapter( skirtingProduct, productPropertyAdapter );
        }

        if( metaViewModel == null ) {
        }
        return view;
    }

    private void loadPropertiesAndAddToAdapter( final SkirtingProduct skirtingProduct, final ProductPropertyAdapter productPropertyAdapter ) {
        // The subscription is not kept. A result arriving after the row was reused goes into the
        // earlier adapter, which setAdapter has already replaced in the grid.
        SkirtingProductPropertyManager.getInstance().getSkirtingPropertyForProductUidThreaded( skirtingProduct.getUid() )
            .observeOn( AndroidSchedulers.mainThread() ).subscribe( new Subscriber<List<SkirtingProductProperty>>() {
            @Override
            public void onNext( List<SkirtingProductProperty> properties ) {
                List<SkirtingProductProperty> validProperties = new ArrayList<>();
                SkirtingProductPropertyUtil util = SkirtingProductPropertyUtil.getInstance();
                // Only properties for which a drawable exists are kept, since the grid shows
                // properties as images.
                for( SkirtingProductProperty skirtingProductProperty : properties ) {
                    if( util.hasPropertyDrawable( skirtingProductProperty ) == true ) {
                        validProperties.add( skirtingProductProperty );
                    }
                }
                // Cached before being shown, so the next row for this product reads from the
                // cache.
                dataCache.cache( skirtingProduct, validProperties );
                productPropertyAdapter.setProperties( validProperties );
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError( Throwable e ) {
            }
        } );
    }

    private ProductPropertyAdapter createPropertiesAdapter() {
        ProductPropertyAdapter productPropertyAdapter = new ProductPropertyAdapter();
        productPropertyAdapter.setInflater( LayoutInflater.from( context ) );
        productPropertyAdapter.setResources( context.getResources() );
        return productPropertyAdapter;
    }

    /**
     * Holds a row's subviews so that recycled rows skip findViewById. heightsSubscription is the
     * row's in-flight heights load, cancelled when the row is reused.
     */
    private class ViewHolder {
        public ImageView    productIcon;
        public Subscription imageSubscription;
        public TextView     productNameTextView;
        public TextView     heightsTextView;
        public Subscription heightsSubscription;
        public TextView     countTextView;
        public GridView     propertyView;

    }

    private List<SkirtingProduct> getProducts() {
        if( this.products == null ) {
            this.products = new ArrayList<>();
        }
        return this.products;
    }

    public void addToProducts( List<SkirtingProduct> products ) {
        getProducts().addAll( products );
        notifyDataSetChanged();
    }

    public void clear() {
        getProducts().clear();
    }

    public void setLayoutInflater( LayoutInflater layoutInflater ) {
        this.layoutInflater = layoutInflater;
    }

    public LayoutInflater getLayoutInflater() {
        return this.layoutInflater;
    }

    private void initImageView( final ViewHolder viewHolder, SkirtingProduct skirtingProduct ) {
        if( skirtingProduct == null ) {
            return;
        }

        ImageView imageView = viewHolder.productIcon;
        try {
            // Any exception while resolving the relation or its path, and a null path, both fall
            // back to the placeholder drawable.
            SkirtingProductSkirtingProductImageRelation relation = SkirtingProductManager.getInstance().getImageRelationForProductAndType( skirtingProduct, "detail" );
            Uri filePathForDownloadsModel = StorageHelper.getFilePathForDownloadsModel( context, relation, relation.getUrl() );
            if( filePathForDownloadsModel == null ) {
                Picasso.with( context ).load( R.drawable.placeholder ).into( imageView );
            } else {
                Picasso.with( context ).load( filePathForDownloadsModel ).into( imageView );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            Picasso.with( context ).load( R.drawable.placeholder ).into( imageView );
        }
    }

    private void initHeightsTextView( final ViewHolder viewHolder, SkirtingProduct skirtingProduct ) {
        // Abonnemant nach Serviceauftrag entfernen
        if( viewHolder.heightsSubscription != null ) {
            viewHolder.heightsSubscription.unsubscribe();
        }

        // Cleared at once so that old heights do not show while the new ones load.
        viewHolder.heightsTextView.setText( "" );

        if( skirtingProduct == null ) {
            return;
        }

        //update der ui nach Serviceauftrag vorbereiten
        viewHolder.heightsSubscription = SkirtingProductManager.getInstance().getSkirtingProductHeightForProductUidThreaded( skirtingProduct.getUid() )
            .observeOn( AndroidSchedulers.mainThread() )
            .subscribe( new Subscriber<List<SkirtingProductHeight>>() {
                @Override
                public void onCompleted(){
                }

                @Override
                public void onError( Throwable e ) {
                }

                @Override
                public void onNext( List<SkirtingProductHeight> heights ) {
                    // A null or empty result leaves the text blank.
                    if( heights == null || heights.size() == 0 ) {
                        return;
                    }
                    StringBuilder textBuilder = new StringBuilder();
                    String heightUnit         = context.getResources().getString( R.string.product_height_unit );
                    // At most three heights are shown. For example, values 60, 80, 100 and 120
                    // with unit string U give "60 U, 80 U, 100 U".
                    for( int i = 0; i < 3 && i < heights.size(); i++ ) {
                        if( i > 0 ) {
                            textBuilder.append( ", " );
                        }
                        textBuilder.append( heights.get( i ).getValue() );
                        textBuilder.append( " " );
                        textBuilder.append( heightUnit );
                    }
                    viewHolder.heightsTextView.setText( textBuilder.toString() );
                }
            } );
    }

    private void unsubscribeForProperties() {
        if( propertiesSubscription != null && !propertiesSubscription.isUnsubscribed() ) {
            propertiesSubscription.unsubscribe();
            propertiesSubscription = null;
        }
    }

    /**
     * Map from product uid to its filtered properties, with overloads taking either the product or
     * its uid.
     */
    class DataCache {
        private HashMap<Integer,List<SkirtingProductProperty>> data = new HashMap<>();

        public DataCache() {
            super();
        }

        public void cache(SkirtingProduct skirtingProduct, List<SkirtingProductProperty> skirtingProductProperties ) {
            cache( skirtingProduct.getUid(), skirtingProductProperties );
        }

        public void cache( int skirtingProductUid, List<SkirtingProductProperty> skirtingProductProperties ) {
            data.put( skirtingProductUid, skirtingProductProperties );
        }

        public boolean hasCachedData( SkirtingProduct skirtingProduct ) {
            return hasCachedData( skirtingProduct.getUid() );
        }

        public boolean hasCachedData( int skirtingProductUid ) {
            // Uses containsKey, so a cached empty list still counts as cached data.
            return data.containsKey( skirtingProductUid );
        }

        public List<SkirtingProductProperty> cachedData( int skirtingProductUid ) {
            return data.get( skirtingProductUid );
        }
    }

}
