/*
 * Loads download categories, download items and their matching local assets through three DAO
 * services and hands the results to callers as RxJava Observables. Each public Threaded method
 * wraps a private query method in Observable.create, runs it on the shared queued executor when
 * subscribed, and emits one list. The private methods build raw SQL from table and column helpers
 * of the AbstractManager superclass, escaping double quotes in the string values they embed.
 * Categories are linked into a parent/child tree in memory after one sorted full-table read, and
 * items are paired with assets through a map keyed by entity file id.
 */
package de.qualadex.qualadex.manager;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.model.doellken.entities.DownloadCategory;
import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.viewmodels.DownloadItemViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class DownloadItemManager extends AbstractManager{

    private static DownloadItemManager INSTANCE;

    private IDaoService<DownloadAsset, String> assetsDao;
    private IDaoService<DownloadCategory, String> categoryDao;
    private IDaoService<DownloadItem, Integer> itemDao;

    public static DownloadItemManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new DownloadItemManager();
        }
        return INSTANCE;
    }

    /**
     * The DAOs are fetched from CoreManager once, when the singleton is first built, so
     * CoreManager must be able to supply them before the first getInstance call.
     */
    private DownloadItemManager() {
        CoreManager coreManager = CoreManager.getInstance();

        assetsDao = coreManager.getDaoServiceByClass(DownloadAsset.class);
        categoryDao = coreManager.getDaoServiceByClass(DownloadCategory.class);
        itemDao = coreManager.getDaoServiceByClass(DownloadItem.class);
    }

    /**
     * escapes double quotes for use inside a double-quoted SQL literal; null stays null
     */
    private static String escapeQuotes(String value) {
        // Example: a"b becomes a""b, so the "..." literals in the queries below are not closed
        // early by a quote inside the value.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Reads every category sorted case-insensitively by name, then in one pass both picks the
     * requested level and links each category to its parent. With parentCategoryUid null the level
     * is the categories without a parent; otherwise it is the direct children of that uid. Because
     * linking changes objects shared through allCategories, children listed after their parent are
     * still attached before the second loop counts them, and each child list keeps name order.
     */
    private List<DownloadCategory> getDownloadCategories(String parentCategoryUid) throws Exception {
        String downloadQuery = "SELECT * FROM " + downloadCategoryTableWithAbbr() + " ORDER BY LOWER(" + downloadCategoryName() + ") ASC";
        List<DownloadCategory> allCategories = categoryDao.getObjectsByRawQuery(downloadQuery);
        List<DownloadCategory> basecategories = new ArrayList<>();
        for(DownloadCategory category : allCategories) {
            if(parentCategoryUid == null && !category.isHasParent()) {
                basecategories.add(category);
            } else if(parentCategoryUid != null && category.getParentUid() != null && category.getParentUid().equals(parentCategoryUid)) {
                basecategories.add(category);
            }

            // getParentCategory scans the whole list, so this pass grows quadratically with the
            // number of categories.
            DownloadCategory parentCategory = getParentCategory(category, allCategories);
            if(parentCategory != null) {
                parentCategory.getChildCategories().add(category);
                category.setParent(parentCategory);
            }
        }

        // a base category with exactly one child is replaced by that child
        ArrayList<DownloadCategory> result = new ArrayList<>();
        for(DownloadCategory baseCategory : basecategories) {
            // Example: base A whose only child is B yields B in A's place; bases with zero or two
            // children stay. Only one level collapses, so a single child of B is not promoted
            // further.
            if(baseCategory.getChildCategories().size() == 1) {
                result.add(baseCategory.getChildCategories().get(0));
            } else {
                result.add(baseCategory);
            }
        }

        return result;
    }

    private DownloadCategory getParentCategory(DownloadCategory category, List<DownloadCategory> allCategories) {
        DownloadCategory result = null;
        for(DownloadCategory downloadCategory : allCategories) {
            // equals runs on the candidate's uid, so a category whose parentUid is null matches
            // nothing and gets null; the first matching uid wins.
            if(downloadCategory.getUid().equals(category.getParentUid())) {
                result = downloadCategory;
                break;
            }
        }

        return result;
    }

    /**
     * Nothing runs until subscription; the query then executes on the queued executor and its
     * result list is emitted once, while exceptions go to onError.
     */
    public Observable<List<DownloadCategory>> getDownloadCategoriesThreaded(final String parentCategoryUid) {
        return Observable.create(new Observable.OnSubscribe<List<DownloadCategory>>() {
            @Override
            public void call(Subscriber<? super List<DownloadCategory>> subscriber) {
                try {
                    List<DownloadCategory> downloadCategories = getDownloadCategories(parentCategoryUid);
                    subscriber.onNext(downloadCategories);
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
     * Builds one OR chain of LIKE terms, e.g. ids {"a","b"} give fileId LIKE "a" OR fileId LIKE
     * "b", so all assets come back in a single query. Without wildcards LIKE compares whole
     * values, though % or _ inside an id act as wildcards. A null or empty array returns an empty
     * map without querying; if two assets share a file id, the later one in the result replaces
     * the earlier in the map.
     */
    private HashMap<String, DownloadAsset> getDownloadAssetHashMapForEntityFileIds(String[] entityIds) throws Exception {
        if(entityIds == null || entityIds.length == 0) {
            return new HashMap<>();
        }
        // The first id seeds the condition so the loop can prefix every later term with OR.
        String selectionConditionString = entityFileId() + " LIKE \"" + escapeQuotes(entityIds[0]) + "\"";
        for(int idCounter = 1;  idCounter < entityIds.length; idCounter++) {
            String currentEntityId = escapeQuotes(entityIds[idCounter]);
            selectionConditionString += " OR " + entityFileId() + " LIKE \"" + currentEntityId + "\"";
        }

        String assetsQuery = " SELECT * FROM " + downloadAssetTableWithAbbr() + " WHERE " + selectionConditionString;
        List<DownloadAsset> currentAssetSelection = assetsDao.getObjectsByRawQuery(assetsQuery);
        HashMap<String, DownloadAsset> result = new HashMap<>();
        if(currentAssetSelection != null) {
            for(DownloadAsset asset : currentAssetSelection) {
                result.put(asset.getEntityFileId(), asset);
            }
        }

        return result;
    }

    /**
     * Queries the items of one category sorted by title, gathers their download ids, fetches all
     * matching assets with one query, and wraps each item together with its asset.
     */
    private List<DownloadItemViewModel> getDownloadItemViewModelForDownloadCategoryUid(String categoryUid) throws Exception {
        String downloadItemQuery = "SELECT * FROM " + downloadItemTableWithAbbr() + " WHERE " + downloadItemCategoryUid() + " LIKE \"" + escapeQuotes(categoryUid) + "\"" + " ORDER BY LOWER(" + downloadItemTitle() + ") ASC";
        List<DownloadItem> downloadItems = itemDao.getObjectsByRawQuery(downloadItemQuery);

        HashMap<String, DownloadAsset> assetsByFileId = null;
        // With no items the asset query is skipped and assetsByFileId stays null, which the null
        // check in the loop below allows for.
        if(downloadItems != null && downloadItems.size() > 0) {
            String[] entityIds = new String[downloadItems.size()];
            for(int idCounter = 0; idCounter < downloadItems.size(); idCounter++) {
                entityIds[idCounter] = downloadItems.get(idCounter).getDownloadId();
            }
            assetsByFileId = getDownloadAssetHashMapForEntityFileIds(entityIds);
        }

        List<DownloadItemViewModel> result = new ArrayList<>();
        for(DownloadItem item : downloadItems) {
            DownloadAsset downloadAsset = null;
            if(assetsByFileId != null) {
                // Items whose download id has no stored asset get a view model with a null asset.
                downloadAsset = assetsByFileId.get(item.getDownloadId());
            }
            DownloadItemViewModel newDownloadItemViewModel = new DownloadItemViewModel(item, downloadAsset);
            result.add(newDownloadItemViewModel);
        }

        return result;
    }

    /**
     * Runs the item query plus the asset query together on the queued executor and emits the
     * paired view models once.
     */
    public Observable<List<DownloadItemViewModel>> getDownloadItemViewModelForDownloadCategoryUidThreaded(final String categoryUid) {
        return Observable.create(new Observable.OnSubscribe<List<DownloadItemViewModel>>() {
            @Override
            public void call(Subscriber<? super List<DownloadItemViewModel>> subscriber) {
                try {
                    List<DownloadItemViewModel> downloadItemViewModelForDownloadCategoryUid = getDownloadItemViewModelForDownloadCategoryUid(categoryUid);
                    subscriber.onNext(downloadItemViewModelForDownloadCategoryUid);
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
     * Same query and ordering as the view-model variant, but returns the DAO's items directly
     * without any asset lookup.
     */
    private List<DownloadItem> getDownloadItemsForDownloadCategoryUid(String categoryUid) throws Exception {
        String downloadItemQuery = "SELECT * FROM " + downloadItemTableWithAbbr() + " WHERE " + downloadItemCategoryUid() + " LIKE \"" + escapeQuotes(categoryUid) + "\"" + " ORDER BY LOWER(" + downloadItemTitle() + ") ASC";
        List<DownloadItem> result = itemDao.getObjectsByRawQuery(downloadItemQuery);

        return result;
    }

    /**
     * Asynchronous wrapper for the plain item list, with the same executor and emission pattern as
     * the other Threaded methods.
     */
    public Observable<List<DownloadItem>> getDownloadItemsForDownloadCategoryUidThreaded(final String categoryUid) {
        return Observable.create(new Observable.OnSubscribe<List<DownloadItem>>() {
            @Override
            public void call(Subscriber<? super List<DownloadItem>> subscriber) {
                try {
                    List<DownloadItem> downloadItems = getDownloadItemsForDownloadCategoryUid(categoryUid);
                    subscriber.onNext(downloadItems);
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
