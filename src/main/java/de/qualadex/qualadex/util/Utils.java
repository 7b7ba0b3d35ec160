/*
 * Static helpers shared across the app: a guard against running on the main thread, null-tolerant
 * parsing of Uri and UUID strings, and isNullOrEmpty overloads for several types. It also has
 * closing that logs instead of throwing, stream reading and copying, copying one file to another
 * path, and reading the app's version code. The stream helpers close the streams they are handed
 * through closeQuietly.
 */
package de.qualadex.qualadex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import de.qualadex.qualadex.logging.TDLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class Utils {

    /**
     * Compares the main looper's thread with the calling thread and throws IllegalStateException
     * on a match, so blocking work can assert it runs in the background.
     */
    public static void checkNotMain() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("" +
                    "Method call should not happen from the main thread.");
        }
    }

    public static final String TAG = "Utils";

    public static Uri parseUri(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url);
    }

    /**
     * Only null or empty input gives null. A malformed non-empty string still makes
     * UUID.fromString throw IllegalArgumentException.
     */
    public static UUID parseUUID(final String uuidStr) {
        if (TextUtils.isEmpty(uuidStr)) {
            return null;
        }
        return UUID.fromString(uuidStr);
    }


    /**
     * Catches Exception, so runtime errors from close are logged through TDLog and swallowed as
     * well.
     */
    public static void closeQuietly (Closeable closeable) {
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (Exception e) {
            String error = "closeQuietly" + e.toString();
            TDLog.e(error);
        }
    }

    public static boolean isNullOrEmpty(final Uri uri) {
        return (uri == null || uri.equals(Uri.EMPTY));
    }

    public static <T> boolean isNullOrEmpty(final T[] collection) {
        return (collection == null || collection.length == 0);
    }

    public static <T> boolean isNullOrEmpty(final Collection<T> collection) {
        return (collection == null || collection.isEmpty());
    }

    /**
     * Catches whatever the more specific overloads do not. Only arrays can count as empty here: a
     * primitive array such as new int[0] is empty through reflection, and any other non-null
     * object never is.
     */
    public static <D> boolean isNullOrEmpty(final D collection) {
        return (collection == null || (collection.getClass().isArray() && Array.getLength(collection) == 0));
    }

    /**
     * Treats a Date at epoch time 0 as empty, the same as null.
     */
    public static boolean isNullOrEmpty(final Date date) {
        return (date == null || date.getTime() == 0);
    }

    public static boolean isNullOrEmpty(final CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNullOrEmpty(final Bundle bundle) {
        return (bundle == null || bundle.isEmpty());
    }

    public static void closeQuietly (HttpURLConnection connection) {
        if (null == connection) return;
        connection.disconnect();
    }

    /**
     * The reader takes no charset, so it decodes with the platform default charset in 2048-char
     * chunks. Closing the wrappers also closes the caller's stream.
     */
    public static String readStreamToString (final InputStream inputStream) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        InputStreamReader inputStreamReader = null;

        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            inputStreamReader = new InputStreamReader(bufferedInputStream);
            StringBuilder data = new StringBuilder();
            char[] buffer = new char[2048];
            int len;

            while ((len = inputStreamReader.read(buffer)) != -1) {
                data.append(buffer, 0, len);
            }
            return data.toString();
        } finally {
            Utils.closeQuietly(bufferedInputStream);
            Utils.closeQuietly(inputStreamReader);
        }
    }

    /**
     * The explicit flush lets a write failure escape as IOException. A flush done during close
     * would be swallowed by closeQuietly. Both caller streams are closed on return.
     */
    public static void copy (InputStream input, OutputStream output) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(input, 8192);
            bufferedOutputStream = new BufferedOutputStream(output, 8192);
            int length;
            byte[] buffer = new byte[8192];

            while ((length = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }
            bufferedOutputStream.flush();

        } finally {
            Utils.closeQuietly(bufferedOutputStream);
            Utils.closeQuietly(bufferedInputStream);
        }
    }
    // Returns true also when the target exists and overwriting is not requested
    public static boolean copyFiles (String filePathRead, String filePathWrite, boolean overwriteIfExists) {
        File f1, f2;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            f1 = new File(filePathRead);
            f2 = new File(filePathWrite);
            in = new BufferedInputStream(new FileInputStream(f1));
            if (overwriteIfExists || !f2.exists()) {
                f2.getParentFile().mkdirs();
                // The result of createNewFile is ignored, because FileOutputStream then truncates
                // any existing file before writing.
                f2.createNewFile();
                out = new FileOutputStream(f2);
                byte[] buf = new byte[1024];
                int i = 0;
                while ((i = in.read(buf)) != -1) {
                    out.write(buf, 0, i);
                }
                out.flush();
            }
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return true;
    }

    //app version check
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception so callers need no try block. The context's own package
            // name is expected to resolve.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * These version checks return true unconditionally, so any branch guarded by them always runs.
     */
    public static boolean hasFroyo() {
        return true;
    }

    public static boolean hasHoneycomb() {
        return true;
    }

    public static boolean hasGingerbread() {
        return true;
    }
}
