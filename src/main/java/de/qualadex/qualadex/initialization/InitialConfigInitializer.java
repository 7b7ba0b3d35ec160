/*
 * Loads the locale's bundled InitialConfig.json from assets and raises the stored lastDataUpdateAt
 * to its date when that date is later. Separately, it writes the stored date plus the current sync
 * server identifier back under the same file name in the locale's app data directory. Reading uses
 * assets while writing uses the file system, so a saved file does not change what initializeConfig
 * reads. Both methods log and swallow failures.
 */
package de.qualadex.qualadex.initialization;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.FilePathHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

public class InitialConfigInitializer {

    public static void initializeConfig(Context context, String locale) {

        try {

            TDLog.i("Starting initialization of configuration.");

            // read file
            String filePath = FilePathHelper.getRelativeAppDataFilePath(locale, InitialConfig.getFileName());
            InputStream inputStream = context.getAssets().open(filePath);
            String fileAsString = convertStreamToString(inputStream);


            // parse configuration
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON keys are skipped, so the bundled file may carry fields InitialConfig
            // lacks without failing the parse.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


            InitialConfig initialConfig = objectMapper.readValue(fileAsString, new TypeReference<InitialConfig>(){});

            // Check date and update if necessary
            UserDataManager manager = UserDataManager.getInstance(context);

            Date storedLastDataUpdateAt = manager.getDate("lastDataUpdateAt", new Date(0));

            if (initialConfig != null && initialConfig.getLastDataUpdateAt() != null) {
                // The stored date only moves forward. With a stored date at the epoch (the
                // default), a bundled later date is saved, while a stored date already after the
                // bundled one is kept. A null stored date is treated like an older one.
                if (storedLastDataUpdateAt == null || storedLastDataUpdateAt.before(initialConfig.getLastDataUpdateAt())) {
                    manager.saveDate("lastDataUpdateAt", initialConfig.getLastDataUpdateAt());
                }
            }

            TDLog.i("Finished initialization of configuration.");

        } catch (Exception e) {
            e.printStackTrace();
            TDLog.e("Couldn't initialize configuration.");
        }

    }

    private static String convertStreamToString(InputStream is) {
        if (is == null) {
            return null;
        }

        // The regex \A matches only at the start of input, so the first token is the whole stream.
        // An empty stream has no token and gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    public static void saveCurrentConfigToFile(Context context, String locale) {

        TDLog.i("Start saving initialization of configuration.");

        // Create file with current Information
        Date lastDataUpdateAt = UserDataManager.getInstance(context).getDate("lastDataUpdateAt", new Date(0));
        File rootDir = FilePathHelper.getLocalizedAppDataRootDirectory(context, locale);
        File initialConfigFile = new File(rootDir, InitialConfig.getFileName());
        String syncServer = UrlBuilder.getSyncServerIdentifier();

        InitialConfig initialConfig = new InitialConfig(lastDataUpdateAt, syncServer);

        try {
            new ObjectMapper().writeValue(initialConfigFile, initialConfig);
            TDLog.i("Finished saving initialization of configuration.");
        } catch (Exception e) {
            TDLog.e("Error while saving initial configuration.");
            e.printStackTrace();
        }

    }
}
