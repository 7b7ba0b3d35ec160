/*
 * Holds one batch of catalogue data decoded from JSON. Each kind of download, floor covering and
 * skirting record, and each relation between them, has a collection of records plus a matching
 * collection of deletions, and a Date marks the last data update. getLastDataUpdateAtTimestamp
 * turns that Date back into whole Unix seconds as a string. The class has no setters, so after
 * construction its contents change only through field-level deserialization or by mutating the
 * collections that the getters return.
 */
package de.qualadex.qualadex.model.doellken.helper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.qualadex.qualadex.model.doellken.entities.DownloadCategory;
import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringColor;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringIntensity;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducer;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducerCollection;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringStructure;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductCategory;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductGlueConsumptionInformation;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductHeight;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductFloorCoveringProducerCollectionRelation;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductSkirtingDecorRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingDecorRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingHeightRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductImageRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductPropertyRelation;
import de.qualadex.qualadex.network.util.UnixTimestampDeserializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class UpdatedDataWrapper {

    /**
     * Jackson reads this field through UnixTimestampDeserializer instead of its default date
     * handling. The field has no initializer, so it stays null when the key is missing from the
     * input.
     */
    @JsonDeserialize(using = UnixTimestampDeserializer.class)
    private Date lastDataUpdateAt;

    /**
     * Date.getTime yields milliseconds, and long division by 1000 drops the remainder, so
     * 1500000000999 ms becomes "1500000000". instanceof is false for null, so a missing update
     * time gives null instead of a NullPointerException.
     */
    public String getLastDataUpdateAtTimestamp() {
        return (lastDataUpdateAt instanceof Date) ? String.valueOf((lastDataUpdateAt.getTime() / 1000)) : null;
    }

    /**
     * Every collection starts as an empty ArrayList, so a key absent from the input leaves an
     * empty collection and callers can iterate without null checks unless something assigns null
     * to the field.
     */
    private Collection<DownloadCategory> downloadCategories = new ArrayList<>();
    /**
     * Deleted download category uids are Strings, as are deleted floor covering product uids
     * further down, while the other deleted-uid collections hold Integers, so code matching them
     * against stored records must use the matching key type.
     */
    private Collection<String> deletedDownloadCategoryUids = new ArrayList<>();

    private Collection<DownloadItem> downloadItems = new ArrayList<>();
    private Collection<Integer> deletedDownloadItemUids = new ArrayList<>();

    private Collection<FloorCoveringColor> floorCoveringColors = new ArrayList<>();
    private Collection<Integer> deletedFloorCoveringColorUids = new ArrayList<>();

    private Collection<FloorCoveringIntensity> floorCoveringIntensities = new ArrayList<>();
    private Collection<Integer> deletedFloorCoveringIntensityUids = new ArrayList<>();

    private Collection<FloorCoveringStructure> floorCoveringStructures = new ArrayList<>();
    private Collection<Integer> deletedFloorCoveringStructureUids = new ArrayList<>();

    private Collection<FloorCoveringProducerCollection> floorCoveringProducerCollections = new ArrayList<>();
    private Collection<Integer> deletedFloorCoveringProducerCollectionUids = new ArrayList<>();

    private Collection<FloorCoveringProducer> floorCoveringProducers = new ArrayList<>();
    private Collection<Integer> deletedFloorCoveringProducerUids = new ArrayList<>();

    private Collection<FloorCoveringProduct> floorCoveringProducts = new ArrayList<>();
    /**
     * String uids here, unlike the Integer uids of the neighbouring entity kinds.
     */
    private Collection<String> deletedFloorCoveringProductUids = new ArrayList<>();

    private Collection<SkirtingDecor> skirtingDecors = new ArrayList<>();
    private Collection<Integer> deletedSkirtingDecorUids = new ArrayList<>();

    private Collection<SkirtingProductCategory> skirtingProductCategories = new ArrayList<>();
    private Collection<Integer> deletedSkirtingProductCategoryUids = new ArrayList<>();

    private Collection<SkirtingProductHeight> skirtingProductHeights = new ArrayList<>();
    private Collection<Integer> deletedSkirtingProductHeightUids = new ArrayList<>();

    private Collection<SkirtingProductProperty> skirtingProductProperties = new ArrayList<>();
    private Collection<Integer> deletedSkirtingProductPropertyUids = new ArrayList<>();

    private Collection<SkirtingProduct> skirtingProducts = new ArrayList<>();
    private Collection<Integer> deletedSkirtingProductUids = new ArrayList<>();

    /**
     * Relation collections come in pairs of the same element type: unlike the entity pairs above,
     * removals are given as whole relation objects rather than as uids.
     */
    private Collection<FloorCoveringProductFloorCoveringProducerCollectionRelation> floorCoveringProductsCollections = new ArrayList<>();
    private Collection<FloorCoveringProductFloorCoveringProducerCollectionRelation> deletedFloorCoveringProductsCollections = new ArrayList<>();

    private Collection<FloorCoveringProductSkirtingDecorRelation> floorCoveringProductsSuitingDecors = new ArrayList<>();
    private Collection<FloorCoveringProductSkirtingDecorRelation> deletedFloorCoveringProductsSuitingDecors = new ArrayList<>();

    private Collection<SkirtingProductSkirtingDecorRelation> skirtingProductsDecors = new ArrayList<>();;
    private Collection<SkirtingProductSkirtingDecorRelation> deletedSkirtingProductsDecors = new ArrayList<>();

    private Collection<SkirtingProductSkirtingHeightRelation> skirtingProductsHeights = new ArrayList<>();
    private Collection<SkirtingProductSkirtingHeightRelation> deletedSkirtingProductsHeights = new ArrayList<>();

    private Collection<SkirtingProductSkirtingProductImageRelation> skirtingProductImages = new ArrayList<>();
    private Collection<SkirtingProductSkirtingProductImageRelation> deletedSkirtingProductImages = new ArrayList<>();

    private Collection<SkirtingProductSkirtingProductPropertyRelation> skirtingProductsProperties = new ArrayList<>();
    private Collection<SkirtingProductSkirtingProductPropertyRelation> deletedSkirtingProductsProperties = new ArrayList<>();

    /**
     * Glue consumption information returns to the entity layout, with deletions given as Integer
     * uids.
     */
    private Collection<SkirtingProductGlueConsumptionInformation> skirtingProductsGlueConsumptionInformations = new ArrayList<>();
    private Collection<Integer> deletedSkirtingProductsGlueConsumptionInformationUids = new ArrayList<>();

    /**
     * Getters return the live collections, not copies, so adding to or clearing a returned
     * collection changes this wrapper and anything else holding it.
     */
    public Collection<DownloadCategory> getDownloadCategories() {
        return downloadCategories;
    }

    public Collection<String> getDeletedDownloadCategoryUids() {
        return deletedDownloadCategoryUids;
    }

    public Collection<DownloadItem> getDownloadItems() {
        return downloadItems;
    }

    public Collection<Integer> getDeletedDownloadItemUids() {
        return deletedDownloadItemUids;
    }

    public Collection<FloorCoveringColor> getFloorCoveringColors() {
        return floorCoveringColors;
    }

    public Collection<Integer> getDeletedFloorCoveringColorUids() {
        return deletedFloorCoveringColorUids;
    }

    public Collection<FloorCoveringIntensity> getFloorCoveringIntensities() {
        return floorCoveringIntensities;
    }

    public Collection<Integer> getDeletedFloorCoveringIntensityUids() {
        return deletedFloorCoveringIntensityUids;
    }

    public Collection<FloorCoveringStructure> getFloorCoveringStructures() {
        return floorCoveringStructures;
    }

    public Collection<Integer> getDeletedFloorCoveringStructureUids() {
        return deletedFloorCoveringStructureUids;
    }

    public Collection<FloorCoveringProducerCollection> getFloorCoveringProducerCollections() {
        return floorCoveringProducerCollections;
    }

    public Collection<Integer> getDeletedFloorCoveringProducerCollectionUids() {
        return deletedFloorCoveringProducerCollectionUids;
    }

    public Collection<FloorCoveringProducer> getFloorCoveringProducers() {
        return floorCoveringProducers;
    }

    public Collection<Integer> getDeletedFloorCoveringProducerUids() {
        return deletedFloorCoveringProducerUids;
    }

    public Collection<FloorCoveringProduct> getFloorCoveringProducts() {
        return floorCoveringProducts;
    }

    public Collection<String> getDeletedFloorCoveringProductUids() {
        return deletedFloorCoveringProductUids;
    }

    public Collection<SkirtingDecor> getSkirtingDecors() {
        return skirtingDecors;
    }

    public Collection<Integer> getDeletedSkirtingDecorUids() {
        return deletedSkirtingDecorUids;
    }

    public Collection<SkirtingProductCategory> getSkirtingProductCategories() {
        return skirtingProductCategories;
    }

    public Collection<Integer> getDeletedSkirtingProductCategoryUids() {
        return deletedSkirtingProductCategoryUids;
    }

    public Collection<SkirtingProductHeight> getSkirtingProductHeights() {
        return skirtingProductHeights;
    }

    public Collection<Integer> getDeletedSkirtingProductHeightUids() {
        return deletedSkirtingProductHeightUids;
    }

    public Collection<SkirtingProductProperty> getSkirtingProductProperties() {
        return skirtingProductProperties;
    }

    public Collection<Integer> getDeletedSkirtingProductPropertyUids() {
        return deletedSkirtingProductPropertyUids;
    }

    public Collection<SkirtingProduct> getSkirtingProducts() {
        return skirtingProducts;
    }

    public Collection<Integer> getDeletedSkirtingProductUids() {
        return deletedSkirtingProductUids;
    }

    public Collection<FloorCoveringProductFloorCoveringProducerCollectionRelation> getFloorCoveringProductsCollections() {
        return floorCoveringProductsCollections;
    }

    public Collection<FloorCoveringProductFloorCoveringProducerCollectionRelation> getDeletedFloorCoveringProductsCollections() {
        return deletedFloorCoveringProductsCollections;
    }

    public Collection<FloorCoveringProductSkirtingDecorRelation> getFloorCoveringProductsSuitingDecors() {
        return floorCoveringProductsSuitingDecors;
    }

    public Collection<FloorCoveringProductSkirtingDecorRelation> getDeletedFloorCoveringProductsSuitingDecors() {
        return deletedFloorCoveringProductsSuitingDecors;
    }

    public Collection<SkirtingProductSkirtingDecorRelation> getSkirtingProductsDecors() {
        return skirtingProductsDecors;
    }

    public Collection<SkirtingProductSkirtingDecorRelation> getDeletedSkirtingProductsDecors() {
        return deletedSkirtingProductsDecors;
    }

    public Collection<SkirtingProductSkirtingHeightRelation> getSkirtingProductsHeights() {
        return skirtingProductsHeights;
    }

    public Collection<SkirtingProductSkirtingHeightRelation> getDeletedSkirtingProductsHeights() {
        return deletedSkirtingProductsHeights;
    }

    public Collection<SkirtingProductSkirtingProductImageRelation> getSkirtingProductImages() {
        return skirtingProductImages;
    }

    public Collection<SkirtingProductSkirtingProductImageRelation> getDeletedSkirtingProductImages() {
        return deletedSkirtingProductImages;
    }

    public Collection<SkirtingProductSkirtingProductPropertyRelation> getSkirtingProductsProperties() {
        return skirtingProductsProperties;
    }

    public Collection<SkirtingProductSkirtingProductPropertyRelation> getDeletedSkirtingProductsProperties() {
        return deletedSkirtingProductsProperties;
    }

    public Collection<SkirtingProductGlueConsumptionInformation> getSkirtingProductsGlueConsumptionInformations() {
        return skirtingProductsGlueConsumptionInformations;
    }

    public Collection<Integer> getDeletedSkirtingProductsGlueConsumptionInformationUids() {
        return deletedSkirtingProductsGlueConsumptionInformationUids;
    }

    /**
     * Returns the Date instance the wrapper holds. Date is mutable, so calling setTime on the
     * result also changes what getLastDataUpdateAtTimestamp reports.
     */
    public Date getLastDataUpdateAt() {
        return lastDataUpdateAt;
    }

}
