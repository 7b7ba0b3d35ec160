/*
 * Finds the files that the catalogue entities for one locale reference but that are not yet
 * stored, or are outdated, and downloads them through a FileLoaderQueue, recording each finished
 * file as a DownloadAsset row. getInstance keeps one instance and replaces it when the locale
 * changes. downloadNecessaryFiles collects candidates from the database into a list and an id map,
 * then hands them to the queue. The queue's callbacks look entries up by download id, persist the
 * result and report progress, and the final finish or cancel callback clears the shared list and
 * map. Calling downloadNecessaryFiles during an active run cancels it, and the cancel callback
 * then starts a fresh run.
 */
package de.qualadex.qualadex.manager.downloading;

import android.content.Context;

import de.qualadex.qualadex.downloader.FileLoaderQueue;
import de.qualadex.qualadex.downloader.FileLoaderQueueListener;
import de.qualadex.qualadex.downloader.FileLoaderType;
import de.qualadex.qualadex.events.OnAllAssetsDownloadedEvent;
import de.qualadex.qualadex.events.OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.manager.core.ICoreManagerInsertListener;
import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;
import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringColor;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringIntensity;
import de.qualadex.qualadex.model.doellken.entities.FloorCoveringStructure;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductImageRelation;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.model.internal.DownloadInformation;
import de.qualadex.qualadex.util.FilePathHelper;
import de.qualadex.qualadex.util.Flavor;
import de.qualadex.qualadex.util.downloading.DownloadHelper;
import de.qualadex.qualadex.util.networking.NetworkingHelper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class manages downloading of assets.
 */
public class AssetsDownloadManager implements FileLoaderQueueListener {

    /**
     * Single receiver of progress, all-downloaded and all-canceled callbacks; it may be null, and
     * every call site checks for that.
     */
    private IAssetsDownloadListener listener;
    private Context context = null;
    private FileLoaderQueue fileLoaderQueue = null;
    /**
     * Set while entries are being queued and cleared by onAllDownloadsFinished and
     * onAllDownloadsCancelled; it guards downloadNecessaryFiles, handleDownloadOfFiles and the
     * logging in onDownloadFailed.
     */
    private boolean isDownloading = false;
    private boolean finishedDownloading = false;
    private boolean errorWhileExecuting = false;
    private boolean shouldRestartLoaderOnError = false;
    private FileLoaderType fileLoaderType = FileLoaderType.retryFileLoader;
    private boolean shouldFileLoaderQueueStopOnAnyError = false;
    /**
     * Lookup from download id to its DownloadInformation for the queue callbacks, filled together
     * with the collection below by addDownloadInformation and emptied with it by cleanUp; for a
     * duplicate id the last entry wins.
     */
    HashMap<String, DownloadInformation> downloadIdDownloadInformationHashMap = new HashMap<>();
    /**
     * Entries of the current run in queue order; its size is reported as the total in
     * onAssetsDownloadProgress.
     */
    Collection<DownloadInformation> downloadInformationToDownloadCollection = new ArrayList<>();
    Collection<DownloadAsset> pendingDownloadFiles = new ArrayList<>();
    /**
     * Set when a run is cancelled only so that it can be restarted; onAllDownloadsCancelled
     * consumes and resets it.
     */
    boolean retryAfterNextOnCancelCalled = false;
    private static AssetsDownloadManager INSTANCE;
    private String locale;

    private AssetsDownloadManager(Context context, String locale) {
        super();
        this.context = context;
        // The queue reports back to this instance, so each instance created by getInstance has its
        // own queue and callbacks.
        fileLoaderQueue = new FileLoaderQueue(fileLoaderType, this, shouldFileLoaderQueueStopOnAnyError);
        this.locale = locale;
    }
    public static AssetsDownloadManager getInstance(Context context, String locale) {
        // Example: with an instance for "de", a call with "de" returns it unchanged (the Context
        // argument is then ignored), while a call with "en" logs and builds a new instance.
        if(INSTANCE == null || !INSTANCE.getLocale().equals(locale)) {
            TDLog.i("Creating new AssetsDownloadManager instance for language " + locale);
        }
        else {
            return INSTANCE;
        }
        if (INSTANCE == null) {
            INSTANCE = new AssetsDownloadManager(context, locale);
        } else {
            // The listener is copied so that whoever registered on the old locale's instance keeps
            // receiving callbacks from the new one.
            IAssetsDownloadListener tmpListener = INSTANCE.getListener();
            INSTANCE = new AssetsDownloadManager(context, locale);
            INSTANCE.setListener(tmpListener);
        }

        return INSTANCE;
    }

    public IAssetsDownloadListener getListener() {
        return listener;
    }

    public String getLocale() {
        return locale;
    }

