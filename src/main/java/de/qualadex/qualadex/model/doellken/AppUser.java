package de.qualadex.qualadex.model.doellken;

/**
 * The anonymous app user the backend registers for this device.
 */
public class AppUser {
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
