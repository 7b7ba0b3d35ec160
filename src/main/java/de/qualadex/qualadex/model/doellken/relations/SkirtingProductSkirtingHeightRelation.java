/*
 * Links a skirting product to a height it is made in. The table name differs from the class name,
 * so queries written by hand must use the table name.
 */
package de.qualadex.qualadex.model.doellken.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SkirtingProductSkirtingProductHeightRelation")
public class SkirtingProductSkirtingHeightRelation extends AbstractDoellkenEntityMappingRelation {
    @DatabaseField(columnName = "skirtingProductUid")
    private int skirtingProductUid;

    /**
     * The column is named productHeightUid, without the skirting prefix.
     */
    @DatabaseField(columnName = "productHeightUid")
    private int productHeightUid;

    public int getSkirtingProductUid() {
        return skirtingProductUid;
    }

    public void setSkirtingProductUid(int skirtingProductUid) {
        this.skirtingProductUid = skirtingProductUid;
    }

    public int getProductHeightUid() {
        return productHeightUid;
    }

    public void setProductHeightUid(int productHeightUid) {
        this.productHeightUid = productHeightUid;
    }
}
