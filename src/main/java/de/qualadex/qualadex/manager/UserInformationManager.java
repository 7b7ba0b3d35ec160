package de.qualadex.qualadex.manager;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.activities.LoginActivity;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.UserInformation;

/**
 * Singleton that stores the user's data as JSON in user preferences. A user counts as logged in
 * exactly when that JSON can be read back.
 */
public class UserInformationManager {

    private static UserInformationManager instance;

    private Context context;

    private static final String USER_DATA_USER_INFORMATION_KEY = "USER_DATA_USER_INFORMATION_KEY";

    private UserInformationManager(Context context) {
        this.context = context;
    }

    /**
     * Unlike TrackingManager, each call replaces the stored context, so later work uses the most
     * recent caller's context.
     */
    public static UserInformationManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInformationManager(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
    }


    /**
     * saveUserInformation
     *
     * Saves user information to shared preferences.
     *
     * @param userInformation
     **/
    public void saveUserInformation(UserInformation userInformation) {
        // A null argument leaves any stored information untouched.
        if (userInformation == null) {
            return;
        }

        // The email is written after the JSON. If serialization fails, the previously stored JSON
        // stays and the email is not updated.
        try {
            ObjectMapper objectMapper = new ObjectMapper();

            String userInformationJson = objectMapper.writeValueAsString(userInformation);
            // Keeps saveString from ever receiving null.
            if (userInformationJson == null) {
                userInformationJson = "";
            }

            UserDataManager.getInstance(context).saveString(USER_DATA_USER_INFORMATION_KEY, userInformationJson);
            TDLog.i("Successfully saved user information into shared preferences");

            // the email is also saved in a separate field, which is not removed by clearUserInformation
            UserDataManager.getInstance(context).saveString(UserDataManager.USER_DATA_KEY_USER_EMAIL_ADDRESS, userInformation.getEmailAddress());
        } catch (Exception e) {
            TDLog.i("Cannot save user information into shared preferences");
        }
    }

    /**
     * readUserInformation
     *
     * Returns user information saved in shared preferences.
     *
     * @return userInformation
     **/
    public UserInformation readUserInformation() {// read user information from shared preferences
        // A missing key yields null, which readValue fails on. The catch turns that, and any parse
        // failure, into null, meaning logged out.
        String userInformationString = UserDataManager.getInstance(context).getString(USER_DATA_USER_INFORMATION_KEY, null);

        ObjectMapper objectMapper = new ObjectMapper();
        UserInformation userInformation;
        try {
            userInformation = objectMapper.readValue(userInformationString, new TypeReference<UserInformation>(){});
            TDLog.i("Successfully loaded user information from shared preferences");
        } catch (Exception e) {
            userInformation = null;
            TDLog.i("Cannot load user information from shared preferences");
        }

        return userInformation;
    }

    /**
     * clearUserInformation
     *
     * Removes user information from shared preferences
     **/
    public void clearUserInformation() {
        UserDataManager.getInstance(context).remove(USER_DATA_USER_INFORMATION_KEY);

        // the separately saved email is kept
    }

    /**
     * isUserLoggedIn
     *
     * Returns if user is currently loggedin or not.
     *
     * @return true if user is logged in
     **/
    public boolean isUserLoggedIn() {
        // Reads and parses the stored JSON on every call.
        return readUserInformation() != null;
    }

    /**
     * performLoggedInAction
     *
     * If user is logged in, call the passed functionality. If user is not logged in, redirect
     * to login page.
     *
     * @param userLoggedInListener passed listener
     **/
    public void performLoggedInAction(UserLoggedInListener userLoggedInListener) {
        if (isUserLoggedIn()) {
            userLoggedInListener.userIsLoggedIn();
        } else {
            // The listener is not kept, so it is not called after the user logs in. The context
            // last passed to getInstance must be able to start an activity, because no new-task
            // flag is set.
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    // interface definition for listener
    public interface UserLoggedInListener {
        void userIsLoggedIn();
    }

}
