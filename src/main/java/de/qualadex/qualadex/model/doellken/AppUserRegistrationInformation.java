package de.qualadex.qualadex.model.doellken;

/**
 * Answer of the app user registration, stored as JSON in the user data.
 */
public class AppUserRegistrationInformation {
    private AppUser appUser;

    public AppUser getAppUser() {
        return appUser;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }
}
