/*
 * Keeps the local catalogue database in step with the server and runs the side requests that go
 * with it: news badge data, device registration and the next event. A sync request goes out
 * through NetworkController, and its answer comes back through requestDidFinish, which dispatches
 * on the request type. The volatile isSyncingWithServer flag ensures only one data sync runs at a
 * time, and every change of it is posted as an OnSyncingEvent. The received data is written in one
 * database transaction on a queued executor, and the follow-up work then runs on the main thread.
 * In the init-data flavor the same cycle repeats once per supported locale, with
 * InitialDatabaseHelper tracking which locales are done.
 */
package de.qualadex.qualadex.manager.downloading;

import android.content.Context;

import com.j256.ormlite.table.DatabaseTableConfig;

import de.qualadex.qualadex.DoellkenApplication;
import de.qualadex.qualadex.events.ApplicationEvent;
import de.qualadex.qualadex.events.InternetConnectionDialogEvent;
import de.qualadex.qualadex.events.NetworkEvent;
import de.qualadex.qualadex.events.OnDatabaseUpdatedEvent;
import de.qualadex.qualadex.events.OnFinishedCreatingAllInitialDatabasesAndAssetsEvent;
import de.qualadex.qualadex.events.OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent;
import de.qualadex.qualadex.events.OnSyncingEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.initialization.InitialConfigInitializer;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.FavoritesManager;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.AppUserRegistrationInformation;
import de.qualadex.qualadex.model.doellken.NewsBadgeInformation;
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
import de.qualadex.qualadex.model.doellken.helper.DoellkenEvent;
import de.qualadex.qualadex.model.doellken.helper.NextEventResponseDataWrapper;
import de.qualadex.qualadex.model.doellken.helper.UpdatedDataWrapper;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.network.NetworkController;
import de.qualadex.qualadex.network.NetworkControllerResponder;
import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;
import de.qualadex.qualadex.network.requests.AppUserRegistrationNetworkRequest;
import de.qualadex.qualadex.network.requests.NewsBadgeInformationNetworkRequest;
import de.qualadex.qualadex.network.requests.NextEventNetworkRequest;
import de.qualadex.qualadex.network.requests.SyncNetworkRequest;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.FileHelper;
import de.qualadex.qualadex.util.FilePathHelper;
import de.qualadex.qualadex.util.Flavor;
import de.qualadex.qualadex.util.LocaleHelper;
import de.qualadex.qualadex.util.networking.NetworkingHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Serves as the responder for every request it starts, so all network results come back to
 * requestDidFinish on this object.
 */
public class SyncManager implements NetworkControllerResponder {

    // singleton
    private static SyncManager INSTANCE = null;
    private NetworkController networkController = null;
    private Context context = null;

    /**
     * Set to true just before a sync request is sent and cleared on every path that ends that
     * sync: send failure, error response, or completion of the database write. Volatile because it
     * is written on the executor thread and read elsewhere.
     */
    private volatile boolean isSyncingWithServer = false;

    /**
     * Stays AppMode unless the build flavor is init-data; the mode decides which locale getLocale
     * returns and what startSyncing does.
     */
    private Mode mode = Mode.AppMode;
    /**
     * Exists only in InitDataMode, so startOrResumeMultipleLanguageSyncing relies on that mode
     * having been chosen in the constructor.
     */
    private InitialDatabaseHelper initialDatabaseForMultipleLanguageHelper;

    private Collection<Subscription> subscriptions;

    private SyncManager(Context context) {
        this.context = context;
        networkController = NetworkController.getInstance(context);

        // Registration makes the onEvent overloads below receive application, network and
        // per-language completion events.
        DoellkenEventbus.getInstance().register(this);
        if (Flavor.isInitDataFlavor()) {
            mode = Mode.InitDataMode;
            initialDatabaseForMultipleLanguageHelper = new InitialDatabaseHelper();
        }
    }

