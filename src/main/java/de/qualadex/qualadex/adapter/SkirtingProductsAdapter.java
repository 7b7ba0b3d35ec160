/*
 * Feeds a sticky-header list of skirting products in two sections: stampable products first under
 * one headline, then all other products under another. Positions run across both lists, so getItem
 * and getHeaderId translate a position by the size of the stampable list. Each row shows the
 * product name at once, then fills up to five decor thumbnails, a count of further decors and up
 * to three heights from asynchronous manager calls whose results are delivered on the main thread.
 * A row's ViewHolder keeps the subscriptions for these calls, so reusing the row cancels the
 * requests made for its previous product.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.manager.SkirtingDecorManager;
import de.qualadex.qualadex.manager.SkirtingProductManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductHeight;
import de.qualadex.qualadex.util.storage.StorageHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for the List of SkirtingProducts
 */
public class SkirtingProductsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Shown first, in the section with header id 0.
     */
    private List<SkirtingProduct> stampableSkirtingProducts;
    /**
     * Shown after all stampable products, in the section with header id 1.
     */
    private List<SkirtingProduct> skirtingProducts;
    private LayoutInflater layoutInflater;
    private Resources resources;

    /**
     * Kept for Glide loads and for reading the height unit inside subscription callbacks.
     */
    private Context context;

    public SkirtingProductsAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.resources= context.getResources();
        this.context = context;
    }

    // BaseAdapter methods
    @Override
    public int getCount() {
        // Both sections together make up the list: 2 stampable and 3 other products give 5 rows.
        return getSkirtingProducts().size() + getStampableSkirtingProducts().size();
    }

    @Override
    public Object getItem(int position) {
        if(position < getStampableSkirtingProducts().size()) {
            return getStampableSkirtingProducts().get(position);
        }
        else {
            // Shifts the position past the stampable section: with 2 stampable products, position
            // 3 becomes index 1 of the other products.
            position -= getStampableSkirtingProducts().size();
            return getSkirtingProducts().get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null) {
            vh = new ViewHolder();
            // A new row is inflated, its views are looked up once and stored in a ViewHolder set
            // as the view's tag, which the else branch reads back on reuse.
            convertView = layoutInflater.inflate(R.layout.item_skirting_product, parent, false);

            vh.productNameTextView = convertView.findViewById(R.id.tvProductName);
            vh.heightsTextView = convertView.findViewById(R.id.tvProductHeights);
            // The five preview slots are added in order, so index i in imageViews is the slot for
            // the i-th decor.
            vh.imageViews.add((ImageView) convertView.findViewById(R.id.ivPreview0));
            vh.imageViews.add((ImageView) convertView.findViewById(R.id.ivPreview1));
            vh.imageViews.add((ImageView) convertView.findViewById(R.id.ivPreview2));
            vh.imageViews.add((ImageView) convertView.findViewById(R.id.ivPreview3));
            vh.imageViews.add((ImageView) convertView.findViewById(R.id.ivPreview4));
            vh.countTextView = convertView.findViewById(R.id.tvCount);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
            // Reset all imageViews
            for (ImageView imageView : vh.imageViews) {
                imageView.setImageDrawable(null);
            }
        }

        SkirtingProduct prod = (SkirtingProduct) getItem(position);
        // The name is set synchronously; the three init calls below start background requests and
        // return at once.
        vh.productNameTextView.setText(prod.getName());
        initImageView(vh, prod);
        initCountTextView(vh, prod);
        initHeightsTextView(vh, prod);
        return convertView;
    }

    // StickyListHeader methods
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.header_list_skirting_product, parent, false);
        }

        TextView tvHeadline = convertView.findViewById(R.id.tvHeadline);

        // Header id 0 marks the stampable section; any other id marks the remaining products.
        if(getHeaderId(position) == 0) {
            tvHeadline.setText(getResources().getString(R.string.headline_stampable_products));
        }
        else {
            tvHeadline.setText(getResources().getString(R.string.headline_more_products));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions below the stampable list size belong to the first section, so only two header
        // ids ever occur and the list draws one header per section.
        if(position < getStampableSkirtingProducts().size()) {
            return 0;
        }
        else {
            return 1;
        }
    }

    public Resources getResources() {
        return resources;
    }

    public void addStampableSkirtingProducts(List<SkirtingProduct> skirtingProducts) {
        // Appends rather than replaces, so repeated calls grow the section until clear empties it.
        getStampableSkirtingProducts().addAll(skirtingProducts);
        notifyDataSetChanged();
    }

    public void addSkirtingProducts(List<SkirtingProduct> skirtingProducts) {
        getSkirtingProducts().addAll(skirtingProducts);
        notifyDataSetChanged();
    }

    private List<SkirtingProduct> getSkirtingProducts() {
        if(skirtingProducts == null) {
            skirtingProducts = new ArrayList<>();
        }
        return skirtingProducts;
    }

    private List<SkirtingProduct> getStampableSkirtingProducts() {
        if(stampableSkirtingProducts == null) {
            stampableSkirtingProducts = new ArrayList<>();
        }
        return stampableSkirtingProducts;
    }

    /**
     * Loads the first 5 Decors for the SkirtingProduct and sets all available ImageViews accordingly
     * @param vh - the Viewholder which holds the ImageViews
     * @param skirtingProduct - the Product for which the Decors are loaded
     */
    private void initImageView(final ViewHolder vh, SkirtingProduct skirtingProduct) {
        // Cancels the decor request made for the row's previous product, so a late result can't
        // draw that product's thumbnails into this reused row.
        if(vh.imageSubscription != null) {
            vh.imageSubscription.unsubscribe();
            vh.imageSubscription = null;
        }
        // Up to five decors are requested, one for each preview slot.
        Integer max = new Integer(5);
        Observable<List<SkirtingDecor>> decorObservable = SkirtingDecorManager.getInstance()
                .getDecorsForSkirtingProductThreaded(skirtingProduct, max, false);

        // observeOn delivers onNext on the main thread, where the ImageViews can be changed.
        vh.imageSubscription = decorObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SkirtingDecor>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SkirtingDecor> skirtingDecors) {
                        // Fills at most five slots and stops early when fewer decors came back;
                        // the slots after that stay cleared.
                        for (int i = 0; i < skirtingDecors.size() && i < 5; i++) {
                            ImageView iv = vh.imageViews.get(i);
                            SkirtingDecor decor = skirtingDecors.get(i);
                            // The image source is the Uri that StorageHelper derives for this
                            // decor and its rectangle thumbnail URL.
                            Uri path = StorageHelper.getFilePathForDownloadsModel(context, decor, decor.getRectangleThumbnailImageUrl());
                            Glide.with(context)
                                    .load(path)
                                    .crossFade()
                                    .into(iv);
                        }
                    }
                });
    }

    /**
     * Loads the Count of all available Decors for the SkirtingProduct and sets the number of Decors
     * beyond the first 5 in the TextView that is stored in the ViewHolder
     *
     * @param vh - Contains the TextView
     * @param skirtingProduct - the skirtingProduct to use the Decor count of
     */
    private void initCountTextView(final ViewHolder vh, SkirtingProduct skirtingProduct) {
        // Cancels the count request left over from the row's previous product, and clears its
        // count while the new one loads.
        if(vh.decorCountSubscription != null) {
            vh.decorCountSubscription.unsubscribe();
        }
        vh.countTextView.setText("");
        Observable<Integer> decorCountObservable = SkirtingDecorManager.getInstance().getDecorCountForProductThreaded(skirtingProduct);
        vh.decorCountSubscription = decorCountObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Only decors beyond the five previews are counted: 8 decors show "+ 3",
                        // while 5 or fewer show nothing.
                        String output = integer > 5 ? "+ " + (integer - 5) : "";
                        vh.countTextView.setText(output);
                    }
                });
    }

    /**
     * Gets the Heights for the given SkirtingProduct and sets a string containing the first 3 heights.
     *
     * @param vh - the Holder that contains the TextView in which the heights are set
     * @param skirtingProduct - the SkirtingProduct to use the heights of
     */
    private void initHeightsTextView(final ViewHolder vh, SkirtingProduct skirtingProduct) {
        // Cancels the pending heights request of the row's previous product; this happens before
        // the null check, so an early return can't leave that request running.
        if(vh.heightsSubscription != null) {
            vh.heightsSubscription.unsubscribe();
        }

        // Cleared first, so a null product or an empty result leaves the field blank instead of
        // showing the previous product's heights.
        vh.heightsTextView.setText("");

        if(skirtingProduct == null) {
            return;
        }

        Observable<List<SkirtingProductHeight>> heightsObservable = SkirtingProductManager
                .getInstance().getSkirtingProductHeightForProductUidThreaded(skirtingProduct.getUid());
        vh.heightsSubscription = heightsObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SkirtingProductHeight>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SkirtingProductHeight> skirtingProductHeights) {
                        // A null or empty list leaves the text as cleared before the request.
                        if(skirtingProductHeights == null || skirtingProductHeights.size() == 0) {
                            return;
                        }
                        StringBuilder builder = new StringBuilder();
                        String heightUnit = context.getResources().getString(R.string.product_height_unit);
                        // At most three heights, joined by ", " with the unit after each: values
                        // 60, 80, 100 and 120 with unit U give "60 U, 80 U, 100 U".
                        for(int i = 0; i < 3 && i < skirtingProductHeights.size(); i++) {
                            if(i > 0) {
                                builder.append(", ");
                            }
                            builder.append(skirtingProductHeights.get(i).getValue());
                            builder.append(" ");
                            builder.append(heightUnit);
                        }
                        vh.heightsTextView.setText(builder.toString());
                    }
                });
    }

    /**
     * Empties both sections; the list objects are kept, so later add calls append to them.
     */
    public void clear() {
        getSkirtingProducts().clear();
        getStampableSkirtingProducts().clear();
    }

    /**
     * Holds a row's views and its three in-flight subscriptions, so each init method can cancel
     * the request made for the product the row showed before.
     */
    private class ViewHolder {
        public List<ImageView> imageViews = new ArrayList<>();
        public TextView productNameTextView;
        public TextView countTextView;
        public TextView heightsTextView;
        public Subscription heightsSubscription;
        public Subscription imageSubscription;
        public Subscription decorCountSubscription;
    }
}
