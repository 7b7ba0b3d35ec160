/*
 * Opens an ORMLite-backed SQLite database in a directory chosen by locale, keeping one helper for
 * the locale last requested and replacing it when another locale is asked for. One class array
 * drives table creation on first open, the drop-and-recreate in clearAllTables and the list handed
 * to callers. Upgrades and table clearing run on a queued executor instead of the calling thread.
 * All transaction calls share one stored savepoint, so beginTransaction must come before
 * endTransaction or abortTransaction. getDaoService wraps the ORMLite Dao for a model class in a
 * BaseDao whose id type depends on the class.
 */
package de.qualadex.qualadex.database.helper.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.qualadex.qualadex.DoellkenApplication;
import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.database.dao.impl.BaseDao;
import de.qualadex.qualadex.database.helper.IDatabaseHelper;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.AbstractBaseModel;
import de.qualadex.qualadex.model.doellken.entities.AbstractDoellkenEntity;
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
import de.qualadex.qualadex.model.doellken.relations.AbstractDoellkenEntityMappingRelation;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductFloorCoveringProducerCollectionRelation;
import de.qualadex.qualadex.model.doellken.relations.FloorCoveringProductSkirtingDecorRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingDecorRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingHeightRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductImageRelation;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductPropertyRelation;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.FilePathHelper;

import java.io.File;
import java.sql.SQLException;
import java.sql.Savepoint;

import rx.Observable;
import rx.Subscriber;

