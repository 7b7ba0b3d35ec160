/*
 * Looks up skirting decor rows by building raw SQL strings and running them through a DAO that
 * CoreManager supplies once, in the constructor of a lazily created singleton. Lookups cover all
 * decors with an optional name filter, decors with given uids, and decors linked to a product.
 * Floor-covering products link through one relation table, keyed by a quoted string uid. Skirting
 * products link through another, keyed by an unquoted integer uid. Each private method runs
 * synchronously, and each public ...Threaded method wraps one in an Observable that does the work
 * on the shared queued executor when subscribed.
 */
package de.qualadex.qualadex.manager;

import android.content.Context;
import android.net.Uri;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.helper.SkirtingDecorRelationData;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.storage.StorageHelper;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Callers reach the class only through getInstance(), since the constructor is private.
 */
public class SkirtingDecorManager extends AbstractManager {

    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static SkirtingDecorManager INSTANCE;
    /**
     * DAO for SkirtingDecor with Integer keys; every query in this class goes through it.
     */
    private IDaoService<SkirtingDecor, Integer> decorDao;


    private SkirtingDecorManager() {
        // The DAO is looked up only here, so CoreManager must be able to supply it by the first
        // getInstance() call.
        this.decorDao = CoreManager.getInstance().getDaoServiceByClass(SkirtingDecor.class);
    }

    public static SkirtingDecorManager getInstance() {
        // The first call creates the instance; later calls return that same object.
        if (INSTANCE == null) {
            INSTANCE = new SkirtingDecorManager();

        }
        return SkirtingDecorManager.INSTANCE;
    }

    // Doubles double quotes so the value stays inside a double-quoted SQL literal.
    private static String escapeQuotes(String value) {
        // For example, a"b becomes a""b. A null value passes through, and String.format then
        // renders it as the text null.
        return value == null ? null : value.replace("\"", "\"\"");
    }


