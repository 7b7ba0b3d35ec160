/*
 * Maps a floor covering producer to the FloorCoveringProducer table through ORMLite. Apart from
 * the inherited columns, it holds only the name.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FloorCoveringProducer")
public class FloorCoveringProducer extends AbstractDoellkenEntity {
    @DatabaseField(columnName = "name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
