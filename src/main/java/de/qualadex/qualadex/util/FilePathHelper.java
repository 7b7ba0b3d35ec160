/*
 * Resolves, and mostly creates, the folders the app stores data in. Every absolute path starts
 * from a root that is chosen once and cached in a static field: the app-specific external files
 * directory when external storage is mounted, otherwise the internal files directory. Under that
 * root sit a shared "documents" folder with one subfolder per kind of download, and per-locale
 * folders that each hold a "database" folder. Most getters call mkdirs for missing folders and
 * only log a failure, so callers can get back a File that does not exist. The relative-path
 * builders just return strings and touch nothing on disk.
 */
package de.qualadex.qualadex.util;

import android.content.Context;
import android.os.Environment;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;

import java.io.File;

public class FilePathHelper {
    /**
     * These names are public and not final, so reassigning one changes every path built
     * afterwards.
     */
    public static String SUBDIRECTORY_DATABASE = "database";
    public static String SUBDIRECTORY_DOCUMENTS = "documents";

    public static String SUBDIRECTORY_DOCUMENTS_DOWNLOAD_ITEM = "download_item";
    public static String SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_COLOR = "floor_covering_color";
    public static String SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_INTENSITY = "floor_covering_intensity";
    public static String SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_STRUCTURE = "floor_covering_structure";
    public static String SUBDIRECTORY_DOCUMENTS_SKIRTING_DECOR = "skirting_decor";
    public static String SUBDIRECTORY_DOCUMENTS_SKIRTING_PRODUCT = "skirting_product";
    public static String SUBDIRECTORY_DOCUMENTS_SKIRTING_PRODUCT_PROPERTY = "skirting_product_property";

    /**
     * Set on the first call and reused for the rest of the process, so later calls ignore the
     * Context they pass.
     */
    private static File appDataRootPath = null;

    public static File getAppDataRootPath(Context context) {
        if(appDataRootPath == null) {
            boolean externalFileSystemAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            File rootPath = null;
            if (externalFileSystemAvailable) {
                // getExternalFilesDir can return null even when storage is mounted. That case
                // falls through to the internal files directory below.
                rootPath = context.getExternalFilesDir(null);
            }
            if (null == rootPath) {
                rootPath = context.getFilesDir();
            }
            // If mkdirs fails, the failure is only logged, and the root is cached and returned
            // anyway.
            if (!rootPath.exists()) {
                if (!rootPath.mkdirs()) {
                    TDLog.e("Could not create dirs");
                }
            }

            appDataRootPath = rootPath;
        }

        return appDataRootPath;

    }

    /**
     * For example, locale "de" and filename "x.db" give "de/database/x.db".
     */
    public static String getRelativeDatabaseFilePath(String locale, String filename) {
        String locallyRelativeFilePath = SUBDIRECTORY_DATABASE + "/" + filename;
        return locale + "/" + locallyRelativeFilePath;
    }

    /**
     * For example, locale "en" and filename "a.json" give "en/a.json", relative to the app data
     * root.
     */
    public static String getRelativeAppDataFilePath(String locale, String filename) {
        return locale + "/" + filename;
    }

    /**
     * Gives root/database with no locale level. Unlike the locale overload, it does not create the
     * folder.
     */
    public static File getDatabaseDirectory(Context context) {
        File rootPath = getAppDataRootPath(context);
        File resultFile = new File(rootPath + "/" + SUBDIRECTORY_DATABASE );
        return resultFile;
    }

    /**
     * Creates root/documents when it is missing. Every documents getter below goes through this
     * method.
     */
    public static File getDocumentsDirectory(Context context) {
        File rootPath = getAppDataRootPath(context);
        File resultFile = new File(rootPath + "/" + SUBDIRECTORY_DOCUMENTS);

        if (!resultFile.exists()) {
            if (!resultFile.mkdirs()) {
                TDLog.e("Could not create dirs");
            }
        }

        return resultFile;
    }

    /**
     * For example, locale "de" gives root/de, which is created if missing.
     */
    public static File getLocalizedAppDataRootDirectory(Context context, String locale) {
        File rootPath = getAppDataRootPath(context);

        File resultFile = new File(rootPath + "/" + locale);

        if (!resultFile.exists()) {
            if (!resultFile.mkdirs()) {
                TDLog.e("Could not create dirs");
            }
        }

        // A null locale is only logged. The path has already been built and created at this point,
        // and it is still returned.
        if(null == locale) {
            TDLog.i("locale is null");
        }

        return resultFile;
    }

    /**
     * Gives root/<locale>/database and creates both levels as needed, because it goes through the
     * localized root getter.
     */
    public static File getDatabaseDirectory(Context context, String locale) {
        File rootPath = getLocalizedAppDataRootDirectory(context, locale);
        File resultFile = new File(rootPath + "/" + SUBDIRECTORY_DATABASE);

        if (!resultFile.exists()) {
            if (!resultFile.mkdirs()) {
                TDLog.e("Could not create dirs");
            }
        }

        return resultFile;
    }

