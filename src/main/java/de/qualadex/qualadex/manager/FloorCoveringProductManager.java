/*
 * Loads floor covering products, producers, producer collections and the relations between
 * products and collections from their DAO services, and returns them to callers as RxJava
 * observables. Each public threaded method wraps a blocking private query in Observable.create and
 * moves it onto the shared queued executor with subscribeOn, so the database work runs on that
 * executor when a subscriber subscribes, not when the method is called. The four DAO fields are
 * fetched once from CoreManager in the constructor and shared by every query. The relation search
 * builds one raw SQL string from optional text, producer and product filters.
 */
package de.qualadex.qualadex.manager;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.model.doellken.entities.AbstractDoellkenEntity;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducer;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProducerCollection;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductFloorCoveringProducerCollectionRelation;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.viewmodels.FloorCoveringProductsMetaViewModel;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * One shared instance is reached through getInstance; the constructor is public as well, so extra
 * instances with their own DAO references can also be created.
 */
public class FloorCoveringProductManager extends AbstractManager {

    /**
     * Lazily created on the first getInstance call and kept for the rest of the process.
     */
    private static FloorCoveringProductManager INSTANCE;

    /**
     * Products are keyed by String uids, while producers and collections below are keyed by
     * Integer uids, matching the map key types used further down.
     */
    private IDaoService<FloorCoveringProduct, String> floorCoveringProductDao;
    private IDaoService<FloorCoveringProducer, Integer> floorCoveringProducerDao;
    private IDaoService<FloorCoveringProducerCollection, Integer> floorCoveringProducerCollectionDao;
    private IDaoService<FloorCoveringProductFloorCoveringProducerCollectionRelation, String> floorCoveringProductProducerColRelationDao;

    /**
     * CoreManager must already be able to hand out DAO services for all four entity classes before
     * the first construction, because the services are looked up here and never refreshed.
     */
    public FloorCoveringProductManager() {
        this.floorCoveringProductDao = CoreManager.getInstance().getDaoServiceByClass(FloorCoveringProduct.class);
        this.floorCoveringProducerDao = CoreManager.getInstance().getDaoServiceByClass(FloorCoveringProducer.class);
        this.floorCoveringProducerCollectionDao = CoreManager.getInstance().getDaoServiceByClass(FloorCoveringProducerCollection.class);
        this.floorCoveringProductProducerColRelationDao = CoreManager.getInstance().getDaoServiceByClass(FloorCoveringProductFloorCoveringProducerCollectionRelation.class);
    }

