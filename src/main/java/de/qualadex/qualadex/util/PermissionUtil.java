/*
 * Classifies the state of a runtime permission and reports it through one of four listener
 * callbacks. A preference flag, stored per permission, records whether the permission has been
 * asked for yet, so that a missing rationale can be told apart between "never asked" and "asked
 * and refused".
 */
package de.qualadex.qualadex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import de.qualadex.qualadex.manager.user.UserDataManager;

public class PermissionUtil {

    private static final String PREFERENCES_FIRST_TIME_ASKING_FOR_PERMISSION_PREFIX = "PREFERENCES_FIRST_TIME_ASKING_FOR_PERMISSION_PREFIX___";

    /**
     * Below API level M, this always returns false, so every permission counts as granted there.
     */
    private static boolean shouldAskForPermission(Context context, String permission) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return !shouldAskForPermission(context, permission);
    }

    /**
     * Use this method before requesting. If the rationale should be shown, it reports denied.
     * Otherwise, the first call reports should-ask and clears the flag, and later calls report
     * disabled.
     */
    public static void checkPermission(Activity context, String permission, PermissionAskListener callback) {

        if (shouldAskForPermission(context, permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                callback.onPermissionDenied();
            } else {
                // The flag defaults to true, so a permission with no saved flag counts as
                // first-time.
                if(isAskingFirstTimeForPermission(context, permission, true)) {
                    setIsAskingFirstTimeForPermission(context, permission, false);
                    callback.onShouldAskForPermission();
                } else {
                    callback.onPermissionDisabled();
                }
            }
        } else {
            callback.onPermissionGranted();
        }

    }

    /**
     * Use this method after the request dialog returns. A refusal with no rationale means further
     * requests will not prompt, so it clears the flag and reports disabled.
     */
    public static void checkPermissionOnRequestPermissionsResult(Activity context, String permission, PermissionAskListener callback) {
        if (shouldAskForPermission(context, permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                callback.onPermissionDenied();
            } else {
                setIsAskingFirstTimeForPermission(context, permission, false);
                callback.onPermissionDisabled();
            }
        } else {
            callback.onPermissionGranted();
        }
    }

    /**
     * The preference key is the prefix followed by the permission string, which gives each
     * permission its own flag.
     */
    private static boolean isAskingFirstTimeForPermission(Context context, String permission, boolean defaultValue) {
        return UserDataManager.getInstance(context).getBoolean(PREFERENCES_FIRST_TIME_ASKING_FOR_PERMISSION_PREFIX + permission, defaultValue);
    }

    private static void setIsAskingFirstTimeForPermission(Context context, String permission, boolean value) {
        UserDataManager.getInstance(context).saveBoolean(PREFERENCES_FIRST_TIME_ASKING_FOR_PERMISSION_PREFIX + permission, value);
    }

    public interface PermissionAskListener {
        void onPermissionGranted();
        void onPermissionDenied();
        void onPermissionDisabled();
        void onShouldAskForPermission();
    }


}
