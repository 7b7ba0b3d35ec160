/*
 * Jackson-mapped holder for the last data update time and a sync server identifier. It is read
 * from and written to a JSON file whose name comes from the class's simple name, giving
 * InitialConfig.json.
 */
package de.qualadex.qualadex.initialization;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.qualadex.qualadex.network.util.UnixTimestampDeserializer;

import java.util.Date;

public class InitialConfig {

    // CONSTANTS

    public static final String fileName = InitialConfig.class.getSimpleName() + ".json";

    // ATTRIBUTES

    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @JsonSerialize(using= UnixTimestampSerializer.class)
    private Date lastDataUpdateAt;

    private String syncServer;

    // GETTER/SETTER

    public InitialConfig() {

    }

    public InitialConfig(Date lastDataUpdateAt, String syncServer) {
        this.lastDataUpdateAt = lastDataUpdateAt;
        this.syncServer = syncServer;
    }

    public Date getLastDataUpdateAt() {
        return lastDataUpdateAt;
    }

    public void setLastDataUpdateAt(Date lastDataUpdateAt) {
        this.lastDataUpdateAt = lastDataUpdateAt;
    }

    public static String getFileName() {
        return fileName;
    }

    public String getSyncServer() {
        return syncServer;
    }

}
