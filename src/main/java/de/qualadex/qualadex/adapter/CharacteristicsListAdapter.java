/*
 * Fills a list of characteristic rows, each showing an item name, an icon resource and a
 * description. Names and icons come from the caller's parallel arrays, and descriptions from six
 * fixed string resources picked by the same position. Every row is inflated afresh, and no
 * recycled view is reused.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.qualadex.qualadex.R;

public class CharacteristicsListAdapter extends BaseAdapter {
    private Context context;
    private final String[] itemNames;
    private final Integer[] imageIds;

    public CharacteristicsListAdapter(Context context, String[] itemNames, Integer[] imageIds) {
        this.context=context;
        this.itemNames=itemNames;
        this.imageIds=imageIds;
    }

    @Override
    public int getCount() {
        // A null name array counts as an empty list, so getView is never asked for a row.
        return itemNames != null ? itemNames.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemNames != null ? itemNames[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The passed-in view is ignored; a new row is inflated with no parent on each call.
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView=inflater.inflate(R.layout.item_characteristics, null,false);

        // Descriptions are picked by position, so itemNames must have at most six entries, ordered
        // like characteristics_1 to 6. A seventh row throws ArrayIndexOutOfBoundsException, and
        // imageIds must be at least as long as itemNames.
        String[] itemDescription = new String[]{
                context.getResources().getString(R.string.characteristics_1_description),
                context.getResources().getString(R.string.characteristics_2_description),
                context.getResources().getString(R.string.characteristics_3_description),
                context.getResources().getString(R.string.characteristics_4_description),
                context.getResources().getString(R.string.characteristics_5_description),
                context.getResources().getString(R.string.characteristics_6_description)
        };

        TextView tvItemName = rowView.findViewById(R.id.item);
        ImageView imageViewImg = rowView.findViewById(R.id.icon);
        TextView descriptionTextView = rowView.findViewById(R.id.textView1);

        // One position indexes all three arrays in step: position 2 shows itemNames[2],
        // imageIds[2] and characteristics_3_description. A null entry in imageIds throws
        // NullPointerException when unboxed for setImageResource.
        tvItemName.setText(itemNames[position]);
        imageViewImg.setImageResource(imageIds[position]);
        descriptionTextView.setText(itemDescription[position]);

        return rowView;

    }
}
