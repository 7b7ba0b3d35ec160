/*
 * Base for query-building classes: it holds the table names, short aliases and column names of the
 * product, decor, floor covering and download schema, plus static helpers that join them into SQL
 * text. tableWithAbbr gives the FROM-clause piece "SkirtingProduct p", columnFromAbbrTable gives
 * the qualified column "p.uid", and the named helpers fix each table to its alias. A qualified
 * column resolves only if the query's FROM clause uses the matching TableWithAbbr helper built on
 * the same alias constant.
 */
package de.qualadex.qualadex.manager;

public abstract class AbstractManager {

    // TABLES

    protected static final String DECOR_TABLE = "SkirtingDecor";
    protected static final String PRODUCT_TABLE = "SkirtingProduct";
    protected static final String PROPERTY_TABLE = "SkirtingProductProperty";
    protected static final String HEIGHT_TABLE = "SkirtingProductHeight";
    protected static final String DOWNLOAD_CATEGORY_TABLE = "DownloadCategory";
    protected static final String DOWNLOAD_ITEM_TABLE = "DownloadItem";
    protected static final String DOWNLOAD_ASSET_TABLE = "DownloadAsset";
    protected static final String FLOOR_PRODUCT_TABLE = "FloorCoveringProduct";
    protected static final String FLOOR_PRODUCER_TABLE = "FloorCoveringProducer";
    protected static final String FLOOR_PRODUCER_COLLECTION_TABLE = "FloorCoveringProducerCollection";

    /**
     * These join tables are queried through the Rel helpers further down, which qualify their uid
     * columns, for example pdr.skirtingProductUid.
     */
    protected static final String PRODUCT_GLUE_CONSUMPTION_INFORMATION_TABLE = "SkirtingProductGlueConsumptionInformation";
    protected static final String PRODUCT_DECOR_RELATION_TABLE = "SkirtingProductSkirtingDecorRelation";
    protected static final String PRODUCT_PROPERTY_RELATION_TABLE = "SkirtingProductSkirtingProductPropertyRelation";
    protected static final String PRODUCT_HEIGHT_RELATION_TABLE = "SkirtingProductSkirtingProductHeightRelation";
    protected static final String FLOOR_PRODUCT_PRODUCER_COLLECTION_RELATION_TABLE = "FloorCoveringProductFloorCoveringProducerCollectionRelation";
    protected static final String FLOOR_PRODUCT_DECOR_RELATION_TABLE = "FloorCoveringProductSkirtingDecorRelation";
    protected static final String PRODUCT_IMAGE_RELATION_TABLE = "SkirtingProductSkirtingProductImageRelation";

    // TABLE ABBREVIATION

    protected static final String DECOR_ABBR = "d";
    /**
     * Each table has its own alias and no two aliases are equal, so any set of these tables can be
     * joined in one query without clashes. The letters follow no single scheme (the floor producer
     * is fpc, its collection fpcc), so pick aliases by constant, not by their letters.
     */
    protected static final String PRODUCT_ABBR = "p";
    protected static final String PROPERTY_ABBR = "pr";
    protected static final String HEIGHT_ABBR = "h";
    protected static final String DOWNLOAD_CATEGORY_ABBR = "dc";
    protected static final String DOWNLOAD_ASSET_ABBR = "da";
    protected static final String DOWNLOAD_ITEM_ABBR = "di";
    protected static final String FLOOR_PRODUCT_ABBR = "fp";
    protected static final String FLOOR_PRODUCER_ABBR = "fpc";
    protected static final String FLOOR_PRODUCER_COLLECTION_ABBR = "fpcc";

