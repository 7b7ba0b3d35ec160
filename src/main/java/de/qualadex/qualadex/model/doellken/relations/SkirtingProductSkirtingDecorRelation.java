/*
 * Links a skirting product to one of its decors. Both sides are int uids, and each pair is its own
 * row keyed by the relation uuid.
 */
package de.qualadex.qualadex.model.doellken.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SkirtingProductSkirtingDecorRelation")
public class SkirtingProductSkirtingDecorRelation extends AbstractDoellkenEntityMappingRelation {
    /**
     * The product side of the pair; one product has as many rows as it has decors.
     */
    @DatabaseField(columnName = "skirtingProductUid")
    private int skirtingProductUid;

    @DatabaseField(columnName = "skirtingDecorUid")
    private int skirtingDecorUid;

    public int getSkirtingProductUid() {
        return skirtingProductUid;
    }

    public void setSkirtingProductUid(int skirtingProductUid) {
        this.skirtingProductUid = skirtingProductUid;
    }

    public int getSkirtingDecorUid() {
        return skirtingDecorUid;
    }

    public void setSkirtingDecorUid(int skirtingDecorUid) {
        this.skirtingDecorUid = skirtingDecorUid;
    }
}