    /**
     * The null check and assignment are not synchronized, so the first call is expected to come
     * before any concurrent use.
     */
    public static FloorCoveringProductManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FloorCoveringProductManager();
        }
        return INSTANCE;
    }

    /**
     * Single lookup by primary key, used only by the threaded wrapper below.
     */
    private FloorCoveringProducer getFloorCoveringProducerByUid(int uid) throws Exception {
        return floorCoveringProducerDao.queryById(uid);
    }

    /**
     * Blocking batch lookup that passes the uid list straight to the DAO; unlike most queries here
     * it is public and can be called without an observable.
     */
    public List<FloorCoveringProducer> getFloorCoveringProducerByUids(List<Integer> uids) throws Exception {
        return floorCoveringProducerDao.queryForItemsByIds(uids);
    }

    /**
     * Emits the whole list as one item and then completes; an exception emits only onError, so
     * subscribers see either a value or an error.
     */
    public Observable<List<FloorCoveringProducer>> getFloorCoveringProducerByUidsThreaded(final List<Integer> uids) {
        return Observable.create(new Observable.OnSubscribe<List<FloorCoveringProducer>>() {

            @Override
            public void call(Subscriber<? super List<FloorCoveringProducer>> subscriber) {
                try {
                    subscriber.onNext(getFloorCoveringProducerByUids(uids));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Same pattern as the list variant, but for one producer; whatever queryById returns,
     * including a missing result, is passed on unchanged as the single item.
     */
    public Observable<FloorCoveringProducer> getFloorCoveringProducerByUidThreaded(final int uid) {
        return Observable.create(new Observable.OnSubscribe<FloorCoveringProducer>() {

            @Override
            public void call(Subscriber<? super FloorCoveringProducer> subscriber) {
                try {
                    subscriber.onNext(getFloorCoveringProducerByUid(uid));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Products use a String uid, so this goes through the product DAO rather than the
     * integer-keyed producer DAO.
     */
    private FloorCoveringProduct getFloorCoveringProductByUid(String uid) throws Exception {
        return floorCoveringProductDao.queryById(uid);
    }

    /**
     * Emits the product found for the uid and then completes, or emits onError if the DAO lookup
     * throws.
     */
    public Observable<FloorCoveringProduct> getFloorCoveringProductByUidThreaded(final String uid) {
        return Observable.create(new Observable.OnSubscribe<FloorCoveringProduct>() {
            @Override
            public void call(Subscriber<? super FloorCoveringProduct> subscriber) {
                try {
                    subscriber.onNext(getFloorCoveringProductByUid(uid));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Reads every producer row through a raw query so the ordering can be done in SQL rather than
     * in Java.
     */
    private List<FloorCoveringProducer> getAllFloorCoveringProducersSorted() throws Exception {
        // COLLATE NOCASE makes the name ordering ignore letter case, so for example "acme" and
        // "Acme" sort side by side.
        String query = "SELECT * FROM " + floorProducerTableWithAbbr() + " ORDER BY " + floorProducerName() + " COLLATE NOCASE ASC";
        return floorCoveringProducerDao.getObjectsByRawQuery(query);
    }

    /**
     * In this and the later wrappers onCompleted sits in a finally block, so it is called after
     * onNext and also after onError.
     */
    public Observable<List<FloorCoveringProducer>> getAllFloorCoveringProducersSortedThreaded() {
        return Observable.create(new Observable.OnSubscribe<List<FloorCoveringProducer>>() {

            @Override
            public void call(Subscriber<? super List<FloorCoveringProducer>> subscriber) {
                try {
                    subscriber.onNext(getAllFloorCoveringProducersSorted());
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
     * Works for any AbstractDoellkenEntity subclass with an Integer uid by asking CoreManager for
     * that class's DAO on each call, instead of using the cached fields; it reads the full table
     * into memory.
     */
    private <T extends AbstractDoellkenEntity> HashMap<Integer, T> getAllAbstractBaseDoellkenEntitiesForClass(Class<T> clazz) throws Exception {
        List<T> list = CoreManager.getInstance().getDaoServiceByClass(clazz).queryForAll();
        HashMap<Integer, T> map = new HashMap<>();
        // An empty table gives an empty map; if two rows share a uid, the one read later replaces
        // the earlier one.
        for (T t : list) {
            map.put(t.getUid(), t);
        }
        return map;
    }

    /**
     * Same list-to-map conversion as the generic helper, written separately because product uids
     * are Strings and the generic helper keys by Integer.
     */
    private HashMap<String, FloorCoveringProduct> getAllFloorCoveringProducts() throws Exception {
        List<FloorCoveringProduct> list = this.floorCoveringProductDao.queryForAll();
        HashMap<String, FloorCoveringProduct> map = new HashMap<>();
        for (FloorCoveringProduct product : list) {
            map.put(product.getUid(), product);
        }
        return map;
    }

    /**
     * Emits all producers as one uid-to-producer map built by the generic helper.
     */
    public Observable<HashMap<Integer, FloorCoveringProducer>> getAllFloorCoveringProducersThreaded() {
        return Observable.create(new Observable.OnSubscribe<HashMap<Integer, FloorCoveringProducer>>() {
            @Override
            public void call(Subscriber<? super HashMap<Integer, FloorCoveringProducer>> subscriber) {
                try {
                    subscriber.onNext(getAllAbstractBaseDoellkenEntitiesForClass(FloorCoveringProducer.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }  finally {
                    subscriber.onCompleted();
                }

            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    /**
     * Emits every product keyed by its String uid in a single map.
     */
    public Observable<HashMap<String, FloorCoveringProduct>> getAllFloorCoveringProductsThreaded() {
        return Observable.create(new Observable.OnSubscribe<HashMap<String, FloorCoveringProduct>>() {
            @Override
            public void call(Subscriber<? super HashMap<String, FloorCoveringProduct>> subscriber) {
                try {
                    subscriber.onNext(getAllFloorCoveringProducts());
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
     * Emits all producer collections keyed by uid, reusing the generic helper with the collection
     * class.
     */
    public Observable<HashMap<Integer, FloorCoveringProducerCollection>> getAllFloorCoveringProducerCollectionsThreaded() {
        return Observable.create(new Observable.OnSubscribe<HashMap<Integer, FloorCoveringProducerCollection>>() {
            @Override
            public void call(Subscriber<? super HashMap<Integer, FloorCoveringProducerCollection>> subscriber) {
                try {
                    subscriber.onNext(getAllAbstractBaseDoellkenEntitiesForClass(FloorCoveringProducerCollection.class));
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
     * Combines the three full-table maps into one view model so a subscriber gets everything in a
     * single emission.
     */
    public Observable<FloorCoveringProductsMetaViewModel> getFloorCoveringProductsMetaViewModelThreaded() {
        return Observable.create(new Observable.OnSubscribe<FloorCoveringProductsMetaViewModel>() {

            @Override
            public void call(Subscriber<? super FloorCoveringProductsMetaViewModel> subscriber) {
                try{
                    // The three tables are read one after another on the executor thread; if any
                    // read throws, no view model is emitted.
                    HashMap<Integer, FloorCoveringProducerCollection> collections =
                            getAllAbstractBaseDoellkenEntitiesForClass(FloorCoveringProducerCollection.class);
                    HashMap<Integer, FloorCoveringProducer> floorCoveringProducerHashMap =
                            getAllAbstractBaseDoellkenEntitiesForClass(FloorCoveringProducer.class);
                    HashMap<String, FloorCoveringProduct> floorCoveringProductHashMap =
                            getAllFloorCoveringProducts();
                    FloorCoveringProductsMetaViewModel viewModel =
                            new FloorCoveringProductsMetaViewModel(floorCoveringProductHashMap, floorCoveringProducerHashMap, collections);
                    // The view model receives the product, producer and collection maps in that
                    // argument order.
                    subscriber.onNext(viewModel);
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
   * Each filter is built as a separate SQL fragment, or left null when its argument is absent, and
   * is later appended to the join condition with AND, so any mix of the three filters narrows the
   * result.
   */
  private List<FloorCoveringProductFloorCoveringProducerCollectionRelation> getAllFloorCoveringProductProducerCollections
          (String queryString, Integer floorProducerUid, Integer floorCoveringProductUid) throws Exception {
      String searchClause = null;

      String query = "";
      // Null or empty search text adds no text filter. With "oak", each of the three name columns
      // is matched with LIKE "%oak%", so a match in the product, producer or collection name is
      // enough.
      if (queryString != null && queryString.length() > 0) {
          // Double quotes are doubled so the search text stays inside the quoted SQL literal
          String escapedQuery = queryString.replace("\"", "\"\"");
          searchClause = "(" + floorProductName() + " LIKE \"%" + escapedQuery + "%\" OR " +
                             floorProducerName() + " LIKE \"%" + escapedQuery + "%\" OR " +
                             floorProducerCollectionName() + " LIKE \"%" + escapedQuery + "%\" )";
      }

      String producerClause = null;
      // The producer uid is an Integer and is written into the SQL as a number, so a producer uid
      // of 7 gives a clause comparing the collection's producer uid column to 7.
      if (floorProducerUid != null) {
          producerClause = collectionFloorProducerUid() + " = " + floorProducerUid;
      }

      String productClause = null;
      // Restricts to product uids found through a subquery that joins two decor relation tables:
      // it takes floor products linked to any decor that the given product uid is also linked to.
      if (floorCoveringProductUid != null) {
          productClause = floorCoveringProductUid() + " IN " +
                  " ( SELECT " + floorProductDecorRelProductUid() + " FROM " + productDecorRelationTableWithAbbr() + ", " +
                  floorProductDecorRelationTableWithAbbr() + " WHERE " +
                  productDecorRelProductUid() + " = " + floorCoveringProductUid + " AND " +
                  productDecorRelDecorUid() + " = " + floorProductDecorRelDecorUid() + ")";
      }

      // The relation table is joined to the product, producer and collection tables so the name
      // filters and the ORDER BY can use their columns; DISTINCT removes duplicate relation rows
      // the joins can produce.
      query = "SELECT DISTINCT " + allColumnsOfFloorCoveringProductProducerCollectionRelation() + " FROM " + floorProductProducerCollectionRelationTableWithAbbr() +
              " INNER JOIN " + floorProductTableWithAbbr() + ", " + floorProducerTableWithAbbr() + ", " +
              floorProducerCollectionTableWithAbbr() + " ON " +
              floorCoveringProductUid() + " = " + floorProductProducerColRelProductUid() + " AND " +
              floorCoveringProducerCollectionUid() + " = " + floorProductProducerColRelProducerColUid() + " AND " +
              floorCoveringProducerUid() + " = " + collectionFloorProducerUid();

      // Filters are appended in a fixed order of producer, product, then search text; the order
      // does not change the result, because all of them are ANDed.
      if (producerClause != null) {
          query += " AND " + producerClause;
      }

      if (productClause != null) {
          query += " AND " + productClause;
      }

      if (searchClause != null) {
          query += " AND " + searchClause;
      }

      // Results are sorted by producer name, then collection name, then product name, each
      // compared in lower case so capitalization does not split groups.
      query += " ORDER BY LOWER(" + floorProducerName() + ")" +
                ", LOWER(" + floorProducerCollectionName() + ")" +
              ", LOWER(" + floorProductName() + ") ASC";

      // The DAO maps the selected relation columns back into relation entities.
      return this.floorCoveringProductProducerColRelationDao.getObjectsByRawQuery(query);
  }

    /**
     * Entry point for a search that filters by text and optionally by one producer; the product
     * filter is always left out.
     */
    public Observable<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>> getAllFloorCoveringProductProducerCollectionsThreaded
            (final String queryString,final FloorCoveringProducer producer) {
        return Observable.create(new Observable.OnSubscribe<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>>() {

            @Override
            public void call(Subscriber<? super List<FloorCoveringProductFloorCoveringProducerCollectionRelation>> subscriber) {
                try {
                    Integer producerUid = null;
                    // A null producer means no producer filter, so results from all producers are
                    // returned.
                    if (producer != null) {
                        producerUid = producer.getUid();
                    }
                    subscriber.onNext(getAllFloorCoveringProductProducerCollections(queryString, producerUid, null));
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
     * Overload that takes raw uids, letting callers apply the product filter as well; any argument
     * may be null to skip that filter.
     */
    public Observable<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>> getAllFloorCoveringProductProducerCollectionsThreaded
            (final String queryString, final Integer floorProducerUid, final Integer floorCoveringProductUid) {
        return Observable.create(new Observable.OnSubscribe<List<FloorCoveringProductFloorCoveringProducerCollectionRelation>>() {

            @Override
            public void call(Subscriber<? super List<FloorCoveringProductFloorCoveringProducerCollectionRelation>> subscriber) {
                try {
                    subscriber.onNext(getAllFloorCoveringProductProducerCollections(queryString, floorProducerUid, floorCoveringProductUid));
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
