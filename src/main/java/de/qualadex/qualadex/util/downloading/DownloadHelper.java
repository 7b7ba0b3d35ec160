/*
 * Manages download files in the documents area. A download's temporary file is named by putting a
 * fixed prefix before the download's filename, and renameTemporaryFile strips that prefix to reach
 * the final name in the same folder. createDocumentsFolderIfNeeded makes the documents folder when
 * it is missing.
 */
package de.qualadex.qualadex.util.downloading;

import android.content.Context;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.internal.DownloadInformation;
import de.qualadex.qualadex.util.FilePathHelper;

import java.io.File;

public class DownloadHelper {
    /**
     * Put before the download's filename to form the temporary name, and removed again by
     * renameTemporaryFile.
     */
    public static final String TEMP_FILE_PREFIX = "tdstemp";

    public static File getTemporaryFileForDownloadInformation(Context context, DownloadInformation downloadInformation) {
        File tempFile = FilePathHelper.getAbsoluteDocumentsFile(context, downloadInformation.getRelativeSubdirectory(), TEMP_FILE_PREFIX + downloadInformation.getFilename());
        return tempFile;
    }

    public static void createDocumentsFolderIfNeeded(Context context) {
        File documentsFolder = FilePathHelper.getDocumentsDirectory(context);
        if (!documentsFolder.isDirectory()) {
            // mkdir creates only the last level, so the parent directory must already exist; its
            // boolean result is not checked.
            documentsFolder.mkdir();
        }
    }

    public static File renameTemporaryFile(File tempFile) {
        String tempFileName = tempFile.getName();
        if (!tempFileName.contains(TEMP_FILE_PREFIX)) {
            return tempFile;
        }

        // replaceAll removes every occurrence anywhere in the name, e.g. tdstempa.pdf becomes
        // a.pdf.
        String targetFileName = tempFileName.replaceAll(TEMP_FILE_PREFIX, "");
        TDLog.i("Renaming File " + tempFileName + " to " + targetFileName);

        File newFile = new File(tempFile.getParentFile(), targetFileName);
        tempFile.renameTo(newFile);
        return newFile;
    }
}
