/*
 * Resolves the Uri for a downloadable file. A copy in the app's documents subdirectory wins.
 * Otherwise the same relative path is looked up in the bundled assets, and null comes back when
 * neither place holds it.
 */
package de.qualadex.qualadex.util.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.URLUtil;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;
import de.qualadex.qualadex.util.FilePathHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StorageHelper {
    public static Uri getFilePathForDownloadsModel(Context context, IHasDownloadsModel downloadsModel, String url) {
        // The name is derived from the URL alone, so both the local file and the asset must be
        // stored under that guessed name.
        String filename = URLUtil.guessFileName(url, null, null);
        String absoluteDocumentsFilePath = FilePathHelper.getAbsoluteDocumentsFilePath(context, downloadsModel.getRelativeSubdirectory(), filename);

        File fileOnDevice = new File(absoluteDocumentsFilePath);
        if (fileOnDevice.exists())
            return Uri.fromFile(fileOnDevice);

        //Check in assets
        AssetManager assets = context.getResources().getAssets();
        String assetsFilePath = FilePathHelper.SUBDIRECTORY_DOCUMENTS + "/" + downloadsModel.getRelativeSubdirectory() + "/" + filename;
        InputStream fileInAssets = null;
        try {
            // Opening the asset only tests that it exists; the stream is never read and is closed
            // in finally.
            fileInAssets = assets.open(assetsFilePath);
        }
        catch (Exception e){
            e.printStackTrace();
            TDLog.i("Couldn't find " + assetsFilePath + " in assets dir.");
            // Any failure to open, not just a missing asset, ends the lookup with null.
            return null;
        }
        finally {
            if (fileInAssets != null)
                try {
                    fileInAssets.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // Builds a Uri that points into the packaged assets rather than to a file on disk.
        return Uri.parse("file:///android_asset/" + assetsFilePath);
    }
}
