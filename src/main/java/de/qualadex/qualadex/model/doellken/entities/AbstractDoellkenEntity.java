/*
 * Adds an integer primary key, mapped by ORMLite to the "uid" id column, to entities that
 * otherwise inherit from AbstractDoellkenModel.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;

import de.qualadex.qualadex.model.doellken.AbstractDoellkenModel;

/**
 * Base class for database entities with an integer uid.
 */
public abstract class AbstractDoellkenEntity extends AbstractDoellkenModel {
    @DatabaseField(columnName = "uid", id = true)
    private int uid;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    AbstractDoellkenEntity() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
