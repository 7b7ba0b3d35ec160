package de.qualadex.qualadex.model.doellken;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.j256.ormlite.field.DatabaseField;

import de.qualadex.qualadex.model.AbstractBaseModel;
import de.qualadex.qualadex.network.util.UnixTimestampDeserializer;

import java.util.Date;

/**
 * Base class for every synced entity and relation: carries the backend's change date, which the
 * asset download compares with the date of a file already on the device.
 */
public abstract class AbstractDoellkenModel extends AbstractBaseModel {
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    @DatabaseField(columnName = "updatedAt")
    private Date updatedAt;

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