    /**
     * Counts decors whose uid appears in the floor-covering relation rows for this product uid,
     * which is put in double quotes and escaped. Any exception, such as a failed query, an empty
     * result or a non-numeric cell, makes it return 0, so callers cannot tell an error from a
     * product with no decors.
     */
    public int getDecorCountForFloorCoveringProductUid(final String productUid) {
        String formatedRaw = String.format("SELECT COUNT(*) FROM %s WHERE %s IN ( SELECT %s FROM %s WHERE %s = \"%s\" )",
                decorTableWithAbbr(),
                decorUid(),
                floorProductDecorRelDecorUid(),
                floorProductDecorRelationTableWithAbbr(),
                floorProductDecorRelProductUid(),
                escapeQuotes(productUid));

        try {
            List<String[]> resultList = this.decorDao.queryRaw(formatedRaw);
            // COUNT(*) returns a single row, and its first column holds the count as a string.
            int count = Integer.parseInt(resultList.get(0)[0]);
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The count method catches its own exceptions, so a failed query reaches the subscriber as the
     * value 0 rather than through onError.
     */
    public Observable<Integer> getDecorCountForFloorCoveringProductUidThreaded(final String productUid) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    // On success the subscriber gets one onNext followed by onCompleted.
                    subscriber.onNext(getDecorCountForFloorCoveringProductUid(productUid));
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
     * Asks for at most one decor (limit 1) with no name filter and no ordering, so the result is
     * whichever row the database returns first. Returns null when nothing matches or when any
     * exception occurs.
     */
    public SkirtingDecor getFirstDecorForFloorCoveringProductUid(final String productUid) {
        try {
            // The empty name fails the length check, so no LIKE clause is added.
            List<SkirtingDecor> result = this.getDecorsForFloorCoveringProductUid(productUid, 1, "", false);
            if (!result.isEmpty()) {
                return result.get(0);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * May emit null, passed through from the synchronous lookup.
     */
    public Observable<SkirtingDecor> getFirstDecorForFloorCoveringProductUidThreaded(final String productUid) {
        return Observable.create(new Observable.OnSubscribe<SkirtingDecor>() {
            @Override
            public void call(Subscriber<? super SkirtingDecor> subscriber) {
                try {
                    subscriber.onNext(getFirstDecorForFloorCoveringProductUid(productUid));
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
     * Same count as the floor-covering variant, but it uses the skirting-product relation table
     * and inserts the product's integer uid without quotes. Exceptions propagate, so the threaded
     * wrapper reports them through onError.
     */
    private int getDecorCountForProduct(SkirtingProduct product) throws Exception {
        String formatedRaw = String.format("SELECT COUNT(*) FROM %s WHERE %s IN ( SELECT %s FROM %s WHERE %s = %s )",
                decorTableWithAbbr(),
                decorUid(),
                productDecorRelDecorUid(),
                productDecorRelationTableWithAbbr(),
                productDecorRelProductUid(),
                product.getUid());

        List<String[]> resultList = this.decorDao.queryRaw(formatedRaw);
        int count = Integer.parseInt(resultList.get(0)[0]);
        return count;
    }

    public Observable<Integer> getDecorCountForProductThreaded(final SkirtingProduct product) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    // The product is read when the Observable is subscribed; a null product fails
                    // here and is passed to onError.
                    subscriber.onNext(getDecorCountForProduct(product));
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
     * Builds an OR chain over the given uids; for example, {3, 7} yields " WHERE <uid> = 3 OR
     * <uid> = 7". A null or empty array adds no WHERE clause, so every decor is returned.
     */
    private List<SkirtingDecor> getAllDecorsForDecorUids(int[] decorUids, boolean orderBySkirtingDecorName) throws Exception {
        String idArrayStr = null;

        if (decorUids != null && decorUids.length > 0) {
            idArrayStr = String.format(" WHERE %s = %s", decorUid(), decorUids[0]);
            // Starts at 1 because the first uid already opens the WHERE clause.
            for (int i = 1; i < decorUids.length; i++) {
                idArrayStr = String.format("%s OR %s = %s", idArrayStr, decorUid(), decorUids[i]);
            }
        }

        String formatedRaw = String.format("SELECT * FROM %s",
                decorTableWithAbbr());

        if (idArrayStr != null) {
            formatedRaw = String.format("%s%s", formatedRaw, idArrayStr);
        }

        if (orderBySkirtingDecorName) {
            // Appended after any WHERE clause so the SQL clauses stay in a valid order.
            formatedRaw = String.format("%1$s ORDER BY %2$s ASC", formatedRaw, decorName());
        }

        return this.decorDao.getObjectsByRawQuery(formatedRaw);
    }

    /**
     * The array reference is captured here, and its contents are read only when the Observable is
     * subscribed.
     */
    public Observable<List<SkirtingDecor>> getAllDecorsForDecorUidsThreaded(final int[] decorUids, final boolean orderBySkirtingDecorName) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingDecor>>() {

            @Override
            public void call(Subscriber<? super List<SkirtingDecor>> subscriber) {
                try {
                    subscriber.onNext(getAllDecorsForDecorUids(decorUids, orderBySkirtingDecorName));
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
     * Matches nameQuery as a substring of either the current or the old decor name; for example,
     * "Oak" becomes LIKE "%Oak%" on both columns. A null or empty nameQuery returns every decor.
     */
    private List<SkirtingDecor> getAllDecors(final String nameQuery, final boolean orderBySkirtingDecorName) throws Exception {
        String whereCondition = null;

        if (nameQuery != null && nameQuery.length() > 0) {
            // In the format string %% produces a single %, so the escaped term is wrapped in SQL
            // wildcards.
            whereCondition = String.format(" WHERE  ( %s LIKE \"%%%s%%\" OR %s LIKE \"%%%s%%\" ) ",
                    decorName(),
                    escapeQuotes(nameQuery),
                    oldDecorName(),
                    escapeQuotes(nameQuery));
        }

        String formatedRaw = String.format("SELECT * FROM %s",
                decorTableWithAbbr());

        if (whereCondition != null)
            formatedRaw = String.format("%1$s%2$s", formatedRaw, whereCondition);

        if (orderBySkirtingDecorName) {
            formatedRaw = String.format("%1$s ORDER BY %2$s ASC", formatedRaw, decorName());
        }

        return this.decorDao.getObjectsByRawQuery(formatedRaw);
    }

    public Observable<List<SkirtingDecor>> getAllDecorsThreaded(final String nameQuery, final boolean orderBySkirtingDecorName) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingDecor>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingDecor>> subscriber) {
                try {
                    subscriber.onNext(getAllDecors(nameQuery, orderBySkirtingDecorName));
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
     * Clauses are appended in a fixed order: the name filter, then ORDER BY, then LIMIT, because
     * SQL requires LIMIT to come last. A null or non-positive limit means no limit; for example,
     * limit 1 with an empty name appends only " LIMIT 1".
     */
    private List<SkirtingDecor> getDecorsForFloorCoveringProductUid(final String productUid, final Integer limit, final String nameQuery, final boolean orderBySkirtingDecorName) throws Exception {
        String formatedRaw = String.format("SELECT * FROM %s WHERE %s IN ( SELECT %s FROM %s WHERE %s = \"%s\" )",
                decorTableWithAbbr(),
                decorUid(),
                floorProductDecorRelDecorUid(),
                floorProductDecorRelationTableWithAbbr(),
                floorProductDecorRelProductUid(),
                escapeQuotes(productUid));

        if (nameQuery != null && nameQuery.length() > 0) {
            // The subquery is already closed by its parenthesis, so this AND filters the outer
            // decor rows.
            formatedRaw += String.format(" AND  ( %s LIKE \"%%%s%%\" OR %s LIKE \"%%%s%%\" ) ",
                    decorName(),
                    escapeQuotes(nameQuery),
                    oldDecorName(),
                    escapeQuotes(nameQuery));
        }

        if (orderBySkirtingDecorName) {
            formatedRaw += String.format(" ORDER BY %s ASC",
                    decorName());
        }

        if (limit != null && limit > 0) {
            formatedRaw = String.format("%1$s LIMIT %2$s",
                    formatedRaw, limit);
        }

        return this.decorDao.getObjectsByRawQuery(formatedRaw);
    }

    /**
     * nameSearch is passed on as nameQuery.
     */
    public Observable<List<SkirtingDecor>> getDecorsForFloorCoveringProductUidThreaded(final String productUid, final Integer limit, final String nameSearch, final boolean orderBySkirtingDecorName) {
        return Observable.create(new Observable.OnSubscribe<List<SkirtingDecor>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingDecor>> subscriber) {
                try {
                    subscriber.onNext(getDecorsForFloorCoveringProductUid(productUid, limit, nameSearch, orderBySkirtingDecorName));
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
     * Loads the count first. If it is greater than one, the data is returned holding only that
     * count, and the decor lookup is skipped. Otherwise it tries to load the first decor and, when
     * one exists, resolves a preview Uri through StorageHelper from that decor's
     * getQuadratThumbnailImageUrl(). Both helpers return defaults on error (0 and null), so a
     * failing database gives a result with count 0 and no decor.
     */
    private SkirtingDecorRelationData relationDataForProductUid(final String productUid, final Context applicationContext) {
        final SkirtingDecorRelationData data = new SkirtingDecorRelationData(productUid);
        data.childCount = this.getDecorCountForFloorCoveringProductUid(productUid);
        // For example, a count of 3 returns here without any decor or preview lookup.
        if (data.childCount > 1) {
            return data;
        }
        SkirtingDecor decor = this.getFirstDecorForFloorCoveringProductUid(productUid);
        data.decorData.decor = decor;
        // With no decor there is no image to resolve, so the preview Uri is left unset.
        if (data.decorData.decor == null) {
            return data;
        }
        final Uri preview = StorageHelper.getFilePathForDownloadsModel(applicationContext, decor, decor.getQuadratThumbnailImageUrl());
        data.decorData.previewURI = preview;

        return data;
    }

    /**
     * The context is needed only for resolving the preview file path.
     */
    public Observable<SkirtingDecorRelationData> relationDataForProductUidThreaded(final String productUid, final Context applicationContext) {
        return Observable.create(new Observable.OnSubscribe<SkirtingDecorRelationData>() {
            @Override
            public void call(Subscriber<? super SkirtingDecorRelationData> subscriber) {
                try {
                    subscriber.onNext(relationDataForProductUid(productUid, applicationContext));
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
     * Integer-keyed counterpart of the floor-covering query, using the skirting-product relation
     * table. The uid is inserted without quotes, and the name filter, ordering and limit follow
     * the same clause order.
     */
    private List<SkirtingDecor> getDecorsForSkirtingProductUid(int productUid, final Integer limit, final String nameQuery, final boolean orderBySkirtingDecorName) throws Exception {
        String formatedRaw = String.format("SELECT * FROM %s WHERE %s IN ( SELECT %s FROM %s WHERE %s = %s )",
                decorTableWithAbbr(),
                decorUid(),
                productDecorRelDecorUid(),
                productDecorRelationTableWithAbbr(),
                productDecorRelProductUid(),
                productUid);

        if (nameQuery != null && nameQuery.length() > 0) {
            formatedRaw += String.format(" AND  ( %s LIKE \"%%%s%%\" OR %s LIKE \"%%%s%%\" ) ",
                    decorName(),
                    escapeQuotes(nameQuery),
                    oldDecorName(),
                    escapeQuotes(nameQuery));
        }

        if (orderBySkirtingDecorName) {
            formatedRaw += String.format(" ORDER BY %s ASC",
                    decorName());
        }

        if (limit != null && limit > 0) {
            formatedRaw = String.format("%1$s LIMIT %2$s",
                    formatedRaw, limit);
        }

        return this.decorDao.getObjectsByRawQuery(formatedRaw);
    }

    /**
     * Passes a null nameQuery, so no name filter is applied. product.getUid() runs on the executor
     * at subscribe time, so a null product ends in onError.
     */
    public Observable<List<SkirtingDecor>> getDecorsForSkirtingProductThreaded(final SkirtingProduct product, final Integer limit, final boolean orderBySkirtingDecorName) {

        return Observable.create(new Observable.OnSubscribe<List<SkirtingDecor>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingDecor>> subscriber) {
                try {
                    subscriber.onNext(getDecorsForSkirtingProductUid(product.getUid(), limit, null, orderBySkirtingDecorName));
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
     * Same query as above, but it takes the integer uid directly and allows a name filter.
     */
    public Observable<List<SkirtingDecor>> getDecorsForProductUidThreaded(final int productUid, final Integer limit, final String nameQuery, final boolean orderBySkirtingDecorName) {

        return Observable.create(new Observable.OnSubscribe<List<SkirtingDecor>>() {
            @Override
            public void call(Subscriber<? super List<SkirtingDecor>> subscriber) {
                try {
                    subscriber.onNext(getDecorsForSkirtingProductUid(productUid, limit, nameQuery, orderBySkirtingDecorName));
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