    /**
     * Relation aliases are the prefixes the Rel helpers put on their columns, e.g.
     * productDecorRelDecorUid() gives pdr.skirtingDecorUid.
     */
    protected static final String PRODUCT_GLUE_CONSUMPTION_INFORMATION_ABBR = "pgci";
    protected static final String PRODUCT_DECOR_RELATION_ABBR = "pdr";
    protected static final String PRODUCT_PROPERTY_RELATION_ABBR = "ppr";
    protected static final String PRODUCT_HEIGHT_RELATION_ABBR = "phr";
    protected static final String FLOOR_PRODUCT_PRODUCER_COLLECTION_RELATION_ABBR = "fppr";
    protected static final String FLOOR_PRODUCT_DECOR_RELATION_ABBR = "fpdr";
    protected static final String PRODUCT_IMAGE_RELATION_ABBR = "pir";

    // COLUMNS

    protected static final String NAME_COLUMN = "name";
    /**
     * Column constants are bare names. The same name is shared by several tables, so it is
     * qualified with an alias before use.
     */
    protected static final String TITLE_COLUMN = "title";
    protected static final String OLD_NAME_COLUMN = "nameOld";
    protected static final String HAS_PARENT_COLUMN = "hasParent";
    protected static final String PARENT_UID_COLUMN = "parentUid";
    protected static final String PRODUCER_UID_COLUMN = "producerUid";
    protected static final String SORTING_INDEX_COLUMN = "sortingIndex";
    protected static final String ENTITY_FILE_ID_COLUMN = "entityFileId";
    protected static final String SKIRTING_PRODUCT_IMAGE_TYPE_COLUMN = "type";

    protected static final String UID_COLUMN = "uid";
    /**
     * Link column names are shared between tables. skirtingProductUid appears in the decor,
     * property, height and image relations and in the glue information table, and skirtingDecorUid
     * appears in both the product and the floor product decor relations.
     */
    protected static final String DECOR_UID_COLUMN = "skirtingDecorUid";
    protected static final String PRODUCT_UID_COLUMN = "skirtingProductUid";
    protected static final String PROPERTY_UID_COLUMN = "skirtingProductPropertyUid";
    /**
     * The height link is named productHeightUid, without the skirting prefix that the product and
     * property links use.
     */
    protected static final String HEIGHT_UID_COLUMN = "productHeightUid";
    protected static final String FLOOR_PRODUCT_UID_COLUMN = "floorCoveringProductUid";
    protected static final String FLOOR_PRODUCER_COLLECTION_UID_COLUMN = "floorCoveringProducerCollectionUid";
    protected static final String DOWNLOAD_CATEGORY_UID_COLUMN = "downloadCategoryUid";

    // QUERY TABLES

    protected static String tableWithAbbr(String table, String abbr) {
        // Table and alias are joined by a single space with no AS, e.g. (DECOR_TABLE, DECOR_ABBR)
        // gives "SkirtingDecor d". Values are inserted as they are, with no quoting.
        return table + " " + abbr;
    }

    protected static String columnFromAbbrTable(String abbr, String column) {
        // Produces alias.column, e.g. ("fp", "name") gives "fp.name".
        return abbr + "." + column;
    }

    protected static String decorTableWithAbbr() {
        return tableWithAbbr(DECOR_TABLE, DECOR_ABBR);
    }

    protected static String productTableWithAbbr() {
        return tableWithAbbr(PRODUCT_TABLE, PRODUCT_ABBR);
    }

    protected static String propertyTableWithAbbr() {
        return tableWithAbbr(PROPERTY_TABLE, PROPERTY_ABBR);
    }

    protected static String heightTableWithAbbr() {
        return tableWithAbbr(HEIGHT_TABLE, HEIGHT_ABBR);
    }

    protected static String floorProductTableWithAbbr() {
        return tableWithAbbr(FLOOR_PRODUCT_TABLE, FLOOR_PRODUCT_ABBR);
    }

    protected static String floorProducerTableWithAbbr() {
        return tableWithAbbr(FLOOR_PRODUCER_TABLE, FLOOR_PRODUCER_ABBR);
    }

    protected static String floorProducerCollectionTableWithAbbr() {
        return tableWithAbbr(FLOOR_PRODUCER_COLLECTION_TABLE, FLOOR_PRODUCER_COLLECTION_ABBR);
    }

