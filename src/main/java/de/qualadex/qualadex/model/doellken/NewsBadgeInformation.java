package de.qualadex.qualadex.model.doellken;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.qualadex.qualadex.network.util.UnixTimestampDeserializer;

import java.util.Date;

/**
 * Information to display the news badge number.
 */
public class NewsBadgeInformation {
    private int badgeNumber;

    /**
     * The custom deserializer turns the Unix timestamp from the JSON into a Date.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    private Date lastNewsUpdateAtTimestamp;

    public Date getLastNewsUpdateAtTimestamp() {
        return lastNewsUpdateAtTimestamp;
    }

    public void setLastNewsUpdateAtTimestamp(Date lastNewsUpdateAtTimestamp) {
        this.lastNewsUpdateAtTimestamp = lastNewsUpdateAtTimestamp;
    }

    /**
     * A badge number absent from the JSON stays at the int default 0 and is shown as "0".
     */
    public String getBadgeNumberString() {
        return String.valueOf(badgeNumber);
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    /**
     * Checks if the deserialisation of JSON to this object was successful.
     *
     * @return true if that's the case.
     */
    public boolean isValid() {
        // A missing timestamp leaves the field null, and null fails the instanceof Date check.
        return (
                this.getLastNewsUpdateAtTimestamp() instanceof Date
                        && this.getBadgeNumberString() instanceof String
        );
    }
}
