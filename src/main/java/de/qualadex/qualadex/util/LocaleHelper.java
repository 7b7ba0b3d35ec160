/*
 * Resolves the language code sent to the API. It keeps the device's primary language when that
 * language is supported ("de" or "en") and otherwise uses "en". A lazily created singleton keeps
 * the Context used to read the configuration and to reach UserDataManager.
 */
package de.qualadex.qualadex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import de.qualadex.qualadex.DoellkenApplication;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.user.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {
    /**
     * Created on the first getInstance call. It is recreated with a fresh application context if
     * its context is ever null.
     */
    private static LocaleHelper INSTANCE = null;

    private Context context;
    private List<String> supportedLocales;
    private String fallbackLocale;
    /**
     * Only stored and returned here. Nothing in this class reads it.
     */
    private String currentLanguageForInitialDatabase; //saved only for initial database

    private LocaleHelper(Context context) {
        this.context = context;
        supportedLocales = new ArrayList<>();
        supportedLocales.add("de");
        supportedLocales.add("en");
        fallbackLocale = "en";
    }

    private static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LocaleHelper(context);
        } else {
            INSTANCE.setContext(context);
        }
    }

    /**
     * Initializes from the application context, so it needs the DoellkenApplication instance to
     * exist before the first call.
     */
    public static LocaleHelper getInstance() {
        if (INSTANCE == null || null == INSTANCE.getContext()) {
            init(DoellkenApplication.getInstance().getApplicationContext());
        }
        return INSTANCE;
    }

    private Locale getCurrentLocale(Context context){
        Configuration config = context.getResources().getConfiguration();
        Locale currentLocale = getLocaleFromConfiguration(config);
        return currentLocale;
    }

    /**
     * From API level N onward, the first entry of the locale list is used. Older versions read the
     * single legacy locale field.
     */
    public Locale getLocaleFromConfiguration(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else{
            return configuration.locale;
        }
    }

    private boolean isSupportedLocale(String locale) {
        boolean result = false;
        for (String supportedLocale : supportedLocales) {
            if (supportedLocale.equals(locale)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Compares only the language part. For example, "fr-FR" gives "fr", which is unsupported, so
     * the result is "en". "de-AT" gives "de".
     */
    public String getLocaleForApi() {
        Locale loc = getCurrentLocale(context);
        String locale = loc.getLanguage();
        if (!isSupportedLocale(locale)) {
            locale = fallbackLocale;
        }
        TDLog.i("Returning " + locale + " as locale for api");
        return locale;
    }

    /**
     * Compares against the "lastLocale" value stored in user data. A missing value counts as a
     * change. This method does not store the new value.
     */
    public boolean didLocaleChange() {
        boolean localeDidChange = false;
        String lastUsedLocale = UserDataManager.getInstance(context).getString("lastLocale", null);
        String currentLocale = LocaleHelper.getInstance().getLocaleForApi();
        if (!currentLocale.equals(lastUsedLocale)) {
            TDLog.i("Locale changed from " + lastUsedLocale + " to " + currentLocale);
            localeDidChange = true;
        }
        return localeDidChange;
    }

    public List<String> getSupportedLocales() {
        return supportedLocales;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getFallbackLocale() {
        return fallbackLocale;
    }

    public String getCurrentLanguageForInitialDatabase() {
        return currentLanguageForInitialDatabase;
    }

    public void setCurrentLanguageForInitialDatabase(String currentLanguageForInitialDatabase) {
        this.currentLanguageForInitialDatabase = currentLanguageForInitialDatabase;
    }

}