    /**
     * Shared by the install-path getters below. It creates documents/<subdirectory> when it is
     * missing.
     */
    private static File getDocumentsSubdirectory(Context context, String subdirectory) {
        File documentsDirectory = getDocumentsDirectory(context);
        File resultFileDir = new File(documentsDirectory + "/" + subdirectory);
        if(!resultFileDir.exists()) {
            if (!resultFileDir.mkdirs()) {
                TDLog.e("Could not create subdirectory " + subdirectory);
            }
        }

        return resultFileDir;
    }

    /**
     * Places the file directly in the documents folder, with no subfolder. Only the folder is
     * ensured, not the file.
     */
    public static File getDocumentsInstallPathWithFileName(Context context, String filename) {
        File documentsDirectory = getDocumentsDirectory(context);
        File resultFile = new File(documentsDirectory, filename);
        return resultFile;
    }

    /**
     * This getter and the ones after it differ only in the subdirectory constant. Each ensures the
     * parent folder exists and returns a File that may not exist yet.
     */
    public static File getDownloadItemInstallPathWithFileName(Context context, String filename) {
        File documentsSubdirectory = getDocumentsSubdirectory(context, SUBDIRECTORY_DOCUMENTS_DOWNLOAD_ITEM);
        File resultFile = new File(documentsSubdirectory, filename);
        return resultFile;
    }

    public static File getFloorCoveringColorInstallPathWithFileName(Context context, String filename) {
        File documentsSubdirectory = getDocumentsSubdirectory(context, SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_COLOR);
        File resultFile = new File(documentsSubdirectory, filename);
        return resultFile;
    }

    public static File getFloorCoveringIntensityInstallPathWithFileName(Context context, String filename) {
        File documentsSubdirectory = getDocumentsSubdirectory(context, SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_INTENSITY);
        File resultFile = new File(documentsSubdirectory, filename);
        return resultFile;
    }

    public static File getFloorCoveringStructureInstallPathWithFileName(Context context, String filename) {
        File documentsSubdirectory = getDocumentsSubdirectory(context, SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_STRUCTURE);
        File resultFile = new File(documentsSubdirectory, filename);
        return resultFile;
    }

    public static File getSkirtingDecorInstallPathWithFileName(Context context, String filename) {
        File documentsSubdirectory = getDocumentsSubdirectory(context, SUBDIRECTORY_DOCUMENTS_SKIRTING_DECOR);
        File resultFile = new File(documentsSubdirectory, filename);
        return resultFile;
    }

    public static File getSkirtingProductInstallPathWithFileName(Context context, String filename) {
        File documentsSubdirectory = getDocumentsSubdirectory(context, SUBDIRECTORY_DOCUMENTS_SKIRTING_PRODUCT);
        File resultFile = new File(documentsSubdirectory, filename);
        return resultFile;
    }

    public static File getSkirtingProductPropertyInstallPathWithFileName(Context context, String filename) {
        File documentsSubdirectory = getDocumentsSubdirectory(context, SUBDIRECTORY_DOCUMENTS_SKIRTING_PRODUCT_PROPERTY);
        File resultFile = new File(documentsSubdirectory, filename);
        return resultFile;
    }


    /**
     * Same as the fixed install getters, but takes any subdirectory name. For example,
     * ("skirting_decor", "a.pdf") gives root/documents/skirting_decor/a.pdf, creating the
     * subfolder if needed.
     */
    public static File getAbsoluteDocumentsFile(Context context, String subdirectory, String filename) {
        File documentsDirectory = getDocumentsDirectory(context);
        File subdirectoryFile = new File(documentsDirectory + "/" + subdirectory);
        if(!subdirectoryFile.exists()) {
            if (!subdirectoryFile.mkdirs()) {
                TDLog.e("Could not create subdirectory " + subdirectory);
            }
        }

        File resultFile = new File(subdirectoryFile, filename);

        return resultFile;
    }

    /**
     * Builds the same path as getAbsoluteDocumentsFile but creates only the documents folder, not
     * the subdirectory. It returns the path as an absolute string.
     */
    public static String getAbsoluteDocumentsFilePath(Context context, String subdirectory, String filename) {
        File documentsDirectory = getDocumentsDirectory(context);
        File subdirectoryFile = new File(documentsDirectory + "/" + subdirectory);


        File resultFile = new File(subdirectoryFile, filename);

        return resultFile.getAbsolutePath();
    }

    /**
     * Gives "<subdirectory>/<filename>" relative to the documents folder. It returns null when the
     * model reports no subdirectory.
     */
    public static String getRelativePathToDocumentsRoot(IHasDownloadsModel model, String filename) {
        String relativeSubdirectory = model.getRelativeSubdirectory();
        if(relativeSubdirectory != null) {
            return relativeSubdirectory + "/" + filename;
        }
        return relativeSubdirectory;
    }

}