    public void setListener(IAssetsDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the hashMap and the collection so we can start a new run.
     */
    private void cleanUp() {
        // Only the run data is cleared; the flags and the listener keep their values.
        downloadIdDownloadInformationHashMap.clear();
        downloadInformationToDownloadCollection.clear();
    }

    /**
     * Appends without clearing first, so this relies on the previous run's entries having been
     * removed by cleanUp.
     */
    private void addDownloadInformation(Collection<DownloadInformation> downloadInformations) {
        for (DownloadInformation downloadInformation : downloadInformations) {
            downloadInformationToDownloadCollection.add(downloadInformation);
            downloadIdDownloadInformationHashMap.put(downloadInformation.getDownloadId(), downloadInformation);
        }
    }

    public void downloadNecessaryFiles() {
        // A busy manager does not collect now: it asks the queue to cancel, and
        // onAllDownloadsCancelled calls this method again once isDownloading is false.
        if(isDownloading) {
            retryAfterNextOnCancelCalled = true;
            cancelAllDownloads();
            return;
        }
        Collection<DownloadInformation> downloadInformations = getAllDownloadInformationsToDownload();

        addDownloadInformation(downloadInformations);
        handleDownloadOfFiles();
    }

    private void cancelAllDownloads() {
        TDLog.i("cancelAllDownloads() 1");
        if(fileLoaderQueue != null) {
            fileLoaderQueue.cancelAllDownloads();
        }

        TDLog.i("cancelAllDownloads() 2");
    }

    /**
     * Checks the database for files to download that have no entry in {@link DownloadAsset} yet
     * or whose UPDATED_AT field is newer than the state of the DownloadAsset entry.
     */
    private Collection<DownloadInformation> getAllDownloadInformationsToDownload() {
        // Entities are read from the database of this manager's locale.
        CoreManager coreManager = CoreManager.getInstance(this.locale);
        Collection<DownloadInformation> downloadInformationList = new ArrayList<>();
        // If any query throws, the exception is logged and whatever entries were added before it,
        // possibly none, are returned.
        try {
            Collection<DownloadItem> downloadItems = coreManager.queryForAll(DownloadItem.class);
            Collection<FloorCoveringColor> floorCoveringColorList = coreManager.queryForAll(FloorCoveringColor.class);
            Collection<FloorCoveringIntensity> floorCoveringIntensityList = coreManager.queryForAll(FloorCoveringIntensity.class);
            Collection<FloorCoveringStructure> floorCoveringStructureList = coreManager.queryForAll(FloorCoveringStructure.class);
            Collection<SkirtingDecor> skirtingDecors = coreManager.queryForAll(SkirtingDecor.class);
            Collection<SkirtingProductProperty> skirtingProductProperties = coreManager.queryForAll(SkirtingProductProperty.class);
            Collection<SkirtingProductSkirtingProductImageRelation> skirtingProductSkirtingProductImageRelations = coreManager.queryForAll(SkirtingProductSkirtingProductImageRelation.class);
            Collection<DownloadAsset> downloadAssets = coreManager.queryForAll(DownloadAsset.class);
            // Existing download records keyed by their entity file id; if two rows share an id,
            // the later one wins.
            HashMap<String, DownloadAsset> downloadIdDownloadAssetHashmap = new HashMap<>();
            for (DownloadAsset downloadAsset : downloadAssets) {
                downloadIdDownloadAssetHashmap.put(downloadAsset.getEntityFileId(), downloadAsset);
            }
            downloadInformationList.addAll(getDownloadInformationsToDownload(downloadItems,downloadIdDownloadAssetHashmap));
            downloadInformationList.addAll(getDownloadInformationsToDownload(floorCoveringColorList, downloadIdDownloadAssetHashmap));
            downloadInformationList.addAll(getDownloadInformationsToDownload(floorCoveringIntensityList, downloadIdDownloadAssetHashmap));
            downloadInformationList.addAll(getDownloadInformationsToDownload(floorCoveringStructureList, downloadIdDownloadAssetHashmap));
            downloadInformationList.addAll(getDownloadInformationsToDownload(skirtingDecors, downloadIdDownloadAssetHashmap));
            downloadInformationList.addAll(getDownloadInformationsToDownload(skirtingProductProperties, downloadIdDownloadAssetHashmap));
            downloadInformationList.addAll(getDownloadInformationsToDownload(skirtingProductSkirtingProductImageRelations, downloadIdDownloadAssetHashmap));

        } catch (Exception ex) {
            TDLog.e("could not get entities from coremanager " + ex.getMessage());
        }
        return downloadInformationList;
    }

    /**
     * Keeps an entry only if it is not user-triggered, has a download URL, and either has no
     * DownloadAsset yet or has changed since that record was written.
     */
    private Collection<DownloadInformation> getDownloadInformationsToDownload(Collection<? extends IHasDownloadsModel> objects,HashMap<String, DownloadAsset> downloadIdDownloadAssetHashmap) {
        Collection<DownloadInformation> downloadInformationList = new ArrayList<>();
        for(IHasDownloadsModel hasDownloadsModel : objects) {
            Collection<DownloadInformation> downloadInformationCollection = hasDownloadsModel.getDownloadInformations();
            for (DownloadInformation downloadInformation : downloadInformationCollection) {
                // User-triggered entries are the ones DocumentsDownloadManager queues through
                // addDownloadItemToQueue.
                if (downloadInformation.isDownloadTriggeredByUser()) {
                    continue;
                }

                if(downloadInformation.getDownloadUrl() == null) {
                    TDLog.w("downloadUrl for " + downloadInformation.getDownloadId() + " is null.");
                    continue;
                }
                String downloadAssetId = downloadInformation.getDownloadId();
                boolean isToDownload = true;
                if(downloadIdDownloadAssetHashmap.containsKey(downloadAssetId)) {
                    DownloadAsset downloadAsset = downloadIdDownloadAssetHashmap.get(downloadAssetId);
                    // downloadedOn holds the entity's updatedAt from the last download, not the
                    // time of the download. Example: a stored record with downloadedOn 10:00 and
                    // an entity updatedAt of 10:00 is skipped, while 10:05 is fetched again.
                    if(!downloadInformation.getUpdatedAt().after(downloadAsset.getDownloadedOn())) {
                        isToDownload = false;
                    }
                }
                if(isToDownload) {
                    downloadInformationList.add(downloadInformation);
                }
            }
        }
        return downloadInformationList;
    }

    /**
     * Queues every collected entry and returns true, or returns false without queuing when already
     * busy or offline.
     */
    private boolean handleDownloadOfFiles() {
        TDLog.i("Started handling download of files. Is already downloading: " + isDownloading);
        // When busy this returns false and the collected entries stay in the collection; offline
        // they are dropped, since the next call collects them again.
        if (isDownloading) {
            TDLog.i("AssetsDownloadManager is already downloading.");
            return false;
        }
        if (!NetworkingHelper.haveNetworkConnection(context)) {
            TDLog.e("Cannot handleDownloadOfFiles page content no network connection available.");
            cleanUp();
            return false;
        }
        // The documents folder must exist before the queue writes temporary files into it.
        DownloadHelper.createDocumentsFolderIfNeeded(context);

        // isDownloading ends up as set for the last item: true if the queue still has pending
        // downloads after that item was added, false otherwise.
        for (DownloadInformation downloadInformation : downloadInformationToDownloadCollection) {
            isDownloading = true;
            addDownloadInformationToQueue(downloadInformation);
            if(!fileLoaderQueue.hasPendingDownloads()) {
                isDownloading = false;
                finishedDownloading = true;
            }
        }
        TDLog.i("Added " + downloadInformationToDownloadCollection.size() + " downloads to download queue.");
        // With nothing handed to the queue, no finish callback will arrive, so the completion
        // events are posted here instead.
        if(downloadInformationToDownloadCollection.size() == 0) {
            DoellkenEventbus.getInstance().post(new OnAllAssetsDownloadedEvent());
            if(Flavor.isInitDataFlavor()) {
                TDLog.i("Triggering OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent in AssetDownloadManager");
                DoellkenEventbus.getInstance().post(new OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent());
            }
        }
        return true;
    }

    private void addDownloadInformationToQueue(DownloadInformation downloadInformation) {
        // Example: filename "a.pdf" gives the temporary file "tdstempa.pdf" in the same
        // subdirectory; the queue writes there and onDownloadFinished renames it through
        // DownloadHelper.renameTemporaryFile.
        File targetFile = FilePathHelper.getAbsoluteDocumentsFile(context, downloadInformation.getRelativeSubdirectory(), downloadInformation.getFilename());
        File tmpFile = FilePathHelper.getAbsoluteDocumentsFile(context, downloadInformation.getRelativeSubdirectory(), "tdstemp" + downloadInformation.getFilename());
        addToDownloadQueue(downloadInformation, targetFile, tmpFile);
    }

    private void addToDownloadQueue(DownloadInformation downloadInformation, File targetFile, File tmpFile) {
        try {
            // A malformed URL throws here; the entry is then only logged and never queued, so it
            // never reaches the callbacks.
            URL serverPath = new URL(downloadInformation.getDownloadUrl());
            String downloadId = downloadInformation.getDownloadId();
            fileLoaderQueue.addDownload(serverPath, tmpFile, downloadId);
        } catch (Exception e) {
            e.printStackTrace();
            TDLog.e(e.getMessage());
        }
    }

    /**
     * Returns null for an id that was never added or was already cleared by cleanUp.
     */
    private DownloadInformation getDownloadInformationForDownloadId(String downloadId) {
        if (downloadIdDownloadInformationHashMap.containsKey(downloadId)) {
            return downloadIdDownloadInformationHashMap.get(downloadId);
        }
        return null;
    }

    /**
     * The database write runs asynchronously; its outcome is only logged and does not affect the
     * run.
     */
    private ICoreManagerInsertListener<DownloadAsset> getNewInsertListener() {
        return new ICoreManagerInsertListener<DownloadAsset>() {
            @Override
            public void onSuccess(DownloadAsset entity) {

                TDLog.i("finished writing DownloadAsset " + entity.getEntityFileId() + " to database.");
            }

            @Override
            public void onError(DownloadAsset entity, Throwable exception) {
                TDLog.i("failed writing DownloadAsset " + entity.getEntityFileId() + " to database.");
            }
        };
    }

    @Override
    public void onDownloadFailed(FileLoaderQueue fileLoaderQueue, URL url, File file, String downloadId) {
        TDLog.i("onDownloadFailed in AssetsDownloadManager");
        // Outside an active run, a failure is only logged at entry.
        if (isDownloading) {
            String msg = "Download failed for Url " + url.toString() + " with targetFile " + file.getAbsolutePath() + " for id Edition " + downloadId;
            TDLog.i("onDownloadFailed " + msg);
            errorWhileExecuting = true;
        }
    }

    @Override
    public void onDownloadFinished(FileLoaderQueue fileLoaderQueue, URL url, File file, String downloadId) {
        TDLog.i("onDownloadFinished in AssetsDownloadManager (id: " + downloadId + ")");
        // The rename happens before the lookup, so the file gets its final name even when the id
        // is unknown.
        File renamedTargetFile = DownloadHelper.renameTemporaryFile(file);
        DownloadInformation downloadInformation = getDownloadInformationForDownloadId(downloadId);
        if (downloadInformation == null) {
            TDLog.e("could not find downloadInformation for downloadId " + downloadId);
            return;
        }
        Date updatedAt = downloadInformation.getUpdatedAt();
        DownloadAsset downloadAsset = new DownloadAsset();
        downloadAsset.setEntityFileId(downloadInformation.getDownloadId());
        downloadAsset.setDownloaded(true);
        // Storing the entity's updatedAt makes the comparison in getDownloadInformationsToDownload
        // treat this file as current until the entity changes.
        downloadAsset.setDownloadedOn(updatedAt);
        downloadAsset.setFileName(renamedTargetFile.getAbsolutePath());

        CoreManager coreManager = CoreManager.getInstance(this.locale);
        coreManager.insertOrUpdateThreaded(downloadAsset, getNewInsertListener());
        TDLog.i("onAssetsDownloadProgress( " + fileLoaderQueue.getDownloadsInQueue() + ", " + downloadInformationToDownloadCollection.size() + ")");
        if (listener != null) {
            // Reports the queue's current count against the total number of entries collected for
            // this run.
            listener.onAssetsDownloadProgress(fileLoaderQueue.getDownloadsInQueue(), downloadInformationToDownloadCollection.size());
        }
    }

    @Override
    public void onDownloadProgressUpdate(FileLoaderQueue fileLoaderQueue, URL url, File file, String downloadId, int percent) {
        TDLog.i("onDownloadProgressUpdate for " + downloadId + ": " + percent);
    }

    @Override
    public void onAllDownloadsCancelled(FileLoaderQueue fileLoaderQueue) {
        TDLog.i("onAllDownloadsCancelled in AssetsDownloadManager");
        // The run data is cleared before any restart, so the new collection starts from an empty
        // list and map.
        isDownloading = false;
        cleanUp();
        if(retryAfterNextOnCancelCalled) {
            // isDownloading is already false here, so this call collects and queues a new run
            // instead of cancelling again; the flag is reset only after the call returns.
            downloadNecessaryFiles();
            retryAfterNextOnCancelCalled = false;
        }
        else {
            if (listener != null) {
                listener.onAllAssetsCanceled();
            }
        }
    }

    @Override
    public void onAllDownloadsFinished(FileLoaderQueue fileLoaderQueue) {
        TDLog.i("onAllDownloadsFinished in AssetsDownloadManager");
        // Posts the same events that handleDownloadOfFiles posts for an empty run, then clears the
        // run data before notifying the listener.
        isDownloading = false;
        DoellkenEventbus.getInstance().post(new OnAllAssetsDownloadedEvent());
        if(Flavor.isInitDataFlavor()) {
            DoellkenEventbus.getInstance().post(new OnFinishedCreatingInitialDatabaseAndAssetsForLanguageEvent());
        }
        cleanUp();
        if (listener != null) {
            listener.onAllAssetsDownloaded();
        }
    }
}
