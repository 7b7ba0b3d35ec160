/*
 * Declares the data access operations for one model type T keyed by ID: single and bulk inserts,
 * updates and upserts, lookups by id, counts, deletions and raw SQL queries. Every method may
 * throw, so callers must handle storage failures.
 */
package de.qualadex.qualadex.database.dao;

import de.qualadex.qualadex.model.AbstractBaseModel;

import java.util.Collection;
import java.util.List;

public interface IDaoService<T extends AbstractBaseModel, ID> {

    void add(T dbItem) throws Exception;

    void add(Collection<T> items) throws Exception;

    void update(Collection<T> items) throws Exception;

    void insertOrUpdate(Collection<T> items) throws Exception;

    void insertOrUpdate(T item) throws Exception;

    List<T> queryForAll() throws Exception;

    long numberOfItems() throws Exception;

    T queryById(ID id) throws Exception;

    void remove(ID id) throws Exception;

    void removeAllIds(Collection<ID> ids) throws Exception;

    List<T> queryForItemsByIds(Collection<ID> ids) throws Exception;

    List<String[]> queryRaw(String rawQuery) throws Exception;

    List<T> getObjectsByRawQuery(String rawQuery) throws Exception;
}
