/*
 * Shows a fixed list of six product characteristics, each a title from string resources next to an
 * icon, under the characteristics action-bar title.
 */
package de.qualadex.qualadex.activities.product;

import android.os.Bundle;
import android.widget.ListView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.BaseDoellkenActivity;
import de.qualadex.qualadex.adapter.CharacteristicsListAdapter;

public class CharacteristicsListActivity extends BaseDoellkenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_characteristics_list);
        // Uses the base activity's action-bar setup with the characteristics title.
        super.initActionbar(getString(R.string.action_bar_title_characteristics));

        String[] values = new String[]{
                getResources().getString(R.string.characteristics_1_title),
                getResources().getString(R.string.characteristics_2_title),
                getResources().getString(R.string.characteristics_3_title),
                getResources().getString(R.string.characteristics_4_title),
                getResources().getString(R.string.characteristics_5_title),
                getResources().getString(R.string.characteristics_6_title),
        };

        // Six icons for the six titles, listed in the same order as the titles; both arrays go to
        // the adapter together.
        Integer[] imageIds = new Integer[]{
                R.drawable.icon_stamp,
                R.drawable.icon_cutter,
                R.drawable.icon_glue,
                R.drawable.icon_tape,
                R.drawable.icon_clip,
                R.drawable.icon_bolt,
        };


        // The adapter receives this activity as context plus both arrays, and is attached to the
        // list view with id list.
        CharacteristicsListAdapter adapter = new CharacteristicsListAdapter(this, values, imageIds);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

}