    public static SyncManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SyncManager(context);
        }

        return INSTANCE;
    }

    public UserDataManager getUserDataManager() {
        return UserDataManager.getInstance(context);
    }

    /**
     * The single place the flag changes, so listeners to OnSyncingEvent see a start or stop event
     * for every transition.
     */
    private void setIsSyncingWithServer(boolean isSyncingWithServer) {
        this.isSyncingWithServer = isSyncingWithServer;
        TDLog.i("Set isSyncingWithServer to " + isSyncingWithServer);

        if (isSyncingWithServer) {
            DoellkenEventbus.getInstance().post(OnSyncingEvent.SYNCING_START);
        } else {
            DoellkenEventbus.getInstance().post(OnSyncingEvent.SYNCINC_STOP);
        }
    }

    public boolean isSyncingWithServer() {
        return isSyncingWithServer;
    }


    /**
     * Sticky posts keep the latest dialog state, so a screen that registers later still learns
     * whether the dialog should be shown.
     */
    private void showNoInternetConnectionDialog() {
        DoellkenEventbus.getInstance().postSticky(new InternetConnectionDialogEvent(true));
    }

    private void dismissNoInternetConnectionDialog() {
        DoellkenEventbus.getInstance().postSticky(new InternetConnectionDialogEvent(false));
    }

    /**
     * Only APPLICATION_BECOME_ACTIVE is handled; any other application event is logged and
     * ignored.
     */
    public void onEvent(final ApplicationEvent applicationEvent) {
        TDLog.i("onApplicationEvent: " + applicationEvent);
        switch (applicationEvent) {
            case APPLICATION_BECOME_ACTIVE: {

                // The dialog is dismissed only when a connection exists, but syncing starts either
                // way because each sync method checks the connection itself and returns early
                // without one.
                if (NetworkingHelper.haveNetworkConnection(context)) {
                    dismissNoInternetConnectionDialog();
                }

                startSyncing();
                break;
            }
        }
    }

    public void onEvent(final NetworkEvent networkEvent) {
        TDLog.i("onNetworkEvent: " + networkEvent);
        // In the init-data flavor a regained connection resumes the per-language run, which may
        // have stopped in syncWithServer for lack of a network.
        if (NetworkEvent.ON_INTERNET_CONNECTED.equals(networkEvent)
                && Flavor.isInitDataFlavor()
                && !isSyncingWithServer()) {
            startSyncing();
        }

        // Dialog changes are shown only while the app is active, so background network changes do
        // not leave a stale dialog.
        if (DoellkenApplication.isAppActive()) {
            if (NetworkEvent.ON_INTERNET_CONNECTED.equals(networkEvent)) {
                dismissNoInternetConnectionDialog();
            } else if (NetworkEvent.ON_LOST_INTERNET_CONNECTION.equals(networkEvent)) {
                showNoInternetConnectionDialog();
            }
        }
    }

    /**
     * In app mode four independent jobs are started; the three network ones return at once, and
     * their results arrive later through requestDidFinish in whatever order the server answers.
     */
    public void startSyncing() {
        if (isInitDataMode()) {
            startOrResumeMultipleLanguageSyncing();
        } else {

            removeUnusedFiles();

            syncNewsBadgeInfo(this);
            syncAppUserInfo();
            syncWithServer();
        }
    }

    /**
     * Collects the uid of every stored row of the given entity class, then lets CoreManager remove
     * the download assets linked to those uids inside one transaction.
     */
    public <T extends AbstractDoellkenEntity> void removeAllDownloadAssetsForClass(Class<T> clazz) {
        try {
            final CoreManager coreManager = CoreManager.getInstance();
            Collection<T> allObjects = coreManager.queryForAll(clazz);
            List<Integer> uids = new ArrayList<>();
            for (AbstractDoellkenEntity obj : allObjects) {
                uids.add(obj.getUid());
            }

            // If the removal throws, the transaction is aborted and the exception is rethrown to
            // the outer catch, which only prints it, so the caller gets no failure signal.
            coreManager.beginDatabaseTransaction();
            int removedAssetsCount;
            try {
                removedAssetsCount = coreManager.removeDownloadAssetsFromEntityIfNeeded(uids, clazz);
            } catch (Exception e) {
                // A begun transaction is rolled back before the failure goes on.
                coreManager.abortDatabaseTransaction();
                throw e;
            }
            coreManager.endDatabaseTransaction();
            TDLog.i("removed " + removedAssetsCount + " assets from table " + DatabaseTableConfig.extractTableName(clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers every file under the documents directory, including subdirectories, and a File for
     * each stored DownloadAsset filename, then hands both lists to FileHelper.removeFiles; its
     * returned count is logged as the number of files removed.
     */
    public void removeUnusedFiles() {
        try {
            File documentsDir = FilePathHelper.getDocumentsDirectory(context);
            ArrayList<File> existingFiles = new ArrayList<>();
            FileHelper.getAllFilesInDirectory(documentsDir, existingFiles);

            Collection<DownloadAsset> downloadAssets = CoreManager.getInstance().queryForAll(DownloadAsset.class);
            List<File> downloadedAssetFiles = new ArrayList<>();
            // Each asset file is built from the stored name alone, so the comparison in
            // removeFiles works on whatever path form getFileName returns.
            for (DownloadAsset obj : downloadAssets) {
                downloadedAssetFiles.add(new File(obj.getFileName()));
            }

            TDLog.i("Removed " + FileHelper.removeFiles(existingFiles, downloadedAssetFiles) + " not needed files from dirs.");

        } catch (Exception e) {
            TDLog.e("couldn't remove unnecessary files");
            e.printStackTrace();
        }
    }

    /**
     * Starts an incremental data sync. The network check comes before the busy check, so without a
     * connection the flag is never touched.
     */
    public void syncWithServer() {
        if (!NetworkingHelper.haveNetworkConnection(context)) {
            TDLog.i("Can't sync: no internet connection available");
            return;
        }

        if (isSyncingWithServer) {
            TDLog.i("Already syncing with server..");
            return;
        }

        // The flag is raised before the request is sent so that a second call arriving in between
        // sees it and returns.
        setIsSyncingWithServer(true);
        try {
            // Date(0L) is the epoch, so a device that has never stored lastDataUpdateAt asks for
            // all changes since 1 January 1970.
            Date defaultDate = new Date(0L);
            Date lastDataUpdateAt = getUserDataManager().getDate("lastDataUpdateAt", defaultDate);
            networkController.fetchUpdatedData(this, lastDataUpdateAt, getLocale());
        } catch (IOException e) {
            e.printStackTrace();
            setIsSyncingWithServer(false);
        }
    }

    /**
     * The responder is a parameter so other callers can receive the badge result themselves; this
     * request does not use the isSyncingWithServer guard.
     */
    public void syncNewsBadgeInfo(NetworkControllerResponder responder) {
        if (!NetworkingHelper.haveNetworkConnection(context)) {
            TDLog.i("Can't get NewsBadgeInfo: no internet connection available");
            return;
        }

        try {
            Date defaultDate = new Date(0L);
            // Only lastReadAt is read here, and handleNewsBadgeInformationNetworkRequest never
            // writes it; it stores lastNewsUpdateAt instead.
            Date lastReadAt = getUserDataManager().getDate("lastReadAt", defaultDate);
            networkController.fetchNewsBadgeInfo(responder, lastReadAt);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the badge request, this does not use the sync flag. Here it is started only from
     * handleAppUserRegistrationNetworkRequest, so it runs after a successful registration.
     */
    public void syncNextEvent(NetworkControllerResponder responder) {
        if (!NetworkingHelper.haveNetworkConnection(context)) {
            TDLog.i("Can't get NextEvent: no internet connection available");
            return;
        }

        try {
            networkController.fetchNextEvent(responder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void syncAppUserInfo() {
        if (!NetworkingHelper.haveNetworkConnection(context)) {
            TDLog.i("Can't get start: no internet connection available");
            return;
        }


        try {
            // A device id is generated once as a random UUID and stored, so every later
            // registration sends the same id.
            String deviceId = UserDataManager.getInstance(context).getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                UserDataManager.getInstance(context).saveString("deviceId", deviceId);
            }
            networkController.startAppUserRegistration(this, deviceId, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one server delta to the database. The work is wrapped in an Observable so that it
     * runs on the queued executor and not on the thread that delivered the response.
     */
    public void handleSyncNetworkRequest(final SyncNetworkRequest request) {
        TDLog.i("handleSyncNetworkRequest");
        final UpdatedDataWrapper updatedDataWrapper = request.getUpdatedDataWrapper();
        // A null wrapper is only logged; the first getter call inside the transaction then throws,
        // which sends the failure through the catch block below, and the finally still clears the
        // flag.
        if (updatedDataWrapper == null) {
            TDLog.e("received empty updatedDataWrapper");
        }

        // The locale-specific CoreManager is taken once, before the work is scheduled, so the
        // whole transaction uses the locale that was current when the response was handled.
        final CoreManager coreManager = getCoreManager();
        Observable<Void> replaceNewUpdatedDataObservable = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    // Every entity type is first upserted and then has its deleted uids removed,
                    // all in one transaction, so the delta is applied completely or rolled back as
                    // a whole.
                    coreManager.beginDatabaseTransaction();

                    // Download categories use their own removal method rather than
                    // removeBaseDoellkenEntities.
                    coreManager.insertOrUpdate(updatedDataWrapper.getDownloadCategories());
                    coreManager.removeDownloadCategories(updatedDataWrapper.getDeletedDownloadCategoryUids(), DownloadCategory.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getDownloadItems());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedDownloadItemUids(), DownloadItem.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringColors());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedFloorCoveringColorUids(), FloorCoveringColor.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringIntensities());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedFloorCoveringIntensityUids(), FloorCoveringIntensity.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringStructures());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedFloorCoveringStructureUids(), FloorCoveringStructure.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringProducerCollections());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedFloorCoveringProducerCollectionUids(), FloorCoveringProducerCollection.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringProducers());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedFloorCoveringProducerUids(), FloorCoveringProducer.class);

                    // Special case for floor covering products
                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringProducts());
                    // Deleted floor covering products go through removeFloorCoveringProducts
                    // instead of the generic entity removal used for the other types.
                    coreManager.removeFloorCoveringProducts(updatedDataWrapper.getDeletedFloorCoveringProductUids(), FloorCoveringProduct.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingDecors());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedSkirtingDecorUids(), SkirtingDecor.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductCategories());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedSkirtingProductCategoryUids(), SkirtingProductCategory.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductHeights());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedSkirtingProductHeightUids(), SkirtingProductHeight.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductProperties());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedSkirtingProductPropertyUids(), SkirtingProductProperty.class);

                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProducts());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedSkirtingProductUids(), SkirtingProduct.class);

                    // relation updates
                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringProductsCollections());
                    coreManager.removeRelations(updatedDataWrapper.getDeletedFloorCoveringProductsCollections());

                    coreManager.insertOrUpdate(updatedDataWrapper.getFloorCoveringProductsSuitingDecors());
                    coreManager.removeRelations(updatedDataWrapper.getDeletedFloorCoveringProductsSuitingDecors());

                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductsDecors());
                    coreManager.removeRelations(updatedDataWrapper.getDeletedSkirtingProductsDecors());


                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductsHeights());
                    coreManager.removeRelations(updatedDataWrapper.getDeletedSkirtingProductsHeights());


                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductImages());
                    coreManager.removeRelations(updatedDataWrapper.getDeletedSkirtingProductImages());


                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductsProperties());
                    coreManager.removeRelations(updatedDataWrapper.getDeletedSkirtingProductsProperties());

                    // Glue consumption information is upserted here with the relation tables, but
                    // its deletions are removed by uid like an entity.
                    coreManager.insertOrUpdate(updatedDataWrapper.getSkirtingProductsGlueConsumptionInformations());
                    coreManager.removeBaseDoellkenEntities(updatedDataWrapper.getDeletedSkirtingProductsGlueConsumptionInformationUids(), SkirtingProductGlueConsumptionInformation.class);



                    coreManager.endDatabaseTransaction();

                    // The new timestamp is stored only after the transaction has ended, so if
                    // anything fails earlier, the next sync asks again for the same range.
                    Date lastDataUpdateAt = updatedDataWrapper.getLastDataUpdateAt();
                    getUserDataManager().saveDate("lastDataUpdateAt", lastDataUpdateAt);

                    // Favorites for deleted skirting decors and products are cleaned up after the
                    // commit and outside the transaction, using the same uid lists that were
                    // removed from the database.
                    removeSkirtingDecorsAndSkirtingProductsFromFavorites(updatedDataWrapper.getDeletedSkirtingDecorUids(), updatedDataWrapper.getDeletedSkirtingProductUids());



                    // In the init-data flavor the configuration is also written to a file for the
                    // locale whose data was just stored.
                    if (Flavor.isInitDataFlavor()) {
                        InitialConfigInitializer.saveCurrentConfigToFile(context, getLocale());
                    }

                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);

                    try {
                        coreManager.abortDatabaseTransaction();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        subscriber.onError(e2);
                    }
                } finally {
                    // Runs after both success and failure, so the busy flag is cleared on the
                    // executor thread once the write attempt is over.
                    setIsSyncingWithServer(false);
                }
            }
        });

        // The work runs on the app's queued executor, and the callbacks run on the main thread,
        // where posting the update event and starting asset downloads take place.
        replaceNewUpdatedDataObservable
                .subscribeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                TDLog.i("Syncing completed");
                // Listeners are told about the update only after the transaction, the timestamp
                // and the favorites cleanup have all succeeded; the downloader is created for the
                // same locale.
                sendDatabaseUpdatedEvent();
                AssetsDownloadManager.getInstance(context, getLocale()).downloadNecessaryFiles();
            }

            @Override
            public void onError(Throwable e) {
                // A failed sync posts no update event and does not start asset downloads; the
                // stored timestamp is left as it was.
                TDLog.e("Error while syncing:\n" + e.getMessage());
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }


    /**
     * Unlike removeUnusedFiles and removeAllDownloadAssetsForClass, which use the CoreManager
     * without a locale, this returns the instance for the current sync locale.
     */
    private CoreManager getCoreManager()
    {
        return CoreManager.getInstance(getLocale());
    }

    /**
     * Copies both uid collections into new ArrayLists before passing them on; a null collection
     * makes the ArrayList constructor throw, which reaches the caller's catch block.
     */
    private void removeSkirtingDecorsAndSkirtingProductsFromFavorites(Collection<Integer> deletedSkirtingDecorsToRemove, Collection<Integer> deletedSkirtingProductsToRemove)
    {
        ArrayList<Integer> decors = new ArrayList<Integer>(deletedSkirtingDecorsToRemove);
        ArrayList<Integer> products = new ArrayList<Integer>(deletedSkirtingProductsToRemove);

        FavoritesManager favoritesManager = FavoritesManager.getInstance();
        // The favorites manager is initialised with this context before each removal, so this
        // works even if nothing else has initialised it yet.
        favoritesManager.initialize(context);
        favoritesManager.removeUidsFromSkirtingProductFavorites(products);
        favoritesManager.removeUidsFromSkirtingDecorFavorites(decors);
    }

    public void handleNewsBadgeInformationNetworkRequest(NewsBadgeInformationNetworkRequest request) {
        TDLog.i("handling handleNewsBadgeInformationNetworkRequest");
        final NewsBadgeInformation newsBadgeInformation = request.getNewsBadgeInformation();
        // Null and invalid badge data are both dropped without changing the stored badge values.
        if (newsBadgeInformation == null) {
            TDLog.e("received empty newsBadgeInformation");
            return;
        }

        if (!newsBadgeInformation.isValid()) {
            TDLog.e("received invalid newsBadgeInformation");
            return;
        }

        // The badge number is stored as the string returned by getBadgeNumberString.
        getUserDataManager().saveDate("lastNewsUpdateAt", newsBadgeInformation.getLastNewsUpdateAtTimestamp());
        getUserDataManager().saveString("badgeNumber", newsBadgeInformation.getBadgeNumberString());
    }

    public void handleNextEventNetworkRequest(NextEventNetworkRequest request) {
        TDLog.i("handling NextEventNetworkRequest");
        if (request == null) {
            TDLog.e("received empty handleNextEventNetworkRequest");
            return;
        }

        // A missing wrapper leaves the stored event unchanged; a present wrapper stores whatever
        // getEvent returns.
        NextEventResponseDataWrapper responseDataWrapper = request.getResponseDataWrapper();
        if (responseDataWrapper == null) {
            TDLog.e("received empty handleNextEventNetworkRequest");
            return;
        }

        DoellkenEvent doellkenEvent = responseDataWrapper.getEvent();
        getUserDataManager().saveNextEvent(doellkenEvent);

    }

    public void handleAppUserRegistrationNetworkRequest(AppUserRegistrationNetworkRequest request) {
        TDLog.i("handling AppUserRegistrationNetworkRequest");
        final AppUserRegistrationInformation appUserRegistrationInformation = request.getAppUserRegistrationInformation();
        if (appUserRegistrationInformation == null) {
            TDLog.e("received empty appUserRegistrationInformation");
            return;
        }

        TDLog.i("Saving appUserRegistrationInformation");
        AppUserRegistrationInformationManager.getInstance(context).saveAppUserRegistrationInformation(appUserRegistrationInformation);
        // The next-event request is started only after registration data has been saved, which
        // makes the two requests run one after the other.
        syncNextEvent(this);
    }

    @Override
    public void requestDidFinish(NetworkController networkController, final AbstractNetworkRequest request) {
        TDLog.i("requestDidFinish");

        // For an error response only a sync request needs cleanup: its flag must be cleared, or
        // every later syncWithServer would return early. Other failed requests are simply dropped.
        if (request.hasError()) {
            TDLog.e("received Request with error");
            if (request instanceof SyncNetworkRequest) {
                setIsSyncingWithServer(false);
            }
            return;
        }

        // Responses are dispatched by their runtime type; a request type not listed here is
        // ignored.
        if (request instanceof SyncNetworkRequest) {
            TDLog.i("handling SyncNetworkRequest");
            handleSyncNetworkRequest((SyncNetworkRequest) request);
        } else if (request instanceof NewsBadgeInformationNetworkRequest) {
            TDLog.i("handling NewsBadgeInformationNetworkRequest");
            handleNewsBadgeInformationNetworkRequest((NewsBadgeInformationNetworkRequest) request);
        } else if (request instanceof AppUserRegistrationNetworkRequest) {
            TDLog.i("handling AppUserRegistrationNetworkRequest");
            handleAppUserRegistrationNetworkRequest((AppUserRegistrationNetworkRequest) request);
        } else if (request instanceof NextEventNetworkRequest) {
            TDLog.i("handling NextEventNetworkRequest");
            handleNextEventNetworkRequest((NextEventNetworkRequest) request);
        }
    }

    private boolean isInitDataMode() {
        return Mode.InitDataMode.equals(mode);
    }

    /**
     * In init-data mode the locale is the one startOrResumeMultipleLanguageSyncing last set in
     * LocaleHelper, so fetching and storing follow the language currently being built.
     */
    private String getLocale() {
        if (isInitDataMode()) {
            return LocaleHelper.getInstance().getCurrentLanguageForInitialDatabase();
        } else {
            return LocaleHelper.getInstance().getLocaleForApi();
        }
    }

    private void sendDatabaseUpdatedEvent() {
        DoellkenEventbus.getInstance().post(new OnDatabaseUpdatedEvent());
    }


    enum Mode {
        AppMode,
        InitDataMode
    }

    /**
     * Marks the current locale as done, then either announces that all locales are finished or
     * moves on to the next one. For example, with supported locales [de, en], finishing de leaves
     * [en], so en is started; finishing en leaves [], so the final event is posted.
     */
    public void onEvent(OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent currentLanguageFinishedEvent) {
        if (isInitDataMode()) {
            TDLog.i("onEvent OnInitialDatabaseSyncForLanguageFinishedEvent: " + currentLanguageFinishedEvent);
            TDLog.i("finished syncing for language " + getLocale() );

            initialDatabaseForMultipleLanguageHelper.finishedWithCurrentLocale();

            if (initialDatabaseForMultipleLanguageHelper.alreadyFinishedWithAllLocales()) {
                TDLog.i("already processed all locales");
                DoellkenEventbus.getInstance().post(new OnFinishedCreatingAllInitialDatabasesAndAssetsEvent());
            } else {
                // Removing the stored timestamp makes the next locale fall back to the epoch
                // default, so it downloads its full data set instead of a delta taken from the
                // previous language.
                UserDataManager.getInstance(context).remove("lastDataUpdateAt");
                startOrResumeMultipleLanguageSyncing();
            }
        }
    }

    /**
     * Does nothing while a sync is running. Otherwise it picks the first locale not yet processed,
     * sets it as the current language, and starts a sync; if there is no network, the locale stays
     * set and a later ON_INTERNET_CONNECTED event starts it again.
     */
    public void startOrResumeMultipleLanguageSyncing() {
        if (isSyncingWithServer()) {
            TDLog.i("Already syncing with server..");
            return;
        }

        if (initialDatabaseForMultipleLanguageHelper.alreadyFinishedWithAllLocales()) {
            TDLog.i("already processed all locales");

        } else {
            String nextLocale = initialDatabaseForMultipleLanguageHelper.nextLocaleToBeProcessed();
            LocaleHelper.getInstance().setCurrentLanguageForInitialDatabase(nextLocale);
            TDLog.i("starting syncing for language " + nextLocale);

            syncWithServer();
        }
    }

    /**
     * Tracks progress through the supported locales during an init-data run. The supported list is
     * read once in the constructor, and nothing is ever removed from the processed list.
     */
    private class InitialDatabaseHelper {
        private List<String> supportedLocales;
        private List<String> alreadyProcessedLocales;
        private String currentLocaleProcessing;

        public InitialDatabaseHelper() {
            this.supportedLocales = LocaleHelper.getInstance().getSupportedLocales();
            alreadyProcessedLocales = new ArrayList<>();
        }

        public boolean alreadyFinishedWithAllLocales() {
            return (getRemainingLocales().size() == 0);
        }

        /**
         * Records whichever locale nextLocaleToBeProcessed last returned, then clears it.
         */
        public void finishedWithCurrentLocale() {
            addToAlreadyProcessedLocales(currentLocaleProcessing);
            currentLocaleProcessing = null;
        }

        /**
         * Returns the first remaining locale in supported-list order, or null when none remain,
         * and remembers it as the locale being processed.
         */
        public String nextLocaleToBeProcessed() {

            List<String> remainingLocales = getRemainingLocales();
            String nextLocale = (remainingLocales.size() > 0) ? remainingLocales.get(0) : null;
            currentLocaleProcessing = nextLocale;
            return nextLocale;
        }

        /**
         * Keeps supported-list order and drops every locale equal to a processed one, so a locale
         * listed twice drops out at both positions once processed. For example, supported [de, en,
         * fr] with processed [en] gives [de, fr].
         */
        private List<String> getRemainingLocales() {
            List<String> remainingLocales = new ArrayList<String>();

            for (String locale : supportedLocales) {
                boolean alreadyProcessed = false;
                for (String processedLocale : alreadyProcessedLocales) {
                    if (processedLocale.equals(locale)) {
                        alreadyProcessed = true;
                        break;
                    }
                }

                if (!alreadyProcessed) {
                    remainingLocales.add(locale);
                }
            }

            TDLog.i("getRemainingLocales: " + remainingLocales);
            return remainingLocales;
        }

        public String getCurrentLocaleProcessing() {
            return currentLocaleProcessing;
        }

        private void addToAlreadyProcessedLocales(String locale) {
            alreadyProcessedLocales.add(locale);
        }
    }



}
