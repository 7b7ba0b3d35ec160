/*
 * Static logging facade with error, info and warning levels that forwards to TDSLoggingHelper only
 * when the build config's logging flag is set. Otherwise messages are dropped before any stack
 * inspection.
 */
package de.qualadex.qualadex.logging;

import android.util.Log;

import de.dallevan.qualadex.BuildConfig;

public class TDLog {

    private static final boolean loggingEnabled = BuildConfig.LOGGING_ENABLED;

    public static void e(String message) {
        if (loggingEnabled) {
            TDSLoggingHelper.getInstance().logWithLevel(Log.ERROR, message);
        }
    }

    public static void i(String message) {
        if (loggingEnabled) {
            TDSLoggingHelper.getInstance().logWithLevel(Log.INFO, message);
        }
    }

    public static void w(String message) {
        if (loggingEnabled) {
            TDSLoggingHelper.getInstance().logWithLevel(Log.WARN, message);
        }
    }
}