    protected static String downloadCategoryTableWithAbbr() {
        return tableWithAbbr(DOWNLOAD_CATEGORY_TABLE, DOWNLOAD_CATEGORY_ABBR);
    }

    /**
     * The download tables use the aliases dc, di and da. downloadItemCategoryUid and entityFileId
     * below refer to the last two.
     */
    protected static String downloadItemTableWithAbbr() {
        return tableWithAbbr(DOWNLOAD_ITEM_TABLE, DOWNLOAD_ITEM_ABBR);
    }

    protected static String downloadAssetTableWithAbbr() {
        return tableWithAbbr(DOWNLOAD_ASSET_TABLE, DOWNLOAD_ASSET_ABBR);
    }

    /**
     * Gives "SkirtingProductGlueConsumptionInformation pgci", which pairs with
     * skirtingProductGlueConsumptionInformationProductUid near the end.
     */
    protected static String skirtingProductGlueConsumptionInformationTableWithAbbr() {
        return tableWithAbbr(PRODUCT_GLUE_CONSUMPTION_INFORMATION_TABLE, PRODUCT_GLUE_CONSUMPTION_INFORMATION_ABBR);
    }

    protected static String productDecorRelationTableWithAbbr() {
        return tableWithAbbr(PRODUCT_DECOR_RELATION_TABLE, PRODUCT_DECOR_RELATION_ABBR);
    }

    protected static String productPropertyRelationTableWithAbbr() {
        return tableWithAbbr(PRODUCT_PROPERTY_RELATION_TABLE, PRODUCT_PROPERTY_RELATION_ABBR);
    }

    protected static String productHeightRelationTableWithAbbr() {
        return tableWithAbbr(PRODUCT_HEIGHT_RELATION_TABLE, PRODUCT_HEIGHT_RELATION_ABBR);
    }

    protected static String floorProductProducerCollectionRelationTableWithAbbr() {
        return tableWithAbbr(FLOOR_PRODUCT_PRODUCER_COLLECTION_RELATION_TABLE, FLOOR_PRODUCT_PRODUCER_COLLECTION_RELATION_ABBR);
    }

    protected static String productImageRelationTableWithAbbr() {
        return tableWithAbbr(PRODUCT_IMAGE_RELATION_TABLE, PRODUCT_IMAGE_RELATION_ABBR);
    }

    /**
     * Floor products are tied to the same SkirtingDecor table as skirting products, through this
     * relation's fpdr.skirtingDecorUid.
     */
    protected static String floorProductDecorRelationTableWithAbbr() {
        return tableWithAbbr(FLOOR_PRODUCT_DECOR_RELATION_TABLE, FLOOR_PRODUCT_DECOR_RELATION_ABBR);
    }

    // QUERY ENTITY UID

    protected static String uidFromEntityTableAbbr(String abbr) {
        // Works for any entity alias whose table has a uid column, e.g. decorUid() gives "d.uid".
        // The helpers below pass only entity aliases.
        return columnFromAbbrTable(abbr, UID_COLUMN);
    }

    protected static String decorUid() {
        return uidFromEntityTableAbbr(DECOR_ABBR);
    }

    protected static String productUid() {
        return uidFromEntityTableAbbr(PRODUCT_ABBR);
    }

    protected static String propertyUid() {
        return uidFromEntityTableAbbr(PROPERTY_ABBR);
    }

    protected static String heightUid() {
        return uidFromEntityTableAbbr(HEIGHT_ABBR);
    }

    protected static String floorCoveringProductUid() {
        return uidFromEntityTableAbbr(FLOOR_PRODUCT_ABBR);
    }

    /**
     * Gives fpc.uid, the producer's own id. collectionFloorProducerUid further down gives
     * fpcc.producerUid, the producer column on the collection side.
     */
    protected static String floorCoveringProducerUid() {
        return uidFromEntityTableAbbr(FLOOR_PRODUCER_ABBR);
    }

