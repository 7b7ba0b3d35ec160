/*
 * Joins a floor covering product to a producer collection; the row's own key is the inherited
 * relation uuid.
 */
package de.qualadex.qualadex.model.doellken.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FloorCoveringProductFloorCoveringProducerCollectionRelation")
public class FloorCoveringProductFloorCoveringProducerCollectionRelation extends AbstractDoellkenEntityMappingRelation {
    /**
     * Product uids here are text, while the collection uid below is an int, so lookups on each
     * side need the matching type.
     */
    @DatabaseField(columnName = "floorCoveringProductUid")
    private String floorCoveringProductUid;

    /**
     * An int uid of the producer collection this product belongs to.
     */
    @DatabaseField(columnName = "floorCoveringProducerCollectionUid")
    private int floorCoveringProducerCollectionUid;

    public String getFloorCoveringProductUid() {
        return floorCoveringProductUid;
    }

    public void setFloorCoveringProductUid(String floorCoveringProductUid) {
        this.floorCoveringProductUid = floorCoveringProductUid;
    }

    public int getFloorCoveringProducerCollectionUid() {
        return floorCoveringProducerCollectionUid;
    }

    public void setFloorCoveringProducerCollectionUid(int floorCoveringProducerCollectionUid) {
        this.floorCoveringProducerCollectionUid = floorCoveringProducerCollectionUid;
    }
}
