/*
 * Lists skirting decors, each row showing a square thumbnail and the display name. setInflater
 * must be called before the first getView, because the inflater both inflates rows and supplies
 * the context for StorageHelper and Glide. setDecors swaps in the caller's list and refreshes;
 * until it is called, the adapter shows no rows.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.util.storage.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class DecorAdapter extends BaseAdapter{

    private List<SkirtingDecor> decors;

    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return getDecors().size();
    }

    @Override
    public Object getItem(int position) {
        return getDecors().get(position);
    }


    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused; otherwise a new one is inflated against the parent without
        // attaching it.
        if(convertView == null) {
            convertView = getInflater().inflate(R.layout.item_decore, viewGroup, false);
        }
        SkirtingDecor skirtingDecor = (SkirtingDecor) getItem(i);

        Context context = getInflater().getContext();
        // StorageHelper turns the decor and its thumbnail URL into a Uri, which Glide loads into
        // the row with a cross-fade.
        Uri imageUri = StorageHelper.getFilePathForDownloadsModel(context, skirtingDecor, skirtingDecor.getQuadratThumbnailImageUrl());
        ImageView decoreImageView = convertView.findViewById(R.id.ivDecore);

        Glide.with(context)
                .load(imageUri)
                .crossFade()
                .into(decoreImageView);

        TextView decoreNameTextView = convertView.findViewById(R.id.tvName);
        String decorName = skirtingDecor.getDisplayName();
        decoreNameTextView.setText(decorName);

        return convertView;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    private LayoutInflater getInflater(){
        return inflater;
    }

    /**
     * Keeps the caller's list object itself, so later edits to it show after the next notify;
     * passing null falls back to a new empty list on next access.
     */
    public void setDecors(List<SkirtingDecor> decors){
        this.decors = decors;
        notifyDataSetChanged();
    }

    /**
     * Created lazily, so counting and lookups work before any decors are set.
     */
    private List<SkirtingDecor> getDecors(){
        if(decors == null){
            decors = new ArrayList<>();
        }
        return decors;
    }

}
