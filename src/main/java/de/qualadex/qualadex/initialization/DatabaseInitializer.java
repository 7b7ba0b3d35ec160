/*
 * Makes sure a SQLite database file exists for a locale, copying the bundled asset into the
 * locale's database directory when no openable file is found there. copyDatabaseFromAssetsIfNeeded
 * is the entry point: it probes with doesDatabaseExist and copies on a miss. On any failure it
 * removes the target file so the next start retries the copy. The file name database.db is
 * repeated in the probe, the copy and the cleanup, and must stay the same in all of them.
 */
package de.qualadex.qualadex.initialization;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.qualadex.qualadex.DoellkenApplication;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.util.FilePathHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseInitializer {

    public static void copyDatabaseFromAssetsIfNeeded(Context context, String locale) {

        try {
            if (!doesDatabaseExist(context, locale)) {

                TDLog.i("Try to copy db from assets...");

                copyDatabaseFromAssets(context, locale);

            } else {
                TDLog.i("No need for copying db from assets - a db already exists.");
            }
        } catch (Exception e) {
            TDLog.e("Error while trying to copy db from assets to file dir.");
            e.printStackTrace();
            // A partly copied file would pass as an existing database on the next start.
            new File(getDatabaseDirectory(context, locale), "database.db").delete();
        }
    }

    private static boolean doesDatabaseExist(Context context, String locale) throws Exception {
        SQLiteDatabase checkDB = null;

        try {
            String dbPath = new File(getDatabaseDirectory(context, locale), "database.db").getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }

        // checkDB keeps its reference after close(), so a non-null value here means the open
        // succeeded. Any open failure was caught above and leaves it null, giving false.
        return checkDB != null;
    }

    private static File getDatabaseDirectory(Context context, String locale) {
        return FilePathHelper.getDatabaseDirectory(context, locale);
    }

    /**
     * Copies the database from the local assets-folder into the
     * localized database directory, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private static void copyDatabaseFromAssets(Context context, String locale) throws Exception {

        String dbInAssetPath = FilePathHelper.getRelativeDatabaseFilePath(locale, "database.db");

        InputStream dbInStream = DoellkenApplication.getInstance().getAssets().open(dbInAssetPath);

        File localizedDbDirectory = getDatabaseDirectory(context, locale);

        // mkdirs also creates missing parent directories, so the copy works when no locale folder
        // exists yet.
        if (!localizedDbDirectory.exists()) {
            localizedDbDirectory.mkdirs();
        }

        String dbOutPath = new File(localizedDbDirectory, "database.db").getAbsolutePath();

        OutputStream dbOutStream = new FileOutputStream(dbOutPath);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Only the bytes actually read are
        // written, so a final partial buffer (say 300 of 1024) adds no stray bytes.
        while ((length = dbInStream.read(buffer)) > 0) {
            dbOutStream.write(buffer, 0, length);
        }

        // Close the streams
        dbOutStream.flush();
        dbOutStream.close();
        dbInStream.close();

        TDLog.i("Copied database " + locale + " from assets.");
    }

}
