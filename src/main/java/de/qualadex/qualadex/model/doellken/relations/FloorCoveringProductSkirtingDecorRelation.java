/*
 * Links a floor covering product to a skirting decor that goes with it, one row per pair.
 */
package de.qualadex.qualadex.model.doellken.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FloorCoveringProductSkirtingDecorRelation")
public class FloorCoveringProductSkirtingDecorRelation extends AbstractDoellkenEntityMappingRelation {
    /**
     * A text uid, as in the other floor covering product relation.
     */
    @DatabaseField(columnName = "floorCoveringProductUid")
    private String floorCoveringProductUid;

    /**
     * An int uid, the same kind of decor uid that GalleryActivity receives and looks up.
     */
    @DatabaseField(columnName = "skirtingDecorUid")
    private int skirtingDecorUid;

    public String getFloorCoveringProductUid() {
        return floorCoveringProductUid;
    }

    public void setFloorCoveringProductUid(String floorCoveringProductUid) {
        this.floorCoveringProductUid = floorCoveringProductUid;
    }

    public int getSkirtingDecorUid() {
        return skirtingDecorUid;
    }

    public void setSkirtingDecorUid(int skirtingDecorUid) {
        this.skirtingDecorUid = skirtingDecorUid;
    }
}