@SuppressWarnings({"WeakerAccess", "SwitchStatementWithTooFewBranches"})
public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper implements IDatabaseHelper {
    // Tables are created, dropped and recreated in this array's order; a model class missing from
    // it gets no table from this helper.
    private static final Class<? extends AbstractBaseModel>[] DATABASE_CLASSES = new Class[]{
            DownloadAsset.class,
            DownloadCategory.class,
            DownloadItem.class,
            FloorCoveringColor.class,
            FloorCoveringIntensity.class,
            FloorCoveringProducer.class,
            FloorCoveringProducerCollection.class,
            FloorCoveringProduct.class,
            FloorCoveringStructure.class,
            SkirtingDecor.class,
            SkirtingProduct.class,
            SkirtingProductCategory.class,
            SkirtingProductHeight.class,
            SkirtingProductProperty.class,
            SkirtingProductGlueConsumptionInformation.class,
            FloorCoveringProductFloorCoveringProducerCollectionRelation.class,
            FloorCoveringProductSkirtingDecorRelation.class,
            SkirtingProductSkirtingDecorRelation.class,
            SkirtingProductSkirtingHeightRelation.class,
            SkirtingProductSkirtingProductImageRelation.class,
            SkirtingProductSkirtingProductPropertyRelation.class
    };

    public static final String DB_NAME = "database.db";
    // Locale of the current instance; it picks the directory of the database file.
    private static String currentDatabaseLocale = null;
    // Passed to the open helper; Android calls onUpgrade when an existing file has a lower version
    // than this.
    private static int DATABASE_VERSION = 2;

    private static OrmDatabaseHelper INSTANCE = null;
    private final Context context;
    // Savepoint from the latest beginTransaction, used by both commit and rollback; a second begin
    // replaces it.
    private Savepoint savepoint = null;

    private OrmDatabaseHelper(Context context) {
        super(context, getDatabaseFile(context).getAbsolutePath(), null, DATABASE_VERSION);
        this.context = context;
    }

    // Joins the directory for the current static locale with DB_NAME.
    private static File getDatabaseFile(Context context) {
        File databaseDirectory = FilePathHelper.getDatabaseDirectory(context, currentDatabaseLocale);
        File databaseFile = new File(databaseDirectory, DB_NAME);
        return databaseFile;
    }

    /**
     * Every time the locale changes, a new reference has to be created.
     */
    public static OrmDatabaseHelper getInstance(String locale) {
        // A null locale is stored as null, so every call with null builds a fresh helper; e.g.
        // "de" then "de" reuses one helper, while "de" then "en" builds a second one on the "en"
        // path.
        if (INSTANCE == null || currentDatabaseLocale == null || !currentDatabaseLocale.equals(locale)) {
            // Assigned before construction because the constructor reads this field to resolve the
            // file path.
            currentDatabaseLocale = locale;
            // Uses the application-wide context rather than one from the caller.
            INSTANCE = new OrmDatabaseHelper(DoellkenApplication.getInstance());
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A SQLException on any class ends the loop, so the classes after it in the array get
            // no table and the error is only logged.
            for (Class<? extends AbstractBaseModel> cls : DATABASE_CLASSES) {
                TableUtils.createTable(connectionSource, cls);
            }
            TDLog.i("tables created...");
        } catch (SQLException e) {
            TDLog.e("Unable to create database\n" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        TDLog.i("trying to upgrade database from version " + oldVersion + " to " + newVersion);
        // The step loop is wrapped in an Observable so it can run on the queued executor;
        // onUpgrade returns once the work is scheduled, without waiting for it.
        Observable<Void> obsUpgradeOperation = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    // Advances one version per step; e.g. old version 1 and new version 2 run a
                    // single step, upgradeToVersion(2).
                    for (int i = oldVersion; i < newVersion; ++i) {
                        int nextVersion = i + 1;
                        // Every version currently falls to the default branch; a case added here
                        // would handle one version before the default.
                        switch (nextVersion) {
                            default:
                                upgradeToVersion(nextVersion);
                                break;
                        }
                    }
                } catch (SQLException e) {
                    TDLog.e("Unable to upgrade database from version " + oldVersion + "\n" + e.getMessage());
                }
            }
        });

        // Subscribing with no callbacks starts the work and discards its outcome.
        obsUpgradeOperation.subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR).subscribe();
    }

    // Only logs the step; no schema change is made.
    private void upgradeToVersion(int version) throws SQLException {
        TDLog.i("upgraded database from version " + (version - 1) + " to version " + version);
    }

    @Override
    public void beginTransaction() throws Exception {
        // Takes a savepoint on the read-write connection and keeps it for the matching commit or
        // rollback.
        savepoint = getConnectionSource().getReadWriteConnection().setSavePoint("");
    }

    @Override
    public void endTransaction() throws Exception {
        // Commits the work done since the savepoint from beginTransaction.
        getConnectionSource().getReadWriteConnection().commit(savepoint);
    }

    @Override
    public void abortTransaction() throws Exception {
        // Rolls back to that same savepoint, discarding changes made since beginTransaction.
        getConnectionSource().getReadWriteConnection().rollback(savepoint);
    }

    @Override
    public Class<? extends AbstractBaseModel>[] getDatabaseTableClasses() {
        // Returns the shared array itself, in table creation order.
        return DATABASE_CLASSES;
    }

    @Override
    public Observable<Boolean> clearAllTables() {
        // Nothing runs until the caller subscribes; the work then runs on the queued executor and
        // emits one Boolean.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                try {
                    // All tables are dropped before any is recreated; the true flag makes ORMLite
                    // ignore errors such as a table that does not exist.
                    for (Class<?> clazz : DATABASE_CLASSES) {
                        TableUtils.dropTable(connectionSource, clazz, true);
                    }
                    for (Class<?> clazz : DATABASE_CLASSES) {
                        // Tables are recreated in this helper's database, where they were dropped.
                        TableUtils.createTableIfNotExists(connectionSource, clazz);
                    }
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    TDLog.e("Unable to clear database(s)\n" + e.getMessage());
                    // On failure the subscriber gets false first and then the error, so it sees
                    // both.
                    subscriber.onNext(false);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }

    @Override
    public <D extends IDaoService<T, ?>, T extends AbstractBaseModel> D getDaoService(Class<T> clazz) {
        try {
            // Checks run in this order and the first matching class wins; every branch uses String
            // ids except DownloadAsset, which uses Integer.
            if (AbstractDoellkenEntity.class.isAssignableFrom(clazz)) {
                return (D) new BaseDao<T, String>(getDao(clazz));
            } else if (DownloadCategory.class.isAssignableFrom(clazz)) {
                return (D) new BaseDao<T, String>(getDao(clazz));
            } else if (AbstractDoellkenEntityMappingRelation.class.isAssignableFrom(clazz)) {
                return (D) new BaseDao<T, String>(getDao(clazz));
            } else if (DownloadAsset.class.isAssignableFrom(clazz)) {
                return (D) new BaseDao<T, Integer>(getDao(clazz));
            } else if (FloorCoveringProduct.class.isAssignableFrom(clazz)) {
                return (D) new BaseDao<T, String>(getDao(clazz));
            }
        } catch (Exception e) {
            // A failure while getting the Dao is printed and then falls through to return null.
            e.printStackTrace();
        }
        // Also reached for any class that matches no branch, so callers get null instead of an
        // exception.
        return null;
    }
}
