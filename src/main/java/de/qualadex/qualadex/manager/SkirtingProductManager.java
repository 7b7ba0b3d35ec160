/*
 * Builds raw SQL strings for the skirting product, height, image relation and glue consumption
 * tables and runs them through DAO services that the private constructor fetches once from
 * CoreManager. The private query methods run synchronously and may throw. Each public ...Threaded
 * method wraps one of them in an Observable whose body runs on the queued executor only when a
 * subscriber subscribes; it emits one result and passes exceptions to onError. getSkirtingProducts
 * is the shared filter query: getSkirtingProductsThreaded uses it directly, and the glue
 * calculation method intersects its result with the products that have glue consumption rows.
 * Table and column fragments come from inherited helper methods.
 */
package de.qualadex.qualadex.manager;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductGlueConsumptionInformation;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductHeight;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.model.doellken.helper.SkirtingProductGlueConsumptionData;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductImageRelation;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.LocaleHelper;
import de.qualadex.qualadex.views.PropertyConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Gives access to SkirtingProduct objects handles the SkirtingDecor and SkirtingProperty related queries of the SkirtingProduct object associations.
 */
public class SkirtingProductManager extends AbstractManager {

    /**
     * Fetched once in the constructor and shared by every query of the singleton.
     */
    private IDaoService<SkirtingProduct, Integer> productDao;
    private IDaoService<SkirtingProductHeight, Integer> heightDao;
    private IDaoService<SkirtingProductSkirtingProductImageRelation, String> imagesDao;
    private IDaoService<SkirtingProductGlueConsumptionInformation, Integer> glueConsumptionInformationDao;

    /**
     * Created on the first getInstance call and reused afterwards, since the field is static.
     */
    private static SkirtingProductManager INSTANCE;

    /**
     * Name of the property that marks a product as notchable, keyed by the API locale code from
     * LocaleHelper; getSkirtingProducts compares it with the property name column.
     */
    private static final HashMap<String, String> PROPERTY_NAME_STANZBAR = new HashMap<String, String>() {{
        put("en", "Notchable");
        put("de",  "Stanzbar");
    }};

    /**
     * Private, so instances come only from getInstance; the four DAO services are resolved here,
     * at the first getInstance call, not once per query.
     */
    private SkirtingProductManager() {
        CoreManager coreManager = CoreManager.getInstance();
        this.productDao = coreManager.getDaoServiceByClass(SkirtingProduct.class);
        this.heightDao = coreManager.getDaoServiceByClass(SkirtingProductHeight.class);
        this.imagesDao = coreManager.getDaoServiceByClass(SkirtingProductSkirtingProductImageRelation.class);
        this.glueConsumptionInformationDao = coreManager.getDaoServiceByClass(SkirtingProductGlueConsumptionInformation.class);
    }

