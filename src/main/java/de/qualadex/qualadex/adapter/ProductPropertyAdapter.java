/*
 * Supplies a grid with one icon per skirting product property: getView inflates or reuses an item
 * view, looks up the property's PropertyConfig through the shared SkirtingProductPropertyUtil
 * instance and shows that config's unselected image. Nothing here creates the inflater or the
 * Resources, so both have to be set from outside before the first getView. The property list
 * starts empty, and setProperties replaces it and refreshes the grid.
 */
package de.qualadex.qualadex.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.util.SkirtingProductPropertyUtil;
import de.qualadex.qualadex.views.PropertyConfig;

import java.util.ArrayList;
import java.util.List;

public class ProductPropertyAdapter extends BaseAdapter {
    private List<SkirtingProductProperty> properties;
    private SkirtingProductPropertyUtil util;
    private LayoutInflater inflater;
    private Resources resources;

    @Override
    public int getCount() {
        // A list that was never set counts as empty, because getProperties creates an empty one on
        // first use.
        return getProperties().size();
    }

    @Override
    public Object getItem(int position) {
        return getProperties().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is offered; a recycled view is reused, and its
            // icon is overwritten or cleared below.
            convertView = getInflater().inflate(R.layout.gridview_item_skirting_product_property, parent, false);
        }
        SkirtingProductProperty property = (SkirtingProductProperty) getItem(position);
        SkirtingProductPropertyUtil util = getUtil();

        ImageView ivProperty = convertView.findViewById(R.id.ivProperty);

        // With no config for the property, the view is returned without an icon, so a recycled
        // view doesn't keep the icon it last showed.
        PropertyConfig config = util.getPropertyConfig(property);
        if(config == null) {
            ivProperty.setImageDrawable(null);
            return convertView;
        }

        // Always the unselected variant of the property's image.
        int propertyDrawableId = config.getUnselectedImageResourceId();
        ivProperty.setImageDrawable(getResources().getDrawable(propertyDrawableId));

        return convertView;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    private LayoutInflater getInflater() {
        return inflater;
    }

    private SkirtingProductPropertyUtil getUtil() {
        if(util == null) {
            // Fetched from the singleton on first use and cached in the field for later rows.
            util = SkirtingProductPropertyUtil.getInstance();
        }
        return util;
    }

    private List<SkirtingProductProperty> getProperties() {
        if(properties == null) {
            properties = new ArrayList<>();
        }
        return properties;
    }

    public void setProperties(List<SkirtingProductProperty> properties) {
        // Replaces the list reference and tells the grid to redraw from it.
        this.properties = properties;
        notifyDataSetChanged();
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }
}
