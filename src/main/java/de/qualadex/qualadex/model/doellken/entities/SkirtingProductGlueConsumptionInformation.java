/*
 * Stores one glue consumption record as an ORMLite row keyed by the inherited int uid. The record
 * is tied to a skirting product and a product height by two int columns. It gives the consumption
 * per meter both in grams and in sticks. Both amounts are boxed Doubles, so either can be null
 * when no value exists.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * For saving skirting product to glue consumption information.
 */
@DatabaseTable(tableName = "SkirtingProductGlueConsumptionInformation")
public class SkirtingProductGlueConsumptionInformation extends AbstractDoellkenEntity {
    @DatabaseField(columnName = "skirtingProductUid")
    private int skirtingProductUid;

    /**
     * The field name differs from its column name "productHeightUid", so raw queries and column
     * lookups must use the column name.
     */
    @DatabaseField(columnName = "productHeightUid")
    private int skirtingProductHeightUid;

    /**
     * Boxed Double rather than double, so null can mark a missing amount instead of 0.
     */
    @DatabaseField(columnName = "skirtingProductGlueConsumptionInGramsPerMeter")
    private Double skirtingProductGlueConsumptionInGramsPerMeter;

    @DatabaseField(columnName = "skirtingProductGlueConsumptionInSticksPerMeter")
    private Double skirtingProductGlueConsumptionInSticksPerMeter;

    public int getSkirtingProductUid() {
        return skirtingProductUid;
    }

    public void setSkirtingProductUid(int skirtingProductUid) {
        this.skirtingProductUid = skirtingProductUid;
    }

    public int getSkirtingProductHeightUid() {
        return skirtingProductHeightUid;
    }

    public void setSkirtingProductHeightUid(int skirtingProductHeightUid) {
        this.skirtingProductHeightUid = skirtingProductHeightUid;
    }

    public Double getSkirtingProductGlueConsumptionInGramsPerMeter() {
        return skirtingProductGlueConsumptionInGramsPerMeter;
    }

    public void setSkirtingProductGlueConsumptionInGramsPerMeter(Double skirtingProductGlueConsumptionInGramsPerMeter) {
        this.skirtingProductGlueConsumptionInGramsPerMeter = skirtingProductGlueConsumptionInGramsPerMeter;
    }

    public Double getSkirtingProductGlueConsumptionInSticksPerMeter() {
        return skirtingProductGlueConsumptionInSticksPerMeter;
    }

    public void setSkirtingProductGlueConsumptionInSticksPerMeter(Double skirtingProductGlueConsumptionInSticksPerMeter) {
        this.skirtingProductGlueConsumptionInSticksPerMeter = skirtingProductGlueConsumptionInSticksPerMeter;
    }
}
