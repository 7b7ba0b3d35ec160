/*
 * Stores a named producer collection as an ORMLite row keyed by the inherited int uid.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FloorCoveringProducerCollection")
public class FloorCoveringProducerCollection extends AbstractDoellkenEntity {
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * A plain int column with no foreign-key mapping; it is 0 when unset.
     */
    @DatabaseField(columnName = "producerUid")
    private int producerUid;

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
}
