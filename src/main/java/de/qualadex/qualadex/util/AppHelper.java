/*
 * Builds a display version string from the installed package's versionName and versionCode, and
 * adds a development marker and a revision string from resources when the server type is
 * development.
 */
package de.qualadex.qualadex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.network.util.UrlBuilder;

public class AppHelper {

    public static final String TAG = AppHelper.class.getSimpleName();

    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TDLog.e("getAppVersion" + e.getMessage());
        }
        String result = packageInfo.versionName;
        int versionCode = packageInfo.versionCode;

        String vc = context.getString(R.string.version_control_revision);

        // For example, versionName "2.1" with versionCode 34 gives "2.1-34".
        result += "-" + versionCode;
        // Only development builds get the suffix, e.g. "2.1-34-Development (rev)", where the part
        // in brackets is the version_control_revision string resource.
        if(UrlBuilder.ServerType.DEVELOPMENT == UrlBuilder.SERVER_TYPE) {
            result += "-Development";
            result += " (" + vc + ")";
        }

        return result;
    }

}
