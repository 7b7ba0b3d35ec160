/*
 * Shows one sticky-header list row per product/producer-collection relation, with each row's
 * header naming the producer collection and its producer as looked up in the meta view model. For
 * each row, the product name is set, and then decor data for that product is applied. The decor
 * data comes from a small in-memory cache, or is loaded on a background stream and applied on the
 * main thread. Pending loads are kept by row position in a subscription manager, so a load started
 * for a position replaces the earlier one. When a row is recycled, loads near the visible range
 * are pruned. Rows stay unfilled until both the relation list and the meta view model are set.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.manager.SkirtingDecorManager;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducer;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducerCollection;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.helper.SkirtingDecorRelationData;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductFloorCoveringProducerCollectionRelation;
import de.qualadex.qualadex.viewmodels.FloorCoveringProductsMetaViewModel;
import de.qualadex.qualadex.views.SkirtingItemProductView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FloorCoveringProductsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Asked for the position a row view currently shows and for the visible range, both when a
     * load result arrives and when pending loads are pruned.
     */
    private StickyListHeadersListView                                              listView                      = null;
    private LayoutInflater                                                         layoutInflater                = null;
    private FloorCoveringProductsMetaViewModel                                     metaViewModel                 = null;
    /**
     * Owned by the adapter: the setter copies entries into it rather than keeping the caller's
     * list.
     */
    private List<FloorCoveringProductFloorCoveringProducerCollectionRelation>      productProducerCollections    = new ArrayList<>();
    private SubscriptionManager                                                    subscriptionManager           = null;
    private DataCache                                                              dataCache                     = null;

    public FloorCoveringProductsAdapter( Context context, StickyListHeadersListView listView ) {
        super();
        this.layoutInflater   = LayoutInflater.from( context );
        this.listView         = listView;
        this.subscriptionManager = new SubscriptionManager();
        // Holds decor data for up to 50 product uids; one entry is dropped before adding when it
        // is full.
        this.dataCache = new DataCache( 50 );
    }

    /**
     * A null argument keeps the previous model but still refreshes the list.
     */
    public void setMetaViewModel( FloorCoveringProductsMetaViewModel metaViewModel ) {
        if( metaViewModel != null  ) {
            this.metaViewModel = metaViewModel;
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing first means a null argument leaves the adapter empty.
     */
    public void setProductProducerCollections( List<FloorCoveringProductFloorCoveringProducerCollectionRelation> productProducerCollections ) {
        this.productProducerCollections.clear();
        if( productProducerCollections != null ) {
            this.productProducerCollections.addAll( productProducerCollections );
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so changes made through it are not followed by a refresh.
     */
    public List<FloorCoveringProductFloorCoveringProducerCollectionRelation> getProductProducerCollections() {
        return productProducerCollections;
    }



    //------------------------------------------------------------------------------------------------------------------------------------------
    // BaseAdapter
    //------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return productProducerCollections != null ? productProducerCollections.size() : 0;
    }

    @Override
    public Object getItem( int position ) {
        // An empty list yields null instead of throwing; with entries, an out-of-range position
        // still throws from List.get.
        return getCount() > 0 ? productProducerCollections.get( position ) : null;
    }

    @Override
    public long getItemId( int position ) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * The inflated layout must be a SkirtingItemProductView, because it is cast below. An early
     * return before the product lookup hands back a recycled view still showing whatever it last
     * displayed; a product missing from the meta model leaves the row cleared.
     */
    @Override
    public View getView( final int position, View convertView, ViewGroup parentView ) {
        TagData                        tagData = null;
        // Records whether convertView was reused, which decides at the end whether pending loads
        // are pruned.
        boolean                        viewIsRecycled = false;

        // création de la ligne si nécessaire
        if(convertView == null) {
            convertView = layoutInflater.inflate( R.layout.item_floor_covering_product, parentView, false );
            tagData = new TagData();
            convertView.setTag( tagData );
        } else {
            tagData = (TagData) convertView.getTag();
            viewIsRecycled = true;
        }
        final SkirtingItemProductView  view = (SkirtingItemProductView) convertView;

        // récupération du sol souhaité
        if( productProducerCollections == null ) {
            return convertView;
        }
        FloorCoveringProductFloorCoveringProducerCollectionRelation productProducerCollection = productProducerCollections.get( position );
        // The list may hold null entries; such a row is returned without being filled.
        if( productProducerCollection == null ) {
            return convertView;
        }
        if( metaViewModel == null ) {
            return convertView;
        }
        // The product comes from the meta model's product map, keyed by the relation's product
        // uid.
        FloorCoveringProduct floorCoveringProduct = metaViewModel.getProducts().get( productProducerCollection.getFloorCoveringProductUid() );
        if( floorCoveringProduct == null ) {
            view.getProductNameTextView().setText( null );
            view.getSkirtingProductPreviewView().setImageDrawable( null );
            view.getBadgeContainerView().setVisibility( View.GONE );
            view.getSkirtingProductNameView().setText( null );
            return convertView;
        }

        // mise à jour des infos pour la vue
        tagData.productUid = productProducerCollection.getFloorCoveringProductUid();
        // The product name is set before decor loading starts, so it shows even while the decor is
        // still pending.
        view.getProductNameTextView().setText( floorCoveringProduct.getName() );

        // charge tout ce qu'il faut voir dans la vue
        decorateItemView( view, productProducerCollection.getFloorCoveringProductUid(), position );

        // mise à jour des abonnements aux données
        if( viewIsRecycled == true ) {
            // Pruning runs only for reused rows, because a reuse means other positions have
            // scrolled into view.
            subscriptionManager.updatePendingSubscriptions();
        }
        return convertView;
    }

    /**
     * Attached as the tag of each row view; productUid records the product the row last showed.
     */
    private class TagData {

        String  productUid;
        int     position    = 0;

    }



    //------------------------------------------------------------------------------------------------------------------------------------------
    // StickyListHeadersAdapter
    //------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public View getHeaderView( int position, View convertView, ViewGroup parentView ) {
        // A new header view is inflated on every call and convertView is ignored, so labels that
        // fail a lookup below stay empty.
        final View      view = layoutInflater.inflate( R.layout.header_list_floor_covering_product, parentView, false );
        TextView        producerTextView = view.findViewById( R.id.producerTextView );
        TextView        producerCollectionTextView = view.findViewById( R.id.producerCollectionTextView );

        //récupération de la relation dans le tableau des produits de collection producteurs.
        FloorCoveringProductFloorCoveringProducerCollectionRelation productProducerCollection = productProducerCollections.get( position );
        if( productProducerCollection == null || metaViewModel == null ) {
            return view;
        }

        // récupération de la collection du producteur de la collection produit/producteur à partir de la clé [collection] la plus proche
        int                   productProducerCollectionUid = productProducerCollection.getFloorCoveringProducerCollectionUid();
        // Two lookups: the collection by the relation's collection uid, then the producer by the
        // collection's producer uid.
        FloorCoveringProducerCollection floorCoveringProducerCollection = metaViewModel.getProducerCollections().get( productProducerCollectionUid );

        // récupération du producteur de la collection du producteur de la collection produit/producteur à partir de la clé [clé du producteur] la plus proche
        if( floorCoveringProducerCollection == null ) {
            return view;
        }
        producerCollectionTextView.setText( floorCoveringProducerCollection.getName() );
        int                   producerUid = floorCoveringProducerCollection.getProducerUid();
        FloorCoveringProducer floorCoveringProducer = metaViewModel.getProducers().get( producerUid );

        // définie le texte du TextView avec le nom du producteur
        if( floorCoveringProducer == null ) {
            return view;
        }
        producerTextView.setText( floorCoveringProducer.getName() );
        return view;
    }

    /**
     * Rows with the same collection uid in a row share one header; for example, uids 7, 7, 9 give
     * two headers, the first covering two rows.
     */
    @Override
    public long getHeaderId( int position ) {
        // valeurs de collection relation pour les états de sol produit
        return getCount() > 0 ? productProducerCollections.get( position ).getFloorCoveringProducerCollectionUid() : 0;
    }



    //------------------------------------------------------------------------------------------------------------------------------------------
    // LOAD DATA VIEWS
    //------------------------------------------------------------------------------------------------------------------------------------------

    private void decorateItemView( SkirtingItemProductView view, String productUid, int position ) {
        // The decor parts are cleared before loading, so a recycled row does not keep the previous
        // product's decor while the new data arrives.
        view.getSkirtingProductPreviewView().setImageDrawable( null );
        view.getBadgeContainerView().setVisibility( View.GONE );
        view.getSkirtingProductNameView().setText( null );
        loadAndShowDecorData( view, productUid, position );
    }

    private void loadAndShowDecorData( final SkirtingItemProductView itemView, final String productUid, final int  position ) {
        // Looks up the decor data in the cache by product uid.
        SkirtingDecorRelationData skirtingDecorRelationData = dataCache.get( productUid );

        // A cache hit decorates at once and skips the visibility check, because the view still
        // belongs to this position. A load still pending for this position is for an earlier
        // product there, so it is cancelled first.
        if( skirtingDecorRelationData != null ) {
            subscriptionManager.cancelSubscriptionAtViewIndex( position );
            decorateView( skirtingDecorRelationData, itemView, position, false );
        } else {
            // On a miss, the data is loaded through the manager's threaded stream and delivered on
            // the main thread. The subscription is stored under the row position, so a later load
            // for the same position cancels this one. Errors and completion are ignored, so a
            // failed load leaves the decor area cleared.
            Subscription subscription =
                SkirtingDecorManager
                    .getInstance()
                    .relationDataForProductUidThreaded( productUid, layoutInflater.getContext() )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe( new Subscriber<SkirtingDecorRelationData>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError( Throwable e ) {
                        }

                        @Override
                        public void onNext( SkirtingDecorRelationData skirtingDecorRelationData ) {
                            // Cached before decorating, so the next getView for this product takes
                            // the cache path even if this row no longer shows it.
                            FloorCoveringProductsAdapter.this.dataCache.add( productUid, skirtingDecorRelationData );
                            // Passes true because the row view may have been reused for another
                            // position by the time the result arrives.
                            decorateView( skirtingDecorRelationData, itemView, position, true );
                        }
                    } );
            subscriptionManager.add( position, subscription );
        }
    }

    /**
     * @param checkIfVisible only decorate the view if it still shows 'position' and is visible
     */
    private void decorateView( SkirtingDecorRelationData decorData, SkirtingItemProductView view, int position, boolean checkIfVisible ) {
        if ( checkIfVisible ) {
            // If the view now shows a different position, or lies outside the first–last visible
            // range, the result is dropped. For example, a result for position 12 that arrives
            // after the view was reused for position 20 fails the first test and is not applied.
            int listViewPosition = listView.getPositionForView( view );
            int firstViewPosition = listView.getFirstVisiblePosition();
            int lastViewPosition = listView.getLastVisiblePosition();
            if( listViewPosition != position || listViewPosition < firstViewPosition || listViewPosition > lastViewPosition  ) {
                return;
            }
        }

        // A single child shows its name and preview. Any other count shows the count as a badge.
        // For counts above 1, the skirting container is hidden: 3 gives container GONE and badge
        // "3". For 0, it is kept visible and the badge reads "0".
        if (decorData.childCount == 1) {
            decorateViewWithSingleSkirt(view, decorData);
        } else {
            showBadgeCount( view, decorData.childCount, decorData.childCount > 1 ? true : false );
        }
    }

    private void showBadgeCount( SkirtingItemProductView view, int number, boolean onlyBadge ) {
        view.getSkirtingProductContainerView().setVisibility( onlyBadge ? View.GONE : View.VISIBLE );
        view.getBadgeContainerView().setVisibility( View.VISIBLE );
        // String concatenation turns the count into its decimal text.
        view.getBadgeTextView().setText( "" + number );
    }

    private void decorateViewWithSingleSkirt( SkirtingItemProductView view, SkirtingDecorRelationData data ) {
        view.getSkirtingProductContainerView().setVisibility( View.VISIBLE );
        view.getBadgeContainerView().setVisibility( View.GONE );
        // The decor name is shown, and the preview is loaded by Glide from previewURI with a
        // cross-fade, using the inflater's context.
        view.getSkirtingProductNameView().setText( data.decorData.decor.getDisplayName() );
        Glide.with( layoutInflater.getContext() )
                .load( data.decorData.previewURI )
                .crossFade()
                .into( view.getSkirtingProductPreviewView() );
    }







    //------------------------------------------------------------------------------------------------------------------------------------------
    // HELPERS
    //------------------------------------------------------------------------------------------------------------------------------------------

    public boolean needingMetaViewModel() {
        // Stays false once a non-null model is set, because setMetaViewModel ignores null.
        return metaViewModel == null;
    }





    //------------------------------------------------------------------------------------------------------------------------------------------
    // MANAGER
    //------------------------------------------------------------------------------------------------------------------------------------------

    private class SubscriptionManager {

        /**
         * Maps a row position to the in-flight decor load for it, at most one per position.
         */
        private HashMap<Integer,Subscription> pendingSubscriptions    = new HashMap<>();
        /**
         * The first visible position at the last pruning run, used to tell which way the list
         * moved and to skip runs with no movement.
         */
        private int                           lastUpdatedFirstIndex   = 0;

        public SubscriptionManager() {
            super();
        }

        /**
          * adds the subscription instance to the pending subscriptions set.
          * also unsubscribes (and removes the old subscription) if there was one at index 'viewIndex'
          */
        public void add( int viewIndex, Subscription subscription ) {
            if( subscription == null ) {
                return;
            }
            // unsubscribe alten Abonnenten, unabhängig davon, ob er vorhanden ist oder nicht.
            // Führen Sie das Entfernen des alten Abo-Listeneintrags für diesen Index durch.
            cancelSubscriptionAtViewIndex( viewIndex );
            pendingSubscriptions.put( viewIndex, subscription );
        }

        /**
          * returns the subscription instance at position 'index'.
          */
        public Subscription get( int index ) {
            return pendingSubscriptions.get( index );
        }

        /**
          * returns the subscription instance at position 'index' and removes it from "pendingSubscriptions".
          */
        public Subscription take( int index ) {
            return pendingSubscriptions.remove( index );
        }

        /**
         * Removes the load stored at this position and unsubscribes it; returns true only if one
         * was stored.
         */
        public boolean cancelSubscriptionAtViewIndex( int index ) {
            Subscription subscription = take( index );
            if( subscription == null ) {
                return false;
            }
            subscription.unsubscribe();
            return true;
        }

        /**
         * Cancels pending loads next to the visible range on the side the list moved from, using
         * the visible span as the width of that band.
         */
        public void updatePendingSubscriptions() {
            int firstViewPosition = listView.getFirstVisiblePosition();
            int lastViewPosition  = listView.getLastVisiblePosition();
            int vpIncrement       = lastViewPosition - firstViewPosition;

            // A visible span of 0 or less leaves nothing to prune.
            if( vpIncrement <= 0 ) {
                return;
            }
            // An unchanged first position means the list has not moved since the last run.
            if( firstViewPosition == lastUpdatedFirstIndex ) {
                return;
            }

            // True when the first visible position increased, so the stale band lies above the
            // visible range.
            boolean scrollingTop = firstViewPosition > lastUpdatedFirstIndex;
            lastUpdatedFirstIndex = firstViewPosition;

            // Example with first 10, last 15, span 5. Coming from first 5, it cancels positions 9,
            // 8, 7, 6 and 5. Coming from first 20, bottomIndex runs 19, 18, 17, 16, 15; position
            // 15 is excluded as visible, so 16–19 are cancelled if they are below getCount.
            for( int i = 1; i <= vpIncrement; i++ ) {
                if( scrollingTop == true ) {
                    int topIndex = ( firstViewPosition - i );
                    if( topIndex >= 0 ) {
                        cancelSubscriptionAtViewIndex( topIndex );
                    }
                } else {
                    int bottomIndex = ( lastViewPosition + vpIncrement - i );
                    if( bottomIndex < getCount() ) {
                        if( bottomIndex > lastViewPosition ) {
                            cancelSubscriptionAtViewIndex( bottomIndex );
                        }
                    }
                }
            }
        }
    }


    /**
     * Bounded map from product uid to decor data. On eviction, the first key in HashMap iteration
     * order is removed, which is not insertion order.
     */
    private class DataCache {

        private HashMap<String,SkirtingDecorRelationData> cache = null;
        private int size = 10;

        public DataCache() {
            super();
            init();
        }

        public DataCache( int size ) {
            super();
            this.size = size;
            init();
        }

        public void add( String productUid, SkirtingDecorRelationData skirtingDecorRelationData ) {
            // limit data cache size...
            if( cache.size() == size ) {
                removeFirst();
            }
            cache.put( productUid, skirtingDecorRelationData );
        }

        public void removeFirst() {
            Iterator iterator = cache.keySet().iterator();
            if( iterator.hasNext() == false ) {
                return;
            }
            Object key = iterator.next();
            cache.remove( key );
        }

        public SkirtingDecorRelationData get( String productUid ) {
            return cache.get( productUid );
        }

        public void clear() {
            cache.clear();
        }

        private void init() {
            // The size only sets the initial capacity; the bound itself is kept by add.
            this.cache = new HashMap<>( size );
        }
    }

}
