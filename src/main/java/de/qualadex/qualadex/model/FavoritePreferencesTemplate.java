/*
 * Holds favored integer uids without duplicates plus a last-update time that Jackson reads through
 * UnixTimestampDeserializer.
 */
package de.qualadex.qualadex.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.qualadex.qualadex.network.util.UnixTimestampDeserializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class FavoritePreferencesTemplate {
    private Collection<Integer> favoredUids = new ArrayList<>();

    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    private Date lastDataUpdateAt;

    public Collection<Integer> getFavoredUids() {
        return favoredUids;
    }

    public Date getLastDataUpdateAt() {
        return lastDataUpdateAt;
    }

    public void addUid(int uid) {
        // Checked first so the same uid is never stored twice.
        if (favoredUids.contains(uid) == false) {
            favoredUids.add(uid);
        }
    }

    public void removeUid(int uid) {
        if (favoredUids.contains(uid) == true) {
            // Collection has only remove(Object), so uid is boxed and removed by value, not by
            // position.
            favoredUids.remove(uid);
        }
    }
}
