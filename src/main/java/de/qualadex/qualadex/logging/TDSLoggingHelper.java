/*
 * Lazily created shared helper that writes to Android's log. Its tag names the calling file,
 * method and line, and it splits long messages into several log lines.
 */
package de.qualadex.qualadex.logging;

import android.util.Log;

public class TDSLoggingHelper {

    public static TDSLoggingHelper sharedHelper = null;
    private static final int MAX_LOG_LENGTH = 4000;

    public static TDSLoggingHelper getInstance() {
        if (sharedHelper == null) {
            sharedHelper = new TDSLoggingHelper();
        }

        return sharedHelper;
    }

    public void logWithLevel(int level, String message) {

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement element = elements[3];

        // Skip the TDLog frame so the tag names the actual caller
        if (element.getClassName().equals(TDLog.class.getName())) {
            element = elements[4];
        }

        String tag = "TDSLogging " + element.getFileName() + " [" + element.getMethodName() + ":" + element.getLineNumber() + "]";

        // Long messages are split recursively into 4000-character chunks, e.g. 9500 characters log
        // as 4000, 4000 and 1500. Each chunk gets a freshly computed tag.
        if (message.length() > MAX_LOG_LENGTH) {
            Log.println(level, tag, message.substring(0, MAX_LOG_LENGTH));
            logWithLevel(level, message.substring(MAX_LOG_LENGTH));
        } else {
            Log.println(level, tag, message);
        }
    }

}
