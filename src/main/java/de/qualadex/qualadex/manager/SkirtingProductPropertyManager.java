/*
 * Reads skirting product properties through one DAO service that the private constructor fetches
 * from CoreManager, using raw SQL built from inherited table and column helpers. The synchronous
 * query methods throw on failure. The ...Threaded methods wrap them in Observables that run on the
 * queued executor when a subscriber subscribes and emit one result each.
 */
package de.qualadex.qualadex.manager;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.LocaleHelper;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Gives access to SkirtingProductProperty objects and handles the SkirtingProduct related queries of the property associations.
 */
public class SkirtingProductPropertyManager extends AbstractManager {

    private IDaoService<SkirtingProductProperty, Integer> propertyDao;

    private static SkirtingProductPropertyManager INSTANCE;

    /**
     * Name of the root property whose child properties make up the floor filter, keyed by the API
     * locale code.
     */
    private static final HashMap<String, String> PROPERTY_NAME_ROOT = new HashMap<String, String>() {{
        put("en", "Flooring/use");
        put("de",  "Boden/Einsatz");
    }};

    private SkirtingProductPropertyManager() {
        this.propertyDao = CoreManager.getInstance().getDaoServiceByClass(SkirtingProductProperty.class);
    }

    /**
     * Creates the instance on the first call and returns the same instance afterwards.
     */
    public static SkirtingProductPropertyManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new SkirtingProductPropertyManager();
        }
        return INSTANCE;
    }

    private SkirtingProductProperty getSkirtingPropertyForPropertyUid(Integer uid) throws Exception {
        return propertyDao.queryById(uid);
    }

    /**
     * Unlike the other wrappers, this one calls onCompleted only after a successful onNext, so a
     * failed lookup ends with onError alone.
     */
    public Observable<SkirtingProductProperty> getSkirtingPropertyForPropertyUidThreaded(final int uid) {
        return Observable.create(new Observable.OnSubscribe<SkirtingProductProperty>() {
            @Override
            public void call(Subscriber<? super SkirtingProductProperty> subscriber) {
                try {
                    subscriber.onNext(getSkirtingPropertyForPropertyUid(uid));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Public and synchronous, so it runs on the caller's thread. Returns the properties linked to
     * the product through the relation table; because of IN, each property appears once, however
     * many relation rows link it.
     */
    public List<SkirtingProductProperty> getSkirtingPropertiesForProductUid(int productUid) throws Exception {
        String propertyUidQuery = "SELECT " + productPropertyRelPropertyUid() + " FROM " + productPropertyRelationTableWithAbbr()
                + " WHERE " + productPropertyRelProductUid() + " = " + productUid;

        String query = "SELECT *  FROM " + propertyTableWithAbbr()
                + " WHERE " + propertyUid() + " IN ( " + propertyUidQuery + " )";

        return propertyDao.getObjectsByRawQuery(query);
    }

    /**
     * A null product fails inside call and is reported through onError.
     */
    public Observable<List<SkirtingProductProperty>> getSkirtingPropertyForProductThreaded(final SkirtingProduct product) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProductProperty>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProductProperty>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingPropertiesForProductUid(product.getUid()));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    public Observable<List<SkirtingProductProperty>> getSkirtingPropertyForProductUidThreaded(final int uid) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProductProperty>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProductProperty>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingPropertiesForProductUid(uid));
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
     * Works in two steps within one query. The inner select finds the uids of properties named
     * with the locale's root name, and the outer select returns the properties whose parent uid is
     * among them, that is, the direct children of that root. If several properties share the root
     * name, the children of all of them are returned.
     */
    private List<SkirtingProductProperty> getSkirtingPropertiesForProductFloorFilterActivity() throws Exception {
        String propertyUidQuery = "SELECT " + propertyUid() + " FROM " + propertyTableWithAbbr()
                + " WHERE " + propertyName() + " = \"" + PROPERTY_NAME_ROOT.get(LocaleHelper.getInstance().getLocaleForApi()) + "\"";

        String query = "SELECT *  FROM " + propertyTableWithAbbr()
                + " WHERE " + propertyParentUid() + " IN ( " + propertyUidQuery + " )";

        return propertyDao.getObjectsByRawQuery(query);
    }

    /**
     * Takes no arguments; the locale is read when the query runs on the executor, not when this
     * method is called.
     */
    public Observable<List<SkirtingProductProperty>> getSkirtingPropertiesForProductFloorFilterActivityThreaded() {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingProductProperty>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingProductProperty>> subscriber) {
                try {
                    subscriber.onNext(getSkirtingPropertiesForProductFloorFilterActivity());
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
