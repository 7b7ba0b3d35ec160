/*
 * Lets the user pick one floor covering producer, or the "all producers" entry, from a radio list
 * and returns the choice to the caller. The caller may pass a list of producer uids to offer and
 * the uid to preselect; without a uid list, all producers are loaded in sorted order. Producers
 * are fetched off the main thread and delivered on it to one lazily built subscriber, which
 * rebuilds the radio buttons. Each button's view id is its producer uid, so the group's checked id
 * is the selected uid, and the finish menu item sends it back in the result intent.
 */
package de.qualadex.qualadex.activities.decor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.BaseDoellkenActivity;
import de.qualadex.qualadex.manager.FloorCoveringProductManager;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducer;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ChooseProducerActivity extends BaseDoellkenActivity {

    /**
     * Intent extra holding an ArrayList<Integer> of producer uids to offer; when it is missing or
     * empty, every producer is listed.
     */
    public static final String KEY_PRODUCERS = "KEY_PRODUCERS";
    /**
     * Extra used in both directions: the caller's preselected uid and the chosen uid in the
     * result; 0 stands for the "all producers" entry.
     */
    public static final String KEY_SELECTED_PRODUCER_UID = "KEY_SELECTED_PRODUCER_UID";

    /**
     * Passed to setResult as the result code itself, so callers compare against this value rather
     * than RESULT_OK.
     */
    public static final int RESULT_CODE_ON_PRODUCER_SELECTED = 101;

    private ScrollView scrollView;

    private RadioGroup producerRadioGroup;

    /**
     * Holds the checked radio button id, which equals the producer uid; -1 when nothing was
     * preselected and nothing has been checked.
     */
    private int selectedProducerUid;

    private Subscriber<List<FloorCoveringProducer>> producerSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_producer);

        init();

    }

    /**
     * Order matters: the radio group must exist before producers can arrive, and the preselected
     * uid is read before the buttons are built so the matching one can start checked.
     */
    private void init() {

        scrollView = findViewById(R.id.scrollView);

        initActionbar(getResources().getString(R.string.actionbar_title_choose_producer));

        initRadioGroup();

        loadArguments();

        requestProducers();
    }

    @Override
    protected void initActionbar(String title) {
        super.initActionbar(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRadioGroup() {

        producerRadioGroup = findViewById(R.id.producerRadioGroup);
        producerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids are producer uids, so the checked id is stored directly as the
                // selection.
                ChooseProducerActivity.this.selectedProducerUid = checkedId;
            }
        });

    }

    private void loadArguments() {
        Intent intent = getIntent();
        // Falls back to -1, which leaves the "all producers" entry (id 0) unchecked and matches
        // only a producer whose uid is -1.
        selectedProducerUid =
                intent.getIntExtra(ChooseProducerActivity.KEY_SELECTED_PRODUCER_UID, -1);
    }

    /**
     * Built once and reused, so both loading branches deliver to the same callback; synchronized
     * covers the lazy creation.
     */
    private synchronized Subscriber<List<FloorCoveringProducer>> getProducerSubscriber() {
        if (producerSubscriber == null) {
            producerSubscriber = new Subscriber<List<FloorCoveringProducer>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<FloorCoveringProducer> floorCoveringProducers) {
                    // Runs on the main thread because of observeOn, so the views can be changed
                    // here.
                    initProducersRadioButtons(floorCoveringProducers);
                }
            };
        }

        return producerSubscriber;
    }

    private void requestProducers() {
        Intent intent = getIntent();

        ArrayList<Integer> producerUids =
                intent.getIntegerArrayListExtra(ChooseProducerActivity.KEY_PRODUCERS);
        // A non-empty uid list restricts the choice to those producers; otherwise every producer
        // is loaded, sorted.
        if (producerUids != null && !producerUids.isEmpty()) {
            FloorCoveringProductManager.getInstance()
                    .getFloorCoveringProducerByUidsThreaded(producerUids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getProducerSubscriber());
        } else {
            FloorCoveringProductManager.getInstance()
                    .getAllFloorCoveringProducersSortedThreaded()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getProducerSubscriber());
        }

    }

    private void initProducersRadioButtons(List<FloorCoveringProducer> producers) {

        // Clearing first makes a repeated delivery replace the buttons instead of appending
        // duplicates.
        producerRadioGroup.removeAllViews();

        String allProducersString =
                getResources().getString(R.string.select_all_producers_label);
        // The "all producers" entry always comes first with id 0 and starts checked when the
        // preselected uid is 0.
        RadioButton selectAllRadioButton = createRadioButton(allProducersString, 0);
        if (selectedProducerUid == 0) {
            selectAllRadioButton.setChecked(true);
        }
        producerRadioGroup.addView(selectAllRadioButton);

        for (FloorCoveringProducer producer : producers) {
            RadioButton radioButton = createRadioButton(producer.getName(), producer.getUid());
            // Example: with selectedProducerUid 7, only the producer whose uid is 7 starts
            // checked.
            if (producer.getUid() == selectedProducerUid) {
                radioButton.setChecked(true);
            }
            producerRadioGroup.addView(radioButton);
        }
    }

    private RadioButton createRadioButton(String text, int uid) {

        RadioButton radioButton = new RadioButton(this);

        // The uid becomes the view id, which the checked-change listener reports back as the
        // selection.
        radioButton.setId(uid);

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           getResources().getDimensionPixelSize(
                                                   R.dimen.radio_button_height));
        radioButton.setLayoutParams(layoutParams);
        // String concatenation turns a null name into the text "null" instead of throwing.
        radioButton.setText("" + text);

        int paddingLeftInPx = getResources()
                .getDimensionPixelSize(R.dimen.radio_button_to_text_padding);

        radioButton.setPadding(paddingLeftInPx, 0, 0, 0);

        return radioButton;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_activty_choose_producer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuItemFinished:

                Intent returnIntent = new Intent();
                // Sends whatever is currently selected; if the user checked nothing, this is still
                // the incoming value or -1.
                returnIntent.putExtra(ChooseProducerActivity.KEY_SELECTED_PRODUCER_UID,
                                      selectedProducerUid);
                setResult(ChooseProducerActivity.RESULT_CODE_ON_PRODUCER_SELECTED, returnIntent);
                finish();

                return true;
            case android.R.id.home:
                // After going back, the switch breaks out and the method reports the item as not
                // handled.
                onBackPressed();
                break;
        }

        return false;
    }
}
