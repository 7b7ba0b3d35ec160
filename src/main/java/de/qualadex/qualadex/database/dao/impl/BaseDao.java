/*
 * Adapts an ORMLite Dao to the data access interface by forwarding each operation to the wrapped
 * Dao. Bulk methods loop over the collection and call the single-item form once per element, so a
 * failure partway leaves the earlier elements already written and skips the rest. Updates pass
 * through an overridable hook, so subclasses can change how one item is updated.
 */
package de.qualadex.qualadex.database.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.model.AbstractBaseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class BaseDao<T extends AbstractBaseModel, S> implements IDaoService<T, S> {

    private Dao<T, S> dao = null;

    public BaseDao(Dao<T, S> dao) {
        this.dao = dao;
    }

    // Gives subclasses the wrapped Dao, with its id type widened to a wildcard.
    protected Dao<T, ?> getDao() {
        return dao;
    }

    @Override
    public void add(T dbItem) throws Exception {
        dao.create(dbItem);
    }

    @Override
    public void add(Collection<T> items) throws Exception {
        // Goes through add(T) rather than the Dao, so a subclass override of add(T) also applies
        // to each element.
        for (T item : items) {
            add(item);
        }
    }

    @Override
    public void update(Collection<T> items) throws Exception {
        for (T item : items) {
            updateItem(item);
        }
    }

    @Override
    public void insertOrUpdate(Collection<T> items) throws Exception {
        for (T item : items) {
            // ORMLite's createOrUpdate inserts the element when its id has no row and updates the
            // row otherwise.
            dao.createOrUpdate(item);
        }
    }

    @Override
    public void insertOrUpdate(T item) throws Exception {
        dao.createOrUpdate(item);
    }

    @Override
    public List<T> queryForAll() throws Exception {
        return dao.queryForAll();
    }

    @Override
    public long numberOfItems() throws Exception {
        return dao.countOf();
    }

    @Override
    public T queryById(S id) throws Exception {
        return dao.queryForId(id);
    }

    @Override
    public void remove(S id) throws Exception {
        dao.deleteById(id);
    }

    @Override
    public void removeAllIds(Collection<S> ids) throws Exception {
        for (S id : ids) {
            remove(id);
        }
    }

    @Override
    public List<T> queryForItemsByIds(Collection<S> ids) throws Exception {
        // Unlike the other bulk methods, a SQLException for one id is printed and skipped, and ids
        // with no row are left out; e.g. ids [a, b, c] with no row for b give the items for a and
        // c, in iteration order.
        List<T> items = new ArrayList<>();
        for (S id : ids) {
            try {
                T item = dao.queryForId(id);
                if (item != null) {
                    items.add(item);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    // Hook that update(Collection) calls for each element; subclasses can override it.
    protected void updateItem(T item) throws Exception {
        dao.update(item);
    }

    @Override
    public List<String[]> queryRaw(String rawQuery) throws Exception {
        // Each row comes back as a String array of its column values, all read into one list.
        GenericRawResults<String[]> rawResults = dao.queryRaw(rawQuery);
        return rawResults.getResults();
    }

    @Override
    public List<T> getObjectsByRawQuery(String rawQuery) throws Exception {
        // Rows are turned into T objects by the Dao's own raw row mapper, which matches result
        // columns to T's fields by name.
        GenericRawResults<T> rawResults = dao.queryRaw(rawQuery, dao.getRawRowMapper());
        return rawResults.getResults();
    }
}
