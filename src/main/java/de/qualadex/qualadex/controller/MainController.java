/*
 * Keeps one controller per process that holds the application context, a sync manager and a user
 * data manager fetched from their own getInstance calls, and one optional listener.
 */
package de.qualadex.qualadex.controller;

import android.content.Context;

import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.manager.user.UserDataManager;

@SuppressWarnings({"UnusedParameters"})
public class MainController {

    private SyncManager syncManager;

    private UserDataManager userDataManager;

    private Context context;
    private MainControllerListener listener;

    // Only the context passed on the first call is kept; later calls return the existing instance
    // and ignore their argument.
    public static MainController getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MainController(context);
        }
        return INSTANCE;
    }

    private static MainController INSTANCE = null;

    private MainController() {
    }

    private MainController(Context context) {
        this.context = context;
        // Both managers are fetched before setup runs, so setup can rely on them being assigned.
        syncManager = SyncManager.getInstance(context);
        userDataManager = UserDataManager.getInstance(this.context);
        setup();
    }

    public void setup() {
    }

    public MainControllerListener getListener() {
        return listener;
    }

    public void setListener(MainControllerListener listener) {
        this.listener = listener;
    }

    public SyncManager getSyncManager() {
        // Fetches the sync manager again with the stored context whenever the field is null.
        if (syncManager == null) {
            syncManager = SyncManager.getInstance(context);
        }
        return syncManager;
    }
}
