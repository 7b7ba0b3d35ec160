package de.qualadex.qualadex.model.doellken.relations;

import com.j256.ormlite.field.DatabaseField;

import de.qualadex.qualadex.model.doellken.AbstractDoellkenModel;

/**
 * Base class for the rows that join two entities; each is keyed by the backend's relation uuid.
 */
public abstract class AbstractDoellkenEntityMappingRelation extends AbstractDoellkenModel {
    @DatabaseField(columnName = "relationUuid", id = true)
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
