/*
 * Declares the database operations the app relies on: listing table classes, savepoint-based
 * transactions, clearing all tables asynchronously, and getting a data access service for a model
 * class.
 */
package de.qualadex.qualadex.database.helper;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.model.AbstractBaseModel;

import rx.Observable;

@SuppressWarnings("UnusedReturnValue")
public interface IDatabaseHelper {

    Class<? extends AbstractBaseModel>[] getDatabaseTableClasses();

    void beginTransaction() throws Exception;

    void endTransaction() throws Exception;

    void abortTransaction() throws Exception;

    Observable<Boolean> clearAllTables();

    <D extends IDaoService<T, ?>, T extends AbstractBaseModel> D getDaoService(Class<T> cls);
}
