/*
 * Base fragment that is subscribed to the shared event bus while started. It lets only one
 * activity launch through at a time: the first startActivity or startActivityForResult sets the
 * handler flag, and further calls are dropped until onResume clears it. Subclasses override the
 * empty onEvent handlers.
 */
package de.qualadex.qualadex.fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.qualadex.qualadex.events.OnAllAssetsDownloadedEvent;
import de.qualadex.qualadex.events.OnDatabaseUpdatedEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.util.activitystarter.StartSingleActivityHandler;

public class BaseDoellkenFragment extends Fragment {

    private StartSingleActivityHandler singleActivityHandler;

    public BaseDoellkenFragment() {
        singleActivityHandler = new StartSingleActivityHandler();

    }

    @Override
    public void onStart() {
        super.onStart();

        DoellkenEventbus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, so events
        // arrive only between those points.
        DoellkenEventbus.getInstance().unregister(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        singleActivityHandler.setActivityAlreadyStarting(false);

        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        if (!singleActivityHandler.isActivityAlreadyStarting()) {
            singleActivityHandler.setActivityAlreadyStarting(true);

            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!singleActivityHandler.isActivityAlreadyStarting()) {
            singleActivityHandler.setActivityAlreadyStarting(true);

            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * These empty handlers give register in onStart at least one onEvent method to find;
     * subclasses override them.
     */
    public void onEvent(OnDatabaseUpdatedEvent event) {}
    public void onEvent(OnAllAssetsDownloadedEvent event) {}
}
