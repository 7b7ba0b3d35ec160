/*
 * Lists download categories by name, one text row each. Categories accumulate through
 * addToDownloadCategories, which appends and refreshes the list. clear empties the list without
 * notifying, so the view updates only after a later add or notify. Rows are inflated with the
 * inflater built from the constructor's context, which setLayoutInflater can replace.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.model.doellken.entities.DownloadCategory;

import java.util.ArrayList;
import java.util.List;

public class DownloadCategoriesAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Resources resources;
    private Context context;

    private List<DownloadCategory> downloadCategories;

    public DownloadCategoriesAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.context = context;
    }

    @Override
    public int getCount() {
        return getDownloadCategories().size();
    }

    @Override
    public Object getItem(int position) {
        return getDownloadCategories().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row, otherwise inflates one against the parent without attaching it.
        if (convertView == null)
            convertView = getLayoutInflater().inflate(R.layout.item_download_category, parent, false);

        DownloadCategory category = getDownloadCategories().get(position);

        TextView downloadCategoryNameTextView = convertView.findViewById(R.id.tvDownloadCategoryName);
        downloadCategoryNameTextView.setText(category.getName());

        return convertView;
    }

    /**
     * Created lazily, so counting works before any categories are added.
     */
    private List<DownloadCategory> getDownloadCategories() {
        if (downloadCategories == null) {
            downloadCategories = new ArrayList<>();
        }
        return downloadCategories;
    }


    /**
     * Appends, keeping duplicates and earlier entries; a null list throws NullPointerException
     * from addAll.
     */
    public void addToDownloadCategories(List<DownloadCategory> downloadCategories) {
        getDownloadCategories().addAll(downloadCategories);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the view refreshes only after a later add or an
     * explicit notify.
     */
    public void clear() {
        getDownloadCategories().clear();
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

}
