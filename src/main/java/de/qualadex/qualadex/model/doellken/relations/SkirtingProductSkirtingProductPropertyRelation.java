/*
 * Links a skirting product to one of its properties. Both sides are int uids, with one row per
 * pair, keyed by the inherited relation uuid.
 */
package de.qualadex.qualadex.model.doellken.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SkirtingProductSkirtingProductPropertyRelation")
public class SkirtingProductSkirtingProductPropertyRelation extends AbstractDoellkenEntityMappingRelation {
    @DatabaseField(columnName = "skirtingProductUid")
    private int skirtingProductUid;

    /**
     * The uid of the property that this product has.
     */
    @DatabaseField(columnName = "skirtingProductPropertyUid")
    private int skirtingProductPropertyUid;

    public int getSkirtingProductUid() {
        return skirtingProductUid;
    }

    public void setSkirtingProductUid(int skirtingProductUid) {
        this.skirtingProductUid = skirtingProductUid;
    }

    public int getSkirtingProductPropertyUid() {
        return skirtingProductPropertyUid;
    }

    public void setSkirtingProductPropertyUid(int skirtingProductPropertyUid) {
        this.skirtingProductPropertyUid = skirtingProductPropertyUid;
    }
}
