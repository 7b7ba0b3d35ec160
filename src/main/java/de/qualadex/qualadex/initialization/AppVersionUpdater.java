/*
 * On start-up, compares the running app version with the one stored under lastStartedAppVersion.
 * Only on a change onto 1.3.0 from a recorded earlier version does it act: it deletes each
 * supported locale's database directory and the documents directory, then resets lastDataUpdateAt
 * to the epoch. The current version is stored afterwards, so the cleanup runs on the first start
 * after such an update and not on later starts.
 */
package de.qualadex.qualadex.initialization;

import android.content.Context;
import android.content.pm.PackageManager;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.util.FileHelper;
import de.qualadex.qualadex.util.FilePathHelper;
import de.qualadex.qualadex.util.LocaleHelper;

import java.io.File;
import java.util.Date;

public class AppVersionUpdater {

    public static void deleteAssetsIfNeeded(Context context) {

        String currentAppVersion = null;
        try {
            currentAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The default text doubles as a marker. A missing key yields exactly this string, which
        // the condition below excludes, so a start with no recorded version skips the deletion.
        String lastStartedAppVersion = UserDataManager.getInstance(context).getString("lastStartedAppVersion", "never started or below 1.3.0");


        if (currentAppVersion.equals("1.3.0") && !lastStartedAppVersion.equals(currentAppVersion) && !lastStartedAppVersion.equals("never started or below 1.3.0")) {

            for (String locale : LocaleHelper.getInstance().getSupportedLocales()) {
                File dbFile = FilePathHelper.getDatabaseDirectory(context, locale);
                if (dbFile.exists()) {
                    TDLog.i("Trying to delete database directory for language " + locale + ". Success: " + FileHelper.remove(dbFile));
                } else {
                    TDLog.i("No need to delete database directory for language " + locale + ".");
                }
            }

            File assetsDirectory = FilePathHelper.getDocumentsDirectory(context);
            if (assetsDirectory.exists()) {
                TDLog.i("Trying to delete documents directory. Success: " + FileHelper.remove(assetsDirectory));
            } else {
                TDLog.i("No need to delete documents directory.");
            }

            // Resetting to the epoch makes any later-dated config count as newer.
            // InitialConfigInitializer.initializeConfig then stores the bundled date, since
            // Date(0) is before it.
            UserDataManager.getInstance(context).saveDate("lastDataUpdateAt", new Date(0));
        } else {
            TDLog.i("No deletion of database or documents neccessary, current app version: " + currentAppVersion + ", last started app version: " + lastStartedAppVersion);
        }


        updateLastUsedVersion(context, currentAppVersion);
    }


    private static void updateLastUsedVersion(Context context, String version) {
        UserDataManager.getInstance(context).saveString("lastStartedAppVersion", version);
    }

}
