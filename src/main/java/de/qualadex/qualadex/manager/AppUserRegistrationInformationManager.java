/*
 * Persists one registration-information object as a JSON string under a single fixed key through
 * UserDataManager, and reads or removes it again. A lazily created singleton keeps a Context that
 * every call passes on to UserDataManager. Saving serializes with a fresh Jackson ObjectMapper,
 * reading parses the stored string back, and clearing deletes the key. Failures are logged and
 * swallowed: a save that fails while serializing writes nothing, and a failed read returns null.
 */
package de.qualadex.qualadex.manager;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.AppUserRegistrationInformation;

public class AppUserRegistrationInformationManager {

    private static final String USER_DATA_APP_USER_REGISTRATION_INFORMATION_KEY = "USER_DATA_APP_USER_REGISTRATION_INFORMATION_KEY";

    private static AppUserRegistrationInformationManager instance;
    private Context context;

    private AppUserRegistrationInformationManager(Context context) {
        this.context = context;
    }

    /**
     * Only the Context given on the very first call is stored; Context arguments on later calls
     * are ignored.
     */
    public static AppUserRegistrationInformationManager getInstance(Context context) {
        if(instance == null) {
            instance = new AppUserRegistrationInformationManager(context);
        }
        return instance;
    }

    public void saveAppUserRegistrationInformation(AppUserRegistrationInformation appUserRegistrationInformation) {
        // A null argument returns without touching storage, so it cannot be used to clear the
        // value; use clearAppUserRegistrationInformation for that.
        if(appUserRegistrationInformation == null) {
            return;
        }
        try{
            ObjectMapper mapper = new ObjectMapper();
            String appUserRegistrationInformationSerialized = mapper.writeValueAsString(appUserRegistrationInformation);
            // Keeps null out of storage so saveString always receives a string.
            if(appUserRegistrationInformationSerialized == null) {
                appUserRegistrationInformationSerialized = "";
            }
            UserDataManager.getInstance(context).saveString(USER_DATA_APP_USER_REGISTRATION_INFORMATION_KEY, appUserRegistrationInformationSerialized);
            TDLog.i("Successfully saved app user registration information into shared preferences: " + appUserRegistrationInformationSerialized);
        } catch (Exception ex) {
            TDLog.i("Cannot save app user registration information into shared preferences");
        }
    }

    public AppUserRegistrationInformation readAppUserRegistrationInformation() {
        // With no saved value this is null; readValue then throws, and the catch below turns that
        // into a null result, so callers see null both for "never saved" and for unparsable data.
        String registrationInformationSerialized = UserDataManager.getInstance(context).getString(USER_DATA_APP_USER_REGISTRATION_INFORMATION_KEY, null);
        ObjectMapper mapper = new ObjectMapper();
        try {
            AppUserRegistrationInformation result = mapper.readValue(registrationInformationSerialized, new TypeReference<AppUserRegistrationInformation>() {});
            TDLog.i("Successfully loaded app user registration information from shared preferences: " + registrationInformationSerialized);
            return result;
        } catch (Exception ex) {
            TDLog.i("Cannot load user information from shared preferences: " + registrationInformationSerialized);
            return null;
        }
    }

    public void clearAppUserRegistrationInformation() {
        UserDataManager.getInstance(context).remove(USER_DATA_APP_USER_REGISTRATION_INFORMATION_KEY);
    }

}