    public static SkirtingProductManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new SkirtingProductManager();
        }
        return INSTANCE;
    }

    /**
     * Synchronous primary key lookup. The callers in this class treat a null result as "no such
     * product".
     */
    private SkirtingProduct getSkirtingProductByUid(int uid) throws Exception {
        return productDao.queryById(uid);
    }

    /**
     * Nothing is queried when this method is called; the lookup runs on the queued executor when a
     * subscriber subscribes, and runs again for each new subscription. Whatever queryById returns,
     * including null, is emitted.
     */
    public Observable<SkirtingProduct> getSkirtingProductByUidThreaded(final int uid) {
        return Observable.create(new Observable.OnSubscribe<SkirtingProduct>() {
            @Override
            public void call(Subscriber<? super SkirtingProduct> subscriber) {
                try {
                    subscriber.onNext(getSkirtingProductByUid(uid));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Looks the uids up one query at a time, in array order, and emits a single list. Uids with no
     * product are dropped, so the list can be shorter than the array, and an empty array gives an
     * empty list. Example: for uids {3, 9, 4}, where 9 has no row, it emits [product 3, product
     * 4].
     */
    public Observable<List<SkirtingProduct>> getSkirtingProductsByUidThreaded(final int[] uids) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProduct>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProduct>> subscriber) {
                try {
                    List<SkirtingProduct> list = new ArrayList<SkirtingProduct>();
                    SkirtingProduct product;
                    for(int uid : uids) {
                        product = getSkirtingProductByUid(uid);
                        if(product != null) {
                            list.add(product);
                        }
                    }
                    subscriber.onNext(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Returns the first image relation of the product whose image type contains type as a
     * substring. It returns null when either argument is null or when no row matches. Because type
     * is wrapped in % wildcards, type "side" also matches a stored type such as "sideview"; LIMIT
     * 1 leaves the choice among several matches to the database. Runs on the caller's thread.
     */
    public SkirtingProductSkirtingProductImageRelation getImageRelationForProductAndType(SkirtingProduct product, String type) throws Exception {
        if(product == null || type == null) {
            return null;
        }

        String query = "SELECT " + allColumnsOfSkirtingProductImageRelation()
                + " FROM " + productImageRelationTableWithAbbr()
                + " WHERE " + skirtingProductImageType() + " LIKE \"%" + type + "%\" AND " + productImageRelProductUid() + " = " + product.getUid()
                + " LIMIT 1";

        // A null result and an empty list are both treated as no match.
        List<SkirtingProductSkirtingProductImageRelation> result = imagesDao.getObjectsByRawQuery(query);
        if(result == null || result.size() == 0) {
            return null;
        } else {
            return result.get(0);
        }
    }

    /**
     * Loads every height row; the glue methods use the result as an in-memory lookup table instead
     * of querying each height separately.
     */
    private List<SkirtingProductHeight> getAllSkirtingProductHeights() throws Exception {
        String query = "SELECT * FROM " + heightTableWithAbbr();

        return heightDao.getObjectsByRawQuery(query);
    }

    /**
     * Selects the heights linked to the product through the product-height relation table. Because
     * of IN, each height appears once even if several relation rows link it.
     */
    private List<SkirtingProductHeight> getSkirtingProductHeightForProductUid(Integer productUid) throws Exception {
        String query = "SELECT * FROM " + heightTableWithAbbr() + " WHERE " + heightUid() + " IN ("
                + " SELECT " + productHeightRelHeightUid() + " FROM " + productHeightRelationTableWithAbbr()
                + " WHERE " + productHeightRelProductUid() + " = " + productUid + " )";

        return heightDao.getObjectsByRawQuery(query);
    }

    /**
     * A null productUid is concatenated as the text null, and "= null" in the subquery matches no
     * rows.
     */
    public Observable<List<SkirtingProductHeight>> getSkirtingProductHeightForProductUidThreaded(final Integer productUid) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProductHeight>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProductHeight>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingProductHeightForProductUid(productUid));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * product.getUid() is read inside call, so a null product fails on the executor and reaches
     * the subscriber through onError, not as an exception thrown here.
     */
    public Observable<List<SkirtingProductHeight>> getSkirtingProductHeightForProductThreaded(final SkirtingProduct product) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProductHeight>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProductHeight>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingProductHeightForProductUid(product.getUid()));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Selects the products linked to the decor through the product-decor relation table; IN keeps
     * each product once. There is no ORDER BY, so the database decides the order.
     */
    private List<SkirtingProduct> getSkirtingProductsForSkirtingDecorUid(Integer decorUid) throws Exception {
        String query = "SELECT * FROM " + productTableWithAbbr() + " WHERE " + productUid() + " IN ("
                + " SELECT " + productDecorRelProductUid() + " FROM " + productDecorRelationTableWithAbbr()
                + " WHERE " + productDecorRelDecorUid() + " = " + decorUid + " )";

        return productDao.getObjectsByRawQuery(query);
    }

    public Observable<List<SkirtingProduct>> getSkirtingProductsForSkirtingDecorUidThreaded(final Integer uid) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProduct>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProduct>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingProductsForSkirtingDecorUid(uid));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * A null decor fails inside call and is reported through onError.
     */
    public Observable<List<SkirtingProduct>> getSkirtingProductsForSkirtingDecorThreaded(final SkirtingDecor decor) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProduct>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProduct>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingProductsForSkirtingDecorUid(decor.getUid()));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Builds one SELECT over the product table and returns the rows sorted by the sorting index
     * column. The notchable condition always applies, the root property and every config in
     * withPropertyList must all be matched, and a non-empty productName adds a substring match on
     * the name. An empty withPropertyList is treated the same as null.
     */
    private List<SkirtingProduct> getSkirtingProducts(SkirtingProductProperty skirtingProductProperty, List<PropertyConfig> withPropertyList, boolean stanzbar, String productName) throws Exception {

        String query = "";

        // With stanzbar true this keeps only products that have a property named with the locale's
        // PROPERTY_NAME_STANZBAR value; with false, NOT IN keeps only products without that
        // property. Every query built here carries this condition, so one of the two groups is
        // always excluded.
        String stanzbarSubQuery = productUid()
                + (stanzbar ? "" : " NOT ") + " IN ( SELECT " + productUid() + " FROM " + productTableWithAbbr() + ", " + productPropertyRelationTableWithAbbr() + ", " + propertyTableWithAbbr()
                + " WHERE " + productPropertyRelProductUid() + " = " + productUid() + " AND " + productPropertyRelPropertyUid() + " = " + propertyUid() + " AND " + propertyName() + " = \"" + PROPERTY_NAME_STANZBAR.get(LocaleHelper.getInstance().getLocaleForApi()) + "\" )";

        // Stays null for a null or empty name; no name condition is added then.
        String productNameClause = null;
        if(productName != null && productName.length() > 0) {
            // Double quotes are doubled so the search text cannot leave the string literal
            productNameClause = productName() + " LIKE \"%" + productName.replace("\"", "\"\"") + "%\"";
        }

        // Neither root, nor child properties specified, just return all products
        // except the ones with "Stanzbar" prop
        // or except the ones without "Stanzbar" prop if param stanzbar == true
        if(skirtingProductProperty == null && (withPropertyList == null || withPropertyList.size() <= 0)) {
            query = "SELECT " + allColumnsOfProduct() + " FROM " + productTableWithAbbr()
                    + " WHERE " + stanzbarSubQuery;

        } else {
            int numWithClauses;

            // Query to get product UIDs having specified root property in product property relations
            String rootPropertySubQuery = "";
            // The root clause matches joined rows whose property is the root itself. It opens two
            // parentheses but closes only one; the outer parenthesis is closed after the config
            // clauses have been appended.
            if(skirtingProductProperty != null) {
                rootPropertySubQuery = " ( ( "
                        + propertyUid() + " = " + skirtingProductProperty.getUid()
                        + " AND " + propertyUid() + " = " + productPropertyRelPropertyUid() + " )";

                // If: specific child properties are also specified, separate the list of with-clauses and the first root property with an OR
                if(withPropertyList != null && withPropertyList.size() > 0) {
                    rootPropertySubQuery += " OR ";
                }
            } else {
                // Without a root property only the outer parenthesis is opened, so the first
                // config clause follows directly, with no leading OR.
                rootPropertySubQuery = " ( ";
            }

            // If: optional child property list is specified, build additional clauses from the configs
            // for building the sub query to select products with child properties
            if(withPropertyList != null && withPropertyList.size() > 0) {
                PropertyConfig propertyConfig;
                List<String> propertyKeys;
                // Each config becomes one parenthesised alternative, joined to the others by OR,
                // that matches a joined row whose property name is LIKE any of the config's keys.
                // Example: root uid 5 and one config with keys A and B give ( ( uid = 5 AND uid =
                // relProp ) OR ( relProp = uid AND ( name LIKE "A" OR name LIKE "B" )) ). Keys are
                // used as patterns exactly as given.
                for(int i = 0; i < withPropertyList.size(); i++) {
                    propertyConfig = withPropertyList.get(i);
                    if(i > 0) {
                        rootPropertySubQuery += " OR ";
                    }
                    rootPropertySubQuery += " ( ";
                    rootPropertySubQuery += productPropertyRelPropertyUid() + " = " + propertyUid() + " AND ";

                    rootPropertySubQuery += " ( ";
                    propertyKeys = propertyConfig.getPropertyKeys();
                    for(int j = 0; j < propertyKeys.size(); j++) {
                        String key = propertyKeys.get(j);
                        if(j > 0) {
                            rootPropertySubQuery += " OR ";
                        }
                        rootPropertySubQuery += propertyName() + " LIKE " + "\"" + key + "\"";
                    }
                    rootPropertySubQuery += " )) ";
                }
            }
            rootPropertySubQuery += " ) ";

            // Counts one expected match for the root and one for each config. HAVING keeps a
            // product only when its number of matching relation-property rows equals this count.
            // With a root and two configs a product needs exactly 3 matching rows: a product that
            // matches only the root and one config has 2 and is dropped, and a product with two
            // properties matching the same config counts that config twice.
            numWithClauses = (skirtingProductProperty != null ? 1 : 0) + (withPropertyList != null ? withPropertyList.size() : 0);
            // Listing the relation and property tables in FROM makes a cross join, which the
            // clauses above restrict; the matching rows are grouped per product uid and counted.
            String propertyConditionSelectClause = productUid()
                    + " IN ( SELECT DISTINCT " + productPropertyRelProductUid() + " FROM " + productPropertyRelationTableWithAbbr() + ", " + propertyTableWithAbbr()
                    + " WHERE " + rootPropertySubQuery
                    + " GROUP BY " + productPropertyRelProductUid()
                    + " HAVING count(" + productPropertyRelProductUid() + ") = " + numWithClauses + ")";

            query = "SELECT DISTINCT " + allColumnsOfProduct() + " FROM " + productTableWithAbbr()
                    + " WHERE " + stanzbarSubQuery
                    + " AND " + propertyConditionSelectClause;
        }

        // Appended with AND in both branches, because both queries already have a WHERE clause,
        // and before ORDER BY, which has to come last.
        if(productNameClause != null) {
            query += " AND " + productNameClause;
        }

        query += " ORDER BY " + productSortingIndex() + " ASC";

        return productDao.getObjectsByRawQuery(query);
    }

    /**
     * The arguments are captured as passed and read only when a subscriber subscribes, so a list
     * that changes in between is queried in its changed form.
     */
    public Observable<List<SkirtingProduct>> getSkirtingProductsThreaded(final SkirtingProductProperty rootProperty, final List<PropertyConfig> withPropertyList, final boolean stanzbar, final String nameSearchString) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProduct>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProduct>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingProducts(rootProperty, withPropertyList, stanzbar, nameSearchString));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Every glue consumption row; used to find which products have any consumption data at all.
     */
    private List<SkirtingProductGlueConsumptionInformation> getAllGlueConsumptionInformations() throws Exception {
        String query = "SELECT * FROM " + skirtingProductGlueConsumptionInformationTableWithAbbr();
        return glueConsumptionInformationDao.getObjectsByRawQuery(query);
    }

    private List<SkirtingProductGlueConsumptionInformation> getGlueConsumptionInformationsForProductUid(Integer productUid) throws Exception {
        String query = "SELECT * FROM " + skirtingProductGlueConsumptionInformationTableWithAbbr()
                +  " WHERE " + skirtingProductGlueConsumptionInformationProductUid() + " = " + productUid + " ";

        return glueConsumptionInformationDao.getObjectsByRawQuery(query);
    }

    /**
     * Emits the products that pass the same filters as getSkirtingProductsThreaded and also have
     * at least one glue consumption row whose product and height both exist. The filter query
     * decides the order; the glue rows decide only which products stay.
     */
    public Observable<List<SkirtingProduct>> getSkirtingProductsForGlueCalculationThreaded(final SkirtingProductProperty rootProperty, final List<PropertyConfig> withPropertyList, final boolean stanzbar, final String nameSearchString) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProduct>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProduct>>  subscriber) {
                try {
                    // Both tables are loaded in full once; each glue row then costs one product
                    // query plus a linear scan of the heights.
                    List<SkirtingProductGlueConsumptionInformation> list = getAllGlueConsumptionInformations();
                    List<SkirtingProductHeight> heights = getAllSkirtingProductHeights();
                    SkirtingProduct product;
                    SkirtingProductHeight measuredHeight;
                    HashMap<Integer, SkirtingProduct> productHashMap = new HashMap<Integer, SkirtingProduct>();
                    for(SkirtingProductGlueConsumptionInformation info : list) {

                        product = getSkirtingProductByUid(info.getSkirtingProductUid());

                        // Get related height
                        measuredHeight = null;
                        for(SkirtingProductHeight height : heights) {
                            if(height.getUid() == info.getSkirtingProductHeightUid()) {
                                measuredHeight = height;
                                break;
                            }
                        }

                        // Only a row that resolves to both a product and a height makes its
                        // product eligible. Rows missing either are logged and ignored, and
                        // further rows for a product already recorded change nothing.
                        if(product != null && measuredHeight != null) {
                            if(!productHashMap.containsKey(product.getUid())) {
                                productHashMap.put(product.getUid(), product);
                            }
                        } else {
                            TDLog.i("Could not find associated SkirtingProduct or SkirtingProductHeight for SkirtingProductGlueConsumptionInformation with uid " + info.getUid());
                        }
                    }

                    // Keeps products by uid. Example: if the filter returns products 7, 2 and 9
                    // and only 2 and 9 have usable glue rows, the result is [2, 9].
                    List<SkirtingProduct> completeList = getSkirtingProducts(rootProperty, withPropertyList, stanzbar, nameSearchString);
                    List<SkirtingProduct> returnList = new ArrayList<SkirtingProduct>();
                    for(SkirtingProduct skirtingProduct : completeList) {
                        if(productHashMap.containsKey(skirtingProduct.getUid())) {
                            returnList.add(skirtingProduct);
                        }
                    }
                    subscriber.onNext(returnList);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Builds a per-height consumption map for one product and emits it together with the product.
     * It emits null when the product does not exist or when none of its glue rows points to a
     * known height.
     */
    public Observable<SkirtingProductGlueConsumptionData> getSkirtingProductGlueConsumptionDataForUidThreaded(final Integer skirtingProductUid) {
        return Observable.create(new Observable.OnSubscribe<SkirtingProductGlueConsumptionData>() {
            @Override
            public void call(Subscriber<? super SkirtingProductGlueConsumptionData>  subscriber) {
                try {
                    SkirtingProduct skirtingProduct = getSkirtingProductByUid(skirtingProductUid);
                    List<SkirtingProductGlueConsumptionInformation> informations = getGlueConsumptionInformationsForProductUid(skirtingProductUid);
                    HashMap<SkirtingProductHeight, SkirtingProductGlueConsumptionData.Consumption> consumptionHashMap = new HashMap<SkirtingProductHeight, SkirtingProductGlueConsumptionData.Consumption>();
                    SkirtingProductHeight measuredHeight = null;

                    List<SkirtingProductHeight> heights = getAllSkirtingProductHeights();
                    for(SkirtingProductGlueConsumptionInformation glueConsumptionInformation : informations) {

                        // The height uid is unboxed by intValue below, so a row with a null height
                        // uid throws and the stream ends in onError.
                        Integer skirtingProductHeightUid = glueConsumptionInformation.getSkirtingProductHeightUid();
                        measuredHeight = null;
                        for(SkirtingProductHeight height : heights) {
                            if(height.getUid() == skirtingProductHeightUid.intValue()) {
                                measuredHeight = height;
                                break;
                            }
                        }

                        // Rows whose height uid matches no loaded height are skipped without
                        // logging. Two rows that resolve to the same height object share one key,
                        // so the later row replaces the earlier row's consumption.
                        if(measuredHeight != null) {
                            SkirtingProductGlueConsumptionData.Consumption consumption = new SkirtingProductGlueConsumptionData.Consumption();
                            consumption.setSkirtingProductGlueConsumptionInGramsPerMeter(glueConsumptionInformation.getSkirtingProductGlueConsumptionInGramsPerMeter());
                            consumption.setSkirtingProductGlueConsumptionInSticksPerMeter(glueConsumptionInformation.getSkirtingProductGlueConsumptionInSticksPerMeter());
                            consumptionHashMap.put(measuredHeight, consumption);
                        }
                    }

                    SkirtingProductGlueConsumptionData skirtingProductGlueConsumptionData = null;
                    if(skirtingProduct != null && !consumptionHashMap.isEmpty()) {
                        skirtingProductGlueConsumptionData = new SkirtingProductGlueConsumptionData();
                        skirtingProductGlueConsumptionData.setSkirtingProduct(skirtingProduct);
                        skirtingProductGlueConsumptionData.setSkirtingProductHeightConsumptionHashMap(consumptionHashMap);
                    }
                    // null goes through onNext, so subscribers get a null value rather than an
                    // error when there is no data.
                    subscriber.onNext(skirtingProductGlueConsumptionData);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }
}
