/*
 * Pairs one skirting product with glue consumption figures per height, each held as grams and
 * sticks per meter in a Consumption. The map starts empty and its getter returns the map itself,
 * so callers can fill it in place, while the setter swaps in a different map instance.
 */
package de.qualadex.qualadex.model.doellken.helper;

import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductHeight;

import java.util.HashMap;

public class SkirtingProductGlueConsumptionData {

    private SkirtingProduct skirtingProduct;

    /**
     * Lookups depend on how SkirtingProductHeight defines equals and hashCode: without overrides
     * only the identical height object finds its entry. A HashMap keeps no order over the heights.
     */
    private HashMap<SkirtingProductHeight, Consumption> skirtingProductHeightConsumptionHashMap = new HashMap<>();

    public static class Consumption {

        /**
         * Boxed Doubles, so either figure may be null when unset, and unboxing a null into a
         * double throws NullPointerException.
         */
        private Double skirtingProductGlueConsumptionInGramsPerMeter;
        private Double skirtingProductGlueConsumptionInSticksPerMeter;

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

    public SkirtingProduct getSkirtingProduct() {
        return skirtingProduct;
    }

    public void setSkirtingProduct(SkirtingProduct skirtingProduct) {
        this.skirtingProduct = skirtingProduct;
    }

    public HashMap<SkirtingProductHeight, Consumption> getSkirtingProductHeightConsumptionHashMap() {
        return skirtingProductHeightConsumptionHashMap;
    }

    public void setSkirtingProductHeightConsumptionHashMap(HashMap<SkirtingProductHeight, Consumption> skirtingProductHeightConsumptionHashMap) {
        this.skirtingProductHeightConsumptionHashMap = skirtingProductHeightConsumptionHashMap;
    }

}