    protected static String floorCoveringProducerCollectionUid() {
        return uidFromEntityTableAbbr(FLOOR_PRODUCER_COLLECTION_ABBR);
    }

    protected static String downloadCategoryUid() {
        return uidFromEntityTableAbbr(DOWNLOAD_CATEGORY_ABBR);
    }

    protected static String entityFileId() {
        // Gives da.entityFileId, so the download asset table must be in the query under the alias
        // da.
        return columnFromAbbrTable(DOWNLOAD_ASSET_ABBR, ENTITY_FILE_ID_COLUMN);
    }

    // QUERY RELATION PRODUCT < > DECOR

    protected static String productDecorRelProductUid() {
        // Gives pdr.skirtingProductUid. Paired with productUid() (p.uid), it links the product
        // side of the relation.
        return columnFromAbbrTable(PRODUCT_DECOR_RELATION_ABBR, PRODUCT_UID_COLUMN);
    }

    protected static String productDecorRelDecorUid() {
        return columnFromAbbrTable(PRODUCT_DECOR_RELATION_ABBR, DECOR_UID_COLUMN);
    }

    // QUERY RELATION PRODUCT < > PROPERTY

    protected static String productPropertyRelProductUid() {
        return columnFromAbbrTable(PRODUCT_PROPERTY_RELATION_ABBR, PRODUCT_UID_COLUMN);
    }

    protected static String productPropertyRelPropertyUid() {
        return columnFromAbbrTable(PRODUCT_PROPERTY_RELATION_ABBR, PROPERTY_UID_COLUMN);
    }

    // QUERY RELATION PRODUCT < > HEIGHT

    protected static String productHeightRelProductUid() {
        return columnFromAbbrTable(PRODUCT_HEIGHT_RELATION_ABBR, PRODUCT_UID_COLUMN);
    }

    protected static String productHeightRelHeightUid() {
        return columnFromAbbrTable(PRODUCT_HEIGHT_RELATION_ABBR, HEIGHT_UID_COLUMN);
    }

    // QUERY RELATION FLOOR PRODUCT < > COLLECTION

    protected static String floorProductProducerColRelProductUid() {
        // Gives fppr.floorCoveringProductUid. Its partner,
        // fppr.floorCoveringProducerCollectionUid, comes from the next helper.
        return columnFromAbbrTable(FLOOR_PRODUCT_PRODUCER_COLLECTION_RELATION_ABBR, FLOOR_PRODUCT_UID_COLUMN);
    }

    protected static String floorProductProducerColRelProducerColUid() {
        return columnFromAbbrTable(FLOOR_PRODUCT_PRODUCER_COLLECTION_RELATION_ABBR, FLOOR_PRODUCER_COLLECTION_UID_COLUMN);
    }

    // QUERY RELATION PRODUCT < > IMAGE

    protected static String productImageRelProductUid() {
        // The image relation has only a product-side helper here. Its type column is reached
        // through skirtingProductImageType, and all its columns through
        // allColumnsOfSkirtingProductImageRelation.
        return columnFromAbbrTable(PRODUCT_IMAGE_RELATION_ABBR, PRODUCT_UID_COLUMN);
    }

    // QUERY RELATION FLOOR PRODUCT < > DECOR

    protected static String floorProductDecorRelProductUid() {
        return columnFromAbbrTable(FLOOR_PRODUCT_DECOR_RELATION_ABBR, FLOOR_PRODUCT_UID_COLUMN);
    }

    protected static String floorProductDecorRelDecorUid() {
        return columnFromAbbrTable(FLOOR_PRODUCT_DECOR_RELATION_ABBR, DECOR_UID_COLUMN);
    }

    // QUERY IMAGE TYPE

    protected static String skirtingProductImageType() {
        return columnFromAbbrTable(PRODUCT_IMAGE_RELATION_ABBR, SKIRTING_PRODUCT_IMAGE_TYPE_COLUMN);
    }

