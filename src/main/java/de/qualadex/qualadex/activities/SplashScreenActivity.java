/*
 * Shows the splash image for at least one second after each resume, then opens RootActivity unless
 * a server sync is still running, in which case the later sync-stop event moves on. Two volatile
 * flags link the timer and the event callbacks: displayDelayOver marks that the minimum display
 * time has passed, and showNextScreenIsCalled, checked inside the synchronized showNextScreen,
 * lets the next screen start at most once. In the init-data flavor the activity never navigates;
 * it shows asset download progress from AssetsDownloadManager and an end message once the initial
 * database and assets are created.
 */
package de.qualadex.qualadex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.events.InternetConnectionDialogEvent;
import de.qualadex.qualadex.events.OnDatabaseUpdatedEvent;
import de.qualadex.qualadex.events.OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent;
import de.qualadex.qualadex.events.OnSyncingEvent;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.downloading.AssetsDownloadManager;
import de.qualadex.qualadex.manager.downloading.IAssetsDownloadListener;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.util.Flavor;
import de.qualadex.qualadex.util.LocaleHelper;

public class SplashScreenActivity extends BaseDoellkenActivity {

    // duration in milliseconds
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private ProgressBar progressbar;
    private TextView syncMessageTextView;
    /**
     * Set to false on each resume and to true when the delayed runnable fires; sync events that
     * arrive earlier are ignored.
     */
    private volatile boolean displayDelayOver = false;
    /**
     * Once true it stays true for this instance, so further calls from the timer or the sync-stop
     * event do nothing.
     */
    private volatile boolean showNextScreenIsCalled = false;
    /**
     * Created anew on each resume on the main thread, so the delayed runnable runs on the main
     * looper.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        syncMessageTextView = findViewById(R.id.syncMessageTextView);
        progressbar = findViewById(R.id.progressbar);

        ImageView imageView = findViewById(R.id.splashScreenImageView);
        // Glide loads the drawable asynchronously and cross-fades it into the image view.
        Glide.with(this).load(R.drawable.ic_splash_screen).crossFade().into(imageView);

        TDLog.i("onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();

        TDLog.i("onResume");

        displayDelayOver = false;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is set before the sync check. Stop events arriving earlier are ignored
                // because this check covers them; later ones pass to the next screen themselves.
                displayDelayOver = true;

                SyncManager syncManager = SyncManager.getInstance(getApplicationContext());
                // While a sync is running, navigation is left to the SYNCINC_STOP event.
                if (!syncManager.isSyncingWithServer()) {
                    showNextScreen();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next resume posts the delay again.
        handler.removeCallbacksAndMessages(null);
    }

    private synchronized void showNextScreen() {
        if (showNextScreenIsCalled) {
            return;
        }

        // Checked before the flag is set, so in the init-data flavor the method stays a no-op on
        // every call.
        if (Flavor.isInitDataFlavor()) {
            // splash screen for InitData App is only used for asset initialization
            return;
        }

        showNextScreenIsCalled = true;

        Intent intent = new Intent(SplashScreenActivity.this, RootActivity.class);

        startActivity(intent);
        // finish() takes the splash off the back stack, so going back from RootActivity does not
        // return to it.
        finish();
    }

    @Override
    public void onEvent(OnSyncingEvent event) {
        super.onEvent(event);

        if (Flavor.isInitDataFlavor()) {

            // UI changes are posted to the views because the event may be delivered off the main
            // thread.
            progressbar.post(new Runnable() {
                @Override
                public void run() {
                    progressbar.setVisibility(View.VISIBLE);
                }
            });
            syncMessageTextView.post(new Runnable() {
                @Override
                public void run() {
                    syncMessageTextView.setText(getResources().getText(R.string.splashscreen_downloading_assets_message));
                }
            });

            IAssetsDownloadListener assetsDownloadListener = new IAssetsDownloadListener() {
                @Override
                public void onAssetsDownloadProgress(int remainingCount, final int totalDownloadCount) {
                    progressbar.post(new Runnable() {
                        @Override
                        public void run() {
                            progressbar.setVisibility(View.VISIBLE);
                        }
                    });

                    // Progress is shown as finished over total; with 10 total and 3 remaining the
                    // label ends with (7/10).
                    final int finishedCount = totalDownloadCount - remainingCount;
                    syncMessageTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            syncMessageTextView.setText(getResources().getText(R.string.splashscreen_downloading_assets_message) + " (" + finishedCount + "/" + totalDownloadCount + ")");
                        }
                    });
                }

                @Override
                public void onAllAssetsDownloaded() {
                    // Completion and cancellation both clear the listener, so these callbacks are
                    // no longer registered with the manager.
                    AssetsDownloadManager.getInstance(SplashScreenActivity.this, getLocale()).setListener(null);
                }

                @Override
                public void onAllAssetsCanceled() {
                    AssetsDownloadManager.getInstance(SplashScreenActivity.this, getLocale()).setListener(null);
                }
            };

            AssetsDownloadManager.getInstance(this, getLocale()).setListener(assetsDownloadListener);
            // Returning here means that in this flavor sync events never reach showNextScreen.
            return;
        }

        if (!displayDelayOver) {
            return;
        }

        // Only the stop event navigates; other sync states are ignored.
        if (OnSyncingEvent.SYNCINC_STOP.equals(event)) {
            showNextScreen();
        }
    }

    public void onEvent(OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent event) {

        // Outside the init-data flavor this event has no effect here.
        if (Flavor.isInitDataFlavor()) {
            progressbar.post(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE hides the bar but keeps its layout space while the text switches
                    // to the end message.
                    progressbar.setVisibility(View.INVISIBLE);
                }
            });
            syncMessageTextView.post(new Runnable() {
                @Override
                public void run() {
                    syncMessageTextView.setText(getResources().getText(R.string.splashscreen_sync_process_end_message));
                }
            });


        }
    }

    @Override
    public void onEvent(OnDatabaseUpdatedEvent event) {
        // ignore
    }

    @Override
    public void onEvent(InternetConnectionDialogEvent event) {
        // Connection dialog events reach the base handler only in the init-data flavor; the normal
        // splash ignores them.
        if (!Flavor.isInitDataFlavor()) {
            // ignore
            return;
        }

        super.onEvent(event);
    }

    public String getLocale() {
        // This locale string is passed with the activity to AssetsDownloadManager.getInstance when
        // the listener is set and when it is cleared.
        return LocaleHelper.getInstance().getLocaleForApi();
    }

}
