/*
 * Lists skirting product properties as rows, each with an icon and the property's name. The icon
 * is chosen by comparing the name with localized string resources, so the Resources and the
 * inflater set from outside must be in place before the first row is drawn. The list starts empty
 * until setSkirtingProductProperties stores one, and that setter only swaps the reference.
 */
package de.qualadex.qualadex.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;

import java.util.ArrayList;
import java.util.List;

public class SkirtingProductPropertiesAdapter extends BaseAdapter {
    private List<SkirtingProductProperty> skirtingProductProperties;
    private LayoutInflater inflater;
    private Resources resources;

    @Override
    public int getCount() {
        // A list that was never set counts as empty, because the getter creates one on first use.
        return getSkirtingProductProperties().size();
    }

    @Override
    public Object getItem(int position) {
        return getSkirtingProductProperties().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Only a missing view is inflated; a recycled one has both its icon and its text
            // overwritten below, so nothing from its previous row stays.
            convertView = getInflater().inflate(R.layout.item_skirting_product_property, parent, false);
        }

        SkirtingProductProperty skirtingProductProperty = getSkirtingProductProperties().get(position);

        ImageView ivProperty = convertView.findViewById(R.id.ivProperty);
        TextView tvPropertyName = convertView.findViewById(R.id.tvPropertyName);

        // The icon is looked up from the property's name, not from any id on the property.
        ivProperty.setImageResource(imageIdForName(skirtingProductProperty));
        tvPropertyName.setText(skirtingProductProperty.getName());

        return convertView;
    }

    public void setSkirtingProductProperties(List<SkirtingProductProperty> skirtingProductProperties) {
        this.skirtingProductProperties = skirtingProductProperties;
    }

    private List<SkirtingProductProperty> getSkirtingProductProperties() {
        if(skirtingProductProperties == null) {
            skirtingProductProperties = new ArrayList<>();
        }
        return skirtingProductProperties;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Maps a property name to its icon by checking eight localized names in order and returning
     * the first match: a name equal to the property_name_carpet string gives icon_carpet. Matching
     * is exact and case-sensitive through String.equals, and a name that matches none, null
     * included, gives -1. Each branch reads its string from Resources again, so resources must be
     * set before any row is drawn.
     */
    private int imageIdForName(SkirtingProductProperty skirtingProductProperty) {
        if(getResources().getString(R.string.property_name_laminate).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_laminate;
        }
        else if(getResources().getString(R.string.property_name_design).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_design;
        }
        else if(getResources().getString(R.string.property_name_carpet).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_carpet;
        }
        else if(getResources().getString(R.string.property_name_pit).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_pit;
        }
        else if(getResources().getString(R.string.property_name_linoleum).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_linoleum;
        }
        else if(getResources().getString(R.string.property_name_stairs).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_stairs;
        }
        else if(getResources().getString(R.string.property_name_wall).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_wall;
        }
        else if(getResources().getString(R.string.property_name_kitchen).equals(skirtingProductProperty.getName())) {
            return R.drawable.icon_kitchen;
        }
        return -1;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    private Resources getResources() {
        return resources;
    }
}
