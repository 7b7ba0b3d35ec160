/*
 * Stores one floor covering product as an ORMLite row. Unlike AbstractDoellkenEntity subclasses,
 * it is keyed by a string uid. The product links to its producer, intensity, structure and color
 * through four plain int columns. None of them is declared as an ORMLite foreign field, so the
 * linked rows must be looked up separately by matching these values against the int uid of the
 * other tables.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.qualadex.qualadex.model.doellken.AbstractDoellkenModel;

/**
 * For saving the whole floor covering product information.
 */
@DatabaseTable(tableName = "FloorCoveringProduct")
public class FloorCoveringProduct extends AbstractDoellkenModel {
    /**
     * String id, so it cannot share the int uid handling of AbstractDoellkenEntity.
     */
    @DatabaseField(columnName = "uid", id = true)
    private String uid;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Each of these int uids defaults to 0 when the source gives no value, so 0 cannot be told
     * apart from a missing link.
     */
    @DatabaseField(columnName = "producerUid")
    private int producerUid;

    @DatabaseField(columnName = "intensityUid")
    private int intensityUid;

    @DatabaseField(columnName = "structureUid")
    private int structureUid;

    @DatabaseField(columnName = "colorUid")
    private int colorUid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProducerUid() {
        return producerUid;
    }

    public void setProducerUid(int producerUid) {
        this.producerUid = producerUid;
    }

    public int getIntensityUid() {
        return intensityUid;
    }

    public void setIntensityUid(int intensityUid) {
        this.intensityUid = intensityUid;
    }

    public int getStructureUid() {
        return structureUid;
    }

    public void setStructureUid(int structureUid) {
        this.structureUid = structureUid;
    }

    public int getColorUid() {
        return colorUid;
    }

    public void setColorUid(int colorUid) {
        this.colorUid = colorUid;
    }
}
