/*
 * Shows skirting decors as rows with a display name and a thumbnail, caching each row's views in a
 * ViewHolder stored as the row's tag. setDecors copies the given entries into the adapter's own
 * list, so later changes to the caller's list do not show. The single context from the constructor
 * serves inflation, the StorageHelper lookup and Glide.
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

/**
 * Adapter for Decor-List
 */
public class DecorListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;

    private List<SkirtingDecor> decors = new ArrayList<>();

    public DecorListAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Clears first and then copies, so each call replaces the content; setDecors(null) leaves zero
     * rows.
     */
    public void setDecors(List<SkirtingDecor> decors) {
        this.decors.clear();
        if (decors != null) {
            this.decors.addAll(decors);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return decors.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing; a negative position still
        // throws from the list.
        if (position >= getCount()) {
            return null;
        }
        return decors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row gets its views looked up once and stored in the tag; a recycled row reads them
        // back, which requires every row passed in to come from this adapter.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_skirting_decor, parent, false);
            holder = new ViewHolder();
            holder.decorNameTextView = convertView.findViewById(R.id.decorNameTextView);
            holder.decorImageView = convertView.findViewById(R.id.decorImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SkirtingDecor skirtingDecor = decors.get(position);

        // A null entry returns the row untouched, so a recycled row keeps the name and image it
        // showed before.
        if (skirtingDecor == null) {
            return convertView;
        }

        holder.decorNameTextView.setText(skirtingDecor.getDisplayName());
        String imageUrl = skirtingDecor.getQuadratThumbnailImageUrl();

        // StorageHelper turns the decor and its thumbnail URL into a Uri, which Glide loads into
        // the cached image view with a cross-fade.
        Uri imageUri = StorageHelper.getFilePathForDownloadsModel(context, skirtingDecor, imageUrl);
        Glide.with(context)
                .load(imageUri)
                .crossFade()
                .into(holder.decorImageView);

        return convertView;
    }

    private class ViewHolder {
        private TextView decorNameTextView;
        private ImageView decorImageView;
    }
}
