/*
 * Keeps one locale-bound instance that maps each table model class reported by the database helper
 * to its DAO service, and sends inserts, updates, removals and queries to the service found for
 * the items' runtime class. getInstance builds a new instance whenever the requested locale
 * differs from the cached one. The constructor replaces the static database helper and rebuilds
 * the static service map, so an older instance still held elsewhere also works on the new helper.
 * Entity and relation removals first delete linked download assets when the class implements
 * IHasDownloadsModel. The threaded variants run the same work on a queued executor through RxJava.
 */
package de.qualadex.qualadex.manager.core;

import com.j256.ormlite.table.DatabaseTableConfig;

import de.qualadex.qualadex.database.dao.IDaoService;
import de.qualadex.qualadex.database.helper.IDatabaseHelper;
import de.qualadex.qualadex.database.helper.impl.OrmDatabaseHelper;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.AbstractBaseModel;
import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;
import de.qualadex.qualadex.model.doellken.entities.AbstractDoellkenEntity;
import de.qualadex.qualadex.model.doellken.entities.DownloadCategory;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringProduct;
import de.qualadex.qualadex.model.doellken.relations.AbstractDoellkenEntityMappingRelation;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.model.internal.DownloadInformation;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CoreManager {

    /**
     * Cached singleton, replaced by getInstance whenever the locale passed or read differs from
     * the locale stored in it.
     */
    private static CoreManager INSTANCE;

    /**
     * Static, so every instance shares it; it is cleared and refilled on each construction, and
     * lookups on any instance see the services of the latest locale.
     */
    private static HashMap<Class<? extends AbstractBaseModel>, IDaoService> DAO_SERVICES_MAP;
    private static IDatabaseHelper DATABASE_HELPER;

    /**
     * Compared with the requested locale in getInstance to decide whether the cached instance can
     * be reused.
     */
    private String locale;

    private CoreManager(String locale)  {
        this.locale = locale;
        // The helper must be assigned before initializeDaoServices runs, because that loop reads
        // the table classes and services from this static helper.
        DATABASE_HELPER = OrmDatabaseHelper.getInstance(locale);
        initializeDaoServices(true);
    }

    public String getLocale(){
        return this.locale;
    }

    /* ***************************** */
    /* START PRIVATE METHODS */
    /* ***************************** */

    private void initializeDaoServices(boolean forceNew) {
        // With forceNew, the map is emptied first; otherwise the containsKey check in the loop
        // would keep the services created by a previous locale's helper instead of fetching new
        // ones.
        if(forceNew) {
            if (getDaoServicesMap() != null) {
                DAO_SERVICES_MAP.clear();
            }
            initializeDaoServices();
        }else{
            initializeDaoServices();
        }
    }
    /**
     * Adds a service only for classes not yet in the map, so calling it again without clearing
     * keeps existing entries.
     */
    private void initializeDaoServices() {
        if(getDaoServicesMap() == null){
            DAO_SERVICES_MAP = new HashMap<>();
        }
        for(Class<? extends AbstractBaseModel> tableClass : getDatabaseHelper().getDatabaseTableClasses()){
            if(!getDaoServicesMap().containsKey(tableClass)){
                IDaoService daoService = getDatabaseHelper().getDaoService(tableClass);
                // Classes for which the helper returns no service get no entry, and later lookups
                // for them return null.
                if(daoService != null){
                    DAO_SERVICES_MAP.put(tableClass, daoService);
                }
            }
        }
    }

    private HashMap<Class<? extends AbstractBaseModel>, IDaoService> getDaoServicesMap(){
        return DAO_SERVICES_MAP;
    }

    private IDatabaseHelper getDatabaseHelper(){
        return DATABASE_HELPER;
    }

    /**
     * Looks up by the exact class object, so a subclass of a registered model class has no entry
     * of its own and yields null; the cast to D is unchecked.
     */
    private <D extends IDaoService<T, ?>, T extends AbstractBaseModel> D getDaoServiceByBaseModelClass(Class<T> clazz){
        IDaoService daoService = DAO_SERVICES_MAP.get(clazz);
        if(daoService != null){
            return (D) daoService;
        }
        return null;
    }

    /* ***************************** */
    /* START PUBLIC METHODS */
    /* ***************************** */

    public static CoreManager getInstance(){
        String locale = LocaleHelper.getInstance().getLocaleForApi();
        // Example: cached instance built for "de", API locale now "en", so a new instance is built
        // and the static helper and service map are rebuilt for "en"; with "de" again the cached
        // instance is returned unchanged.
        if(INSTANCE == null || !INSTANCE.getLocale().equals(locale)) {
            INSTANCE = new CoreManager(locale);
        }
        return INSTANCE;
    }

    public static CoreManager getInstance(String locale){
        if(INSTANCE == null || !INSTANCE.getLocale().equals(locale)) {
            INSTANCE = new CoreManager(locale);
        }
        return INSTANCE;
    }

    /**
     * Returns the key view of the static map itself, so its contents change when a later
     * construction rebuilds the map.
     */
    public Set<Class<? extends AbstractBaseModel>> getClassesOfDaoServices(){
        return DAO_SERVICES_MAP.keySet();
    }

    /**
     * Same result as the private lookup: null when the class has no registered service, with an
     * unchecked cast to the caller's DAO type.
     */
    public <D extends IDaoService<T, ?>, T extends AbstractBaseModel> D getDaoServiceByClass(Class<T> classOfT){
        if(DAO_SERVICES_MAP.containsKey(classOfT)){
            return (D) DAO_SERVICES_MAP.get(classOfT);
        }
        return null;
    }

    /**
     * Transaction calls go straight to the current static helper; begin is expected before end or
     * abort on the same helper.
     */
    public void beginDatabaseTransaction() throws Exception {
        getDatabaseHelper().beginTransaction();
    }

    public void endDatabaseTransaction() throws Exception {
        getDatabaseHelper().endTransaction();
    }

    public void abortDatabaseTransaction() throws Exception {
        getDatabaseHelper().abortTransaction();
    }

    /**
     * An empty collection is only logged and nothing is written.
     */
    public <T extends AbstractBaseModel> void insert(Collection<T> items) throws Exception {
        if(items.size() == 0){
            TDLog.i("no items to add");
        }else {
            // The service is picked from the runtime class of the first item, so every item in the
            // collection is handed to that one service; the inner size check always holds in this
            // branch.
            Class<? extends AbstractBaseModel> clazz = null;
            if(items.size() > 0){
                Iterator<T> it = items.iterator();
                clazz = it.next().getClass();
            }
            IDaoService<T, ?> daoService = getDaoServiceByBaseModelClass((Class<T>)clazz);
            daoService.add(items);
        }
    }

    public <T extends AbstractBaseModel> void insertOrUpdate(Collection<T> items) throws Exception {
        if(items.size() == 0){
            TDLog.i("no items to insert or to update ");
        }else {
            Class<? extends AbstractBaseModel> clazz = null;
            if(items.size() > 0){
                Iterator<T> it = items.iterator();
                clazz = it.next().getClass();
            }
            IDaoService<T, ?> daoService = getDaoServiceByBaseModelClass((Class<T>)clazz);
            daoService.insertOrUpdate(items);
            // The table name is derived by ORMLite from the item class and is used only for the
            // log line.
            String tableName = DatabaseTableConfig.extractTableName(clazz);
            TDLog.i("Inserted " + items.size() + " items into table " + tableName);
        }
    }

    /**
     * Single-item variant: the service is chosen from the item's runtime class, and a class
     * without a registered service makes daoService null.
     */
    public <T extends AbstractBaseModel> void insertOrUpdate(T item) throws Exception {
        Class<? extends AbstractBaseModel> clazz = item.getClass();
        IDaoService<T, ?> daoService = getDaoServiceByBaseModelClass((Class<T>)clazz);
        daoService.insertOrUpdate(item);
    }

    /**
     * The observable is subscribed at once, so the write starts on the queued executor when this
     * method is called; results reach the listener on the Android main thread, and a null listener
     * simply gets no callback.
     */
    public <T extends AbstractBaseModel> void insertOrUpdateThreaded(final T item, final ICoreManagerInsertListener<T> listener){
        rx.Observable.create(new rx.Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try{
                    insertOrUpdate(item);
                    // Completion is delivered through observeOn to the main thread, where it
                    // becomes listener.onSuccess with the same item.
                    subscriber.onCompleted();
                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception from the write is printed and passed on, ending in
                    // listener.onError with the item and the cause.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR)
          .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        if(listener != null){
                            listener.onSuccess(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(listener != null){
                            listener.onError(item, e);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    /**
     * The listener is taken as a raw type, so onSuccess and onError receive the whole collection
     * as their item argument.
     */
    public <T extends AbstractBaseModel> void insertOrUpdateThreaded(final Collection<T> items, final ICoreManagerInsertListener listener){
        rx.Observable.create(new rx.Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try{
                    // Runs the collection overload, which only logs for an empty collection and
                    // still completes, so the listener gets onSuccess for empty input.
                    insertOrUpdate(items);
                    subscriber.onCompleted();
                }catch (Exception e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        if(listener != null){
                            listener.onSuccess(items);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(listener != null){
                            listener.onError(items, e);
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    /**
     * The DAO service is chosen from the runtime class of the first item. An empty collection is
     * only logged.
     */
    public <T extends AbstractBaseModel> void update(Collection<T> items) throws Exception {
        if(items.size() == 0){
            TDLog.i("no items to update");
            return;
        }
        Class<? extends AbstractBaseModel> clazz = null;
        if(items.size() > 0){
            Iterator<T> it = items.iterator();
            clazz = it.next().getClass();
        }
        IDaoService<T, ?> daoService = getDaoServiceByBaseModelClass((Class<T>)clazz);
        daoService.update(items);
    }

    /*****************************
     * Removals in Database
     *****************************/

    /**
     * This Method removes the Base Doellken Entity and also the dependencies of it
     */
    public <T extends AbstractDoellkenEntity> void removeBaseDoellkenEntities(Collection<Integer> ids, Class<T> clazz) throws Exception {

        // Assets are removed first because the asset cleanup queries the entities by these ids to
        // read their download information; once the entity rows are gone, nothing would be found.
        removeDownloadAssetsFromEntityIfNeeded(ids, clazz);

        // The service is looked up by the given class, not by an item, so an empty id collection
        // is still passed to removeAllIds.
        IDaoService<T, Integer> daoService = getDaoServiceByBaseModelClass(clazz);
        daoService.removeAllIds(ids);
    }

    public <T extends AbstractDoellkenEntityMappingRelation> void removeRelations(Collection<T> items) throws Exception {
        if(items.size() == 0){
            TDLog.i("no relations to remove");
        }else {
            // Inside this branch the collection is non-empty, so the class is always taken from
            // the first relation and the null check below always passes.
            Class<T> relationClazz = null;
            if(items.size() > 0){
                relationClazz = (Class<T>) items.iterator().next().getClass();
            }
            IDaoService<T, String> daoService = getDaoServiceByBaseModelClass(relationClazz);
            // Relations are keyed by their uuid strings, which serve both the asset cleanup query
            // and the row removal.
            Collection<String> ids = new ArrayList<>();
            for(T item : items){
                ids.add(item.getUuid());
            }
            if(relationClazz != null){
                // Runs before the rows are removed so the relations can still be queried for their
                // download information.
                removeDownloadAssetsFromRelationIfNeeded(ids, relationClazz);
            }
            daoService.removeAllIds(ids);
        }
    }

    /**
     * Unlike the item-based overload, this one removes only the rows and does no download asset
     * cleanup.
     */
    public <T extends AbstractDoellkenEntityMappingRelation> void removeRelations(Collection<String> ids, Class<T> clazz) throws Exception {
        IDaoService<T, String> daoService = getDaoServiceByBaseModelClass(clazz);
        daoService.removeAllIds(ids);
    }

    /**
     * Removes categories by id through the service of the given class, with no logging or asset
     * cleanup.
     */
    public <T extends DownloadCategory> void removeDownloadCategories(Collection<String> categoryIds, Class<T> clazz) throws Exception{
        IDaoService<T, String> daoService = getDaoServiceByBaseModelClass(clazz);
        daoService.removeAllIds(categoryIds);
    }

    /**
     * Removes products by id through the service of the given class, with no logging or asset
     * cleanup.
     */
    public <T extends FloorCoveringProduct> void removeFloorCoveringProducts(Collection<String> floorCoveringProductIds, Class<T> clazz) throws Exception{
        IDaoService<T, String> daoService = getDaoServiceByBaseModelClass(clazz);
        daoService.removeAllIds(floorCoveringProductIds);
    }

    public <T extends DownloadAsset> void removeEntityDownloadFiles(Collection<T> entityDownloads) throws Exception{
        if(entityDownloads.size() == 0){
            TDLog.i("no EntityDownloadFiles to remove");
        }else {
            Class<T> downloadsAssetClass = null;
            if(entityDownloads.size() > 0){
                // The asset service is chosen from the first item's runtime class.
                downloadsAssetClass = (Class<T>) entityDownloads.iterator().next().getClass();
            }
            IDaoService<T, String> daoService = getDaoServiceByBaseModelClass(downloadsAssetClass);
            Collection<String> assetFileIds = new ArrayList<>();
            for(T downloadAsset : entityDownloads){
                // The entity file id of each asset is used as the key passed to removeAllIds.
                assetFileIds.add(downloadAsset.getEntityFileId());
            }
            daoService.removeAllIds(assetFileIds);
        }
    }

    /*****************************
     * Database Requests
     ****************************/
    public <T extends AbstractBaseModel> Collection<T> queryForAll(Class<T> tClass) throws Exception {
        // The explicit type arguments fix the DAO type; a class without a registered service makes
        // the lookup return null before queryForAll is called.
        return this.<IDaoService<T, ?>, T>getDaoServiceByBaseModelClass(tClass).queryForAll();
    }

    /*****************************
     * Database Helpers
     ****************************/


    /**
     * @return int removedFiles
     */
    public <T extends AbstractDoellkenEntity> int removeDownloadAssetsFromEntityIfNeeded(Collection<Integer> baseDoellkenEntityIds, Class<T> clazzOfBaseDoellkenEntity) throws Exception {
        int removedFiles = 0;
        // The check is on the class, not the instances, so entity types without downloads return 0
        // without any query.
        boolean hasDownloadAssets = IHasDownloadsModel.class.isAssignableFrom(clazzOfBaseDoellkenEntity);
        if(!hasDownloadAssets){
            return removedFiles;
        }

        if(baseDoellkenEntityIds.size() == 0){
            TDLog.i("No assets to remove from " + clazzOfBaseDoellkenEntity.getSimpleName());
            return removedFiles;
        }

        IDaoService<T, Integer> daoService = getDaoServiceByBaseModelClass(clazzOfBaseDoellkenEntity);
        IDaoService<DownloadAsset, String> assetDaoService = getDaoServiceByBaseModelClass(DownloadAsset.class);

        // Ids with no stored entity are not returned and so contribute nothing.
        Collection<T> entityCollection = daoService.queryForItemsByIds(baseDoellkenEntityIds);
        for(T entity : entityCollection){
            IHasDownloadsModel hasDownloadsModel = (IHasDownloadsModel) entity;
            Collection<DownloadInformation> downloadInformationCollection = hasDownloadsModel.getDownloadInformations();
            // Each failed removal is printed and skipped, so the count covers only successful
            // removals. Example: two entities with three download entries each, one removal
            // failing, returns 5.
            for(DownloadInformation downloadInformation : downloadInformationCollection){
                try{
                    assetDaoService.remove(downloadInformation.getDownloadId());
                    removedFiles++;
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

        return removedFiles;
    }

    /**
     * @return int removedFiles
     */
    public <T extends AbstractDoellkenEntityMappingRelation> int removeDownloadAssetsFromRelationIfNeeded(Collection<String> mappingRelationIds, Class<T> clazzOfRelation) throws Exception {
        int removedFiles = 0;
        boolean hasDownloadAssets = IHasDownloadsModel.class.isAssignableFrom(clazzOfRelation);
        if(!hasDownloadAssets){
            return removedFiles;
        }

        if(mappingRelationIds.size() == 0){
            TDLog.i("No assets to remove from " + clazzOfRelation.getSimpleName());
            return removedFiles;
        }

        IDaoService<T, String> daoService = getDaoServiceByBaseModelClass(clazzOfRelation);
        IDaoService<DownloadAsset, String> assetDaoService = getDaoServiceByBaseModelClass(DownloadAsset.class);

        // Relations are loaded before their rows are deleted so that their download information
        // can still be read.
        Collection<T> entityCollection = daoService.queryForItemsByIds(mappingRelationIds);
        for(T entity : entityCollection){
            IHasDownloadsModel hasDownloadsModel = (IHasDownloadsModel) entity;
            Collection<DownloadInformation> downloadInformationCollection = hasDownloadsModel.getDownloadInformations();
            for(DownloadInformation downloadInformation : downloadInformationCollection){
                try{
                    assetDaoService.remove(downloadInformation.getDownloadId());
                    removedFiles++;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return removedFiles;
    }

    /*********************
     THREADED FUNCTIONS
     ********************/
    public <T extends DownloadAsset> Observable<Void> removeEntityDownloadFilesThreaded(final Collection<T> files){
        return rx.Observable.create(new rx.Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    // The removal starts one second after subscription on the executor thread; an
                    // interrupt during the wait goes to onError like any removal failure.
                    Thread.sleep(1000);
                    removeEntityDownloadFiles(files);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR);
    }



}
