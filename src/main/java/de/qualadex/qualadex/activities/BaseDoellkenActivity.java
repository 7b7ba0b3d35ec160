/*
 * Base activity shared by the app's screens: it listens on DoellkenEventbus while started, drops
 * extra launch requests while one is in progress, and turns bus events into dialogs. The
 * startActivityForResult override sets StartSingleActivityHandler's flag and onResume clears it,
 * so further launches are skipped until the activity returns to the foreground. Connection events
 * are removed from the bus once handled, and each kind of connection dialog keeps one instance
 * that is reused or dismissed. A locale change while running shows a dialog whose only button
 * closes the task's activities and exits the process.
 */
package de.qualadex.qualadex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.dialogs.DialogHelper;
import de.qualadex.qualadex.dialogs.InformationDialog;
import de.qualadex.qualadex.dialogs.NoInternetConnectionDialog;
import de.qualadex.qualadex.events.InternetConnectionDialogEvent;
import de.qualadex.qualadex.events.OnAllAssetsDownloadedEvent;
import de.qualadex.qualadex.events.OnDatabaseUpdatedEvent;
import de.qualadex.qualadex.events.OnReceivedTextNotificationEvent;
import de.qualadex.qualadex.events.OnSyncingEvent;
import de.qualadex.qualadex.events.WebPageNoInternetConnectionDialogEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.util.LocaleHelper;
import de.qualadex.qualadex.util.activitystarter.StartSingleActivityHandler;

public class BaseDoellkenActivity extends AppCompatActivity {

    private StartSingleActivityHandler singleActivityHandler;
    private long lastClickTime = 0;

    /**
     * Each field holds the last dialog shown for its event type. A repeated show request is
     * skipped while that dialog is still added, and a hide request dismisses it.
     */
    private NoInternetConnectionDialog noInternetConnectionDialog;
    private InformationDialog webPageNoInternetConnectionDialog;

    public BaseDoellkenActivity() {
        singleActivityHandler = new StartSingleActivityHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to the unregister in onStop, so handlers run only while
        // the activity is started.
        DoellkenEventbus.getInstance().registerSticky(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoellkenEventbus.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        // Coming back to the foreground clears the in-progress flag, which allows launches again.
        singleActivityHandler.setActivityAlreadyStarting(false);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        // This override only checks the flag and does not set it; setting happens in
        // startActivityForResult.
        if (!singleActivityHandler.isActivityAlreadyStarting()) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!singleActivityHandler.isActivityAlreadyStarting()) {
            // The flag is set before the launch, so a second call made before this activity pauses
            // and resumes is skipped.
            singleActivityHandler.setActivityAlreadyStarting(true);
            try {
                super.startActivityForResult(intent, requestCode);
            } catch (RuntimeException e) {
                // Nothing starts, so no pause and resume will clear the flag.
                singleActivityHandler.setActivityAlreadyStarting(false);
                throw e;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //Check if the new locale is the same as the locale was when the current instance of the app was created.
        if (LocaleHelper.getInstance().didLocaleChange()) {
            TDLog.i("Locale did change, shutting down app");
            showShutdownDialog();
        }
    }

    /**
     * The dialog is not cancelable, so its single button, which shuts the app down, is the only
     * way to close it.
     */
    protected void showShutdownDialog() {
        String title = getString(R.string.locale_shutdown_title);
        String descriptionText = getString(R.string.locale_shutdown_message);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(title)
                .setMessage(descriptionText)
                .setNeutralButton(R.string.locale_shutdown_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        shutDownApp();
                    }
                })
                .setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void shutDownApp() {
        TDLog.i("shutting down App");
        // finishAffinity finishes this activity and the ones below it in the task with the same
        // affinity, then System.exit(0) ends the process.
        ActivityCompat.finishAffinity(this);
        System.exit(0);
    }

    /**
     * This assumes an action bar is present. The elevation is applied only when the dimension is
     * positive, so a value of 0 keeps the default.
     */
    protected void initActionbar(String actionbarTitle) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(actionbarTitle);
        float elevation = getResources().getDimension(R.dimen.actionbar_elevation);
        if (elevation > 0) {
            actionBar.setElevation(elevation);
        }
    }

    public void setActionBarTitle(String title) {
        // Unlike initActionbar, this checks for a missing action bar and only logs a warning.
        if (getSupportActionBar() == null) {
            TDLog.w("There's no action bar to set a title");
            return;
        }
        getSupportActionBar().setTitle(title);
    }

    /**
     * This handler and the next two only log the event.
     */
    public void onEvent(final OnSyncingEvent event) {
        TDLog.i("OnSyncingEvent: " + event);
    }

    public void onEvent(final OnDatabaseUpdatedEvent event) {
        TDLog.i("OnDatabaseUpdatedEvent");
    }

    public void onEvent(final OnAllAssetsDownloadedEvent event) {
        TDLog.i("OnAllAssetsDownloadedEvent");
    }

    public void onEvent(final OnReceivedTextNotificationEvent event) {
        // The information dialog is posted with runOnUiThread so it is shown on the UI thread,
        // whichever thread delivers the event.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showInformationDialog(BaseDoellkenActivity.this, event.getTitle(), event.getMessage());
            }
        });
    }

    /**
     * Posts a WebPageNoInternetConnectionDialogEvent with showDialog true, so the dialog appears
     * through the matching onEvent below in an activity that receives it.
     */
    protected void showNoInternetConnectionDialog() {
        String title = getResources().getString(R.string.connection_lost);
        String message = getResources().getString(R.string.no_connection_register_message);
        WebPageNoInternetConnectionDialogEvent internetConnectionDialogEvent = new WebPageNoInternetConnectionDialogEvent(true, title, message);
        DoellkenEventbus.getInstance().postSticky(internetConnectionDialogEvent);
    }

    public void onEvent(InternetConnectionDialogEvent event) {
        // The sticky copy is removed first so the same event is not delivered again when an
        // activity registers later.
        DoellkenEventbus.getInstance().removeStickyEvent(InternetConnectionDialogEvent.class);

        // A show request opens a new dialog only if none exists or the previous one is no longer
        // added. The field is not cleared after dismiss, which is why isAdded is checked.
        if (event.showDialog() && (noInternetConnectionDialog == null || !noInternetConnectionDialog.isAdded())) {
            noInternetConnectionDialog = DialogHelper.showNoInternetConnectionDialog(BaseDoellkenActivity.this);
        }

        if (!event.showDialog() && noInternetConnectionDialog != null) {
            noInternetConnectionDialog.dismiss();
        }
    }

    public void onEvent(WebPageNoInternetConnectionDialogEvent event) {
        // Handled the same way as InternetConnectionDialogEvent above, but it shows an information
        // dialog with the event's own title and message.
        DoellkenEventbus.getInstance().removeStickyEvent(WebPageNoInternetConnectionDialogEvent.class);

        if (event.showDialog() && (webPageNoInternetConnectionDialog == null || !webPageNoInternetConnectionDialog.isAdded())) {
            webPageNoInternetConnectionDialog = DialogHelper.showInformationDialog(BaseDoellkenActivity.this, event.getTitle(), event.getMessage());
        }

        if (!event.showDialog() && webPageNoInternetConnectionDialog != null) {
            webPageNoInternetConnectionDialog.dismiss();
        }
    }
}