    protected static String skirtingProductGlueConsumptionInformationProductUid() {
        // Gives pgci.skirtingProductUid, the glue information row's link to a product.
        return columnFromAbbrTable(PRODUCT_GLUE_CONSUMPTION_INFORMATION_ABBR, PRODUCT_UID_COLUMN);
    }

    // QUERY DOWNLOAD ITEM PARENT UID

    protected static String downloadItemCategoryUid() {
        // Gives di.downloadCategoryUid, which lines up with downloadCategoryUid() (dc.uid).
        return columnFromAbbrTable(DOWNLOAD_ITEM_ABBR, DOWNLOAD_CATEGORY_UID_COLUMN);
    }

    // QUERY ALL COLUMNS

    protected static String allColumnsOfTableAbbr(String abbr) {
        // Produces alias.* to select every column of one joined table, e.g. "p.*", without pulling
        // in the columns of the other joined tables.
        return abbr + ".*";
    }

    protected static String allColumnsOfProduct() {
        return allColumnsOfTableAbbr(PRODUCT_ABBR);
    }

    protected static String allColumnsOfFloorCoveringProductProducerCollectionRelation() {
        // Gives fppr.*, all columns of the floor product to collection relation.
        return allColumnsOfTableAbbr(FLOOR_PRODUCT_PRODUCER_COLLECTION_RELATION_ABBR);
    }

    protected static String allColumnsOfSkirtingProductImageRelation() {
        return allColumnsOfTableAbbr(PRODUCT_IMAGE_RELATION_ABBR);
    }

    protected static String propertyParentUid() {
        // Gives pr.parentUid on the property table.
        return columnFromAbbrTable(PROPERTY_ABBR, PARENT_UID_COLUMN);
    }

    protected static String collectionFloorProducerUid() {
        return columnFromAbbrTable(FLOOR_PRODUCER_COLLECTION_ABBR, PRODUCER_UID_COLUMN);
    }

    // QUERY NAME & OLD NAME

    protected static String nameFromEntityTableAbbr(String abbr) {
        // Both name helpers take any alias. oldNameFromEntityTableAbbr is used here only for
        // decor, giving d.nameOld.
        return columnFromAbbrTable(abbr, NAME_COLUMN);
    }

    protected static String oldNameFromEntityTableAbbr(String abbr) {
        return columnFromAbbrTable(abbr, OLD_NAME_COLUMN);
    }

    protected static String decorName() {
        return nameFromEntityTableAbbr(DECOR_ABBR);
    }

    protected static String oldDecorName() {
        return oldNameFromEntityTableAbbr(DECOR_ABBR);
    }

    protected static String productName() {
        return nameFromEntityTableAbbr(PRODUCT_ABBR);
    }

    protected static String propertyName() {
        return nameFromEntityTableAbbr(PROPERTY_ABBR);
    }

    protected static String floorProductName() {
        return nameFromEntityTableAbbr(FLOOR_PRODUCT_ABBR);
    }

    protected static String floorProducerName() {
        return nameFromEntityTableAbbr(FLOOR_PRODUCER_ABBR);
    }

    protected static String floorProducerCollectionName() {
        return nameFromEntityTableAbbr(FLOOR_PRODUCER_COLLECTION_ABBR);
    }

    protected static String downloadCategoryName() {
        return nameFromEntityTableAbbr(DOWNLOAD_CATEGORY_ABBR);
    }

    protected static String downloadItemTitle() {
        // Download items use a title column, di.title, not name.
        return columnFromAbbrTable(DOWNLOAD_ITEM_ABBR, TITLE_COLUMN);
    }

    // QUERY SORTING INDEX

    protected static String productSortingIndex() {
        // Only the product table has a sorting-index helper: p.sortingIndex.
        return columnFromAbbrTable(PRODUCT_ABBR, SORTING_INDEX_COLUMN);
    }

    protected static String downloadCategoryHasParent() {
        // Gives dc.hasParent on the download category table.
        return columnFromAbbrTable(DOWNLOAD_CATEGORY_ABBR, HAS_PARENT_COLUMN);
    }

}
