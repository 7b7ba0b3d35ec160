/*
 * Prepares the app's local data when the process starts, then wires up app-wide services. First it
 * wipes stored data if the API locale differs from the one saved at the last start. Init-data
 * builds then always wipe again, while other builds delete outdated assets, copy the database from
 * assets and apply the initial config, in that order and with one locale value. After that it
 * creates the main controller, logs screen characteristics and registers for application events,
 * which keep a static foreground flag current. The static instance and context are set first so
 * the later steps and static callers can use them.
 */
package de.qualadex.qualadex;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.dallevan.qualadex.BuildConfig;
import de.qualadex.qualadex.controller.MainController;
import de.qualadex.qualadex.events.ApplicationEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.initialization.AppVersionUpdater;
import de.qualadex.qualadex.initialization.DatabaseInitializer;
import de.qualadex.qualadex.initialization.InitialConfigInitializer;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.util.FileHelper;
import de.qualadex.qualadex.util.FilePathHelper;
import de.qualadex.qualadex.util.Flavor;
import de.qualadex.qualadex.util.LocaleHelper;

/**
 * The application class
 */
public class DoellkenApplication extends Application {
    /**
     * Assigned at the start of onCreate, so it stays null for anything that runs before that.
     */
    private static DoellkenApplication INSTANCE;
    private MainController mainController;
    public final static boolean DEVELOPER_MODE = true;
    /**
     * Application context used for static access
     */
    private static Context context;
    /**
     * Static so it can be read without an instance; only onEvent changes it after startup.
     */
    private static boolean isAppActive = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        TDLog.i("onCreate");
        super.onCreate();
        // Both statics are set before any other step, because logDeviceCharacteristics reads the
        // static context.
        INSTANCE = this;
        DoellkenApplication.context = getApplicationContext();

        // Make sure data from other locales doesn't exist.
        makeCleanStateIfLocaleChanged();

        // The locale cleanup above has already run, so this branch can wipe data a second time on
        // an init-data build.
        if (Flavor.isInitDataFlavor()) {
            // Remove all data that was created before
            makeCleanState();
        } else {
            // Read once and passed to both the database copy and the config step, so both use the
            // same locale.
            String locale = LocaleHelper.getInstance().getLocaleForApi();

            // Delete outdated assets if needed
            AppVersionUpdater.deleteAssetsIfNeeded(this);

            // Database is initialized before InitialConfigInitializer is called
            DatabaseInitializer.copyDatabaseFromAssetsIfNeeded(this, locale);

            // Set ordinary initial configurations
            InitialConfigInitializer.initializeConfig(this, locale);
        }

        // Start checking for strictmode violations, in debug builds only
        if (BuildConfig.DEBUG) {
            startStrictMode();
        }

        // Create or get the main controller
        mainController = MainController.getInstance(this);

        logDeviceCharacteristics();

        // A new process counts as inactive until an ApplicationEvent reports otherwise.
        isAppActive = false;
        DoellkenEventbus.getInstance().register(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksListener());

        startServices();
        TDLog.i("onCreate end");
    }

    @Override
    public void onTerminate() {
        TDLog.i("onTerminate");
        super.onTerminate();
    }

    /**
     * Any event other than APPLICATION_BECOME_ACTIVE, including null, counts as going to the
     * background. Each such event triggers a send of all tracking data.
     */
    public void onEvent(final ApplicationEvent applicationEvent) {
        isAppActive = ApplicationEvent.APPLICATION_BECOME_ACTIVE.equals(applicationEvent);
        if (!isAppActive) {
            TDLog.i("App entered background");
            TrackingManager.getInstance(context).sendAllData();
        } else {
            TDLog.i("App entered foreground");
        }
    }

    public static boolean isAppActive() {
        return isAppActive;
    }

    /**
     * Get an instance. Warning: May be null!
     */
    public static DoellkenApplication getInstance() {
        return INSTANCE;
    }

    /**
     * The thread policy only logs disk and network access. The VM policy logs and then kills the
     * process on leaked SQLite or closable objects. It is called only when BuildConfig.DEBUG is
     * true.
     */
    private void startStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    private void logDeviceCharacteristics() {
        String screenSize = "";

        // Masking keeps only the size bits of screenLayout. An unmatched value adds nothing, so
        // the log reads "Screen layout size: " with an empty name.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize += "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize += "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize += "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize += "xlarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                screenSize += "undefined";
                break;
            default:
                break;
        }

        screenSize = "Screen layout size: " + screenSize;

        DisplayMetrics metrics = new DisplayMetrics();

        // Uses the static context, so this method must run after onCreate has assigned it.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        screenSize += ",  Screen density: ";

        // Only exact density constants are named. A device reporting, for example, 560 dpi gets
        // nothing after "Screen density: ".
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                screenSize += "xxxhdpi";
                break;
            case DisplayMetrics.DENSITY_400:
                screenSize += "400";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                screenSize += "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                screenSize += "hdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                screenSize += "ldp";
                break;
            case DisplayMetrics.DENSITY_TV:
                screenSize += "tvdpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                screenSize += "mdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                screenSize += "xhdpi";
                break;
            default:
                break;
        }

        TDLog.i(screenSize);
    }

    /**
     * Deletes all persistent app data if the api locale of the app changed
     * since the last start.
     */
    private void makeCleanStateIfLocaleChanged() {
        // On the first start nothing is stored, so lastLocale is null and the comparison below
        // fails. The first start therefore always cleans and saves the locale.
        String lastLocale = UserDataManager.getInstance(this).getString(
                "lastLocale", null);
        String currentLocale = LocaleHelper.getInstance().getLocaleForApi();

        if (!currentLocale.equals(lastLocale)) {
            TDLog.i("Api locale changed, cleaning app folder");
            makeCleanState();
            // The locale is saved only after cleanup, so a later start with the same locale skips
            // the wipe.
            UserDataManager.getInstance(this).saveString(
                    "lastLocale", currentLocale);
        }
    }

    /**
     * Remove all local data from system and reset "last updated" timestamps and the badge number.
     */
    private void makeCleanState() {
        // Any exception is logged and swallowed so startup continues. Removals that already ran
        // before the failure stay removed.
        try {
            UserDataManager.getInstance(this).remove("lastDataUpdateAt");
            UserDataManager.getInstance(this).remove("lastReadAt");
            UserDataManager.getInstance(this).remove("lastNewsUpdateAt");
            UserDataManager.getInstance(this).remove("badgeNumber");
            FileHelper.remove(FilePathHelper.getAppDataRootPath(this));

            TDLog.i("Finished creating a clean state");
        } catch (Exception e) {
            TDLog.e("Can't create a clean state");
            e.printStackTrace();
        }
    }

    /**
     * Get the main controller.
     */
    public MainController getMainController() {
        return mainController;
    }

    private void startServices(){
    }
}
