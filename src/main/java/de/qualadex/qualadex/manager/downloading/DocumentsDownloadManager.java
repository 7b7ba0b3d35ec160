/*
 * Downloads user-requested document files through a FileLoaderList and passes each outcome on to
 * listeners. Callers queue a DownloadItem or a DownloadInformation. The information is kept in a
 * map by download id until the list reports it finished or canceled, and a finished file is
 * renamed from its temporary name and recorded as a DownloadAsset. Listeners are held as weak
 * references, either globally or per download id, and each failed, finished, progress or canceled
 * event goes first to the global ones and then to those registered for that id. A single instance
 * is kept, and it uses the Context from the first getInstance call.
 */
package de.qualadex.qualadex.manager.downloading;

import android.content.Context;

import de.qualadex.qualadex.downloader.FileLoaderList;
import de.qualadex.qualadex.downloader.FileLoaderListListener;
import de.qualadex.qualadex.downloader.FileLoaderType;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.manager.core.ICoreManagerInsertListener;
import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.model.internal.DownloadInformation;
import de.qualadex.qualadex.util.downloading.DownloadHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DocumentsDownloadManager implements FileLoaderListListener {
    private boolean isDownloading = false;
    private Context context = null;
    private FileLoaderList fileLoaderList = null;
    private FileLoaderType fileLoaderType = FileLoaderType.retryFileLoader;
    private boolean shouldFileLoaderQueueStopOnAnyError = false;
    /**
     * Maps download id to its information so the finished callback can build the DownloadAsset;
     * entries are added when queued and removed on finish, on cancel or by cleanUp.
     */
    private HashMap<String, DownloadInformation> downloadIdDownloadInformationHashMap = new HashMap<>();
    /**
     * Weak references keep registration from holding a listener alive; references whose listener
     * was collected stay in the list and are skipped when notifying.
     */
    private List<WeakReference<IDocumentDownloadListener>> downloadListeners = new ArrayList<>();
    /**
     * Per-id listener lists are created on first registration and stay in the map even after they
     * become empty.
     */
    private HashMap<String, List<WeakReference<IDocumentDownloadListener>>> downloadPerIdListener = new HashMap<>();

    private static DocumentsDownloadManager INSTANCE;

    private DocumentsDownloadManager(Context context) {
        super();
        this.context = context;
        fileLoaderList = new FileLoaderList(fileLoaderType, this, shouldFileLoaderQueueStopOnAnyError);
    }

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static DocumentsDownloadManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DocumentsDownloadManager(context);
        }
        return INSTANCE;
    }

    /**
     * Only user-triggered entries are queued here; the others are left to the automatic run in
     * AssetsDownloadManager.
     */
    public void addDownloadItemToQueue(final DownloadItem downloadItem) {
        Collection<DownloadInformation> downloadInformationCollection = downloadItem.getDownloadInformations();
        for (DownloadInformation downloadInformation : downloadInformationCollection) {
            if (downloadInformation.isDownloadTriggeredByUser()) {
                addDownloadInformationToQueue(downloadInformation);
            }
        }
    }

    /**
     * Clears the hashMap so we can start a new run.
     */
    private void cleanUp() {
        // Only the information map is cleared; registered listeners are kept across runs.
        downloadIdDownloadInformationHashMap.clear();
    }

    /**
     * Asks the list by download id; without a list this always returns false.
     */
    public boolean isDownloadInformationInDownload(DownloadInformation downloadInformation) {
        if (fileLoaderList != null) {
            return fileLoaderList.isDownloadInList(downloadInformation.getDownloadId());
        }
        return false;
    }

    public boolean stopDownloadForDownloadInformation(DownloadInformation downloadInformation) {
        if (fileLoaderList != null) {
            return fileLoaderList.stopDownloadForId(downloadInformation.getDownloadId());
        }
        return false;
    }

    /**
     * Adds the download of the given DownloadInformation into its temporary file to the list.
     */
    public void addDownloadInformationToQueue(DownloadInformation downloadInformation) {
        try {
            // The download goes into a temporary file from DownloadHelper, which
            // onDownloadFinished later renames.
            File tmpFile = DownloadHelper.getTemporaryFileForDownloadInformation(context, downloadInformation);
            URL serverPath = new URL(downloadInformation.getDownloadUrl());
            String downloadId = downloadInformation.getDownloadId();
            fileLoaderList.addDownload(serverPath, tmpFile, downloadId);
            // The map entry is added only after addDownload returns; if creating the URL or adding
            // the download throws, no entry is stored.
            downloadIdDownloadInformationHashMap.put(downloadInformation.getDownloadId(), downloadInformation);
        } catch (Exception e) {
            e.printStackTrace();
            TDLog.e(e.getMessage());
            // The listeners learn that this download will not happen.
            informListenersAboutDownloadFailed(downloadInformation.getDownloadId());
        }
    }

    /**
     * Add a {@link IDocumentDownloadListener} used to get notified about a download state of a specific item
     *
     * @param downloadId Id of the download
     * @param listener   Listener to notify
     */
    public void addListenerForDownloadId(String downloadId, IDocumentDownloadListener listener) {
        // The list for an id is created lazily, so a listener can register before that download is
        // queued.
        List<WeakReference<IDocumentDownloadListener>> listeners = downloadPerIdListener.get(downloadId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            downloadPerIdListener.put(downloadId, listeners);
        }

        // Compares by identity, so registering the same listener twice for one id has no effect.
        for (WeakReference<IDocumentDownloadListener> weakListener : listeners) {
            if (listener == weakListener.get()) {
                return;
            }
        }

        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Remove a previously registered {@link IDocumentDownloadListener}
     *
     * @param downloadId Id of the download
     * @param listener   Listener to remove
     */
    public void removeListenerForDownloadId(String downloadId, IDocumentDownloadListener listener) {
        List<WeakReference<IDocumentDownloadListener>> listeners = downloadPerIdListener.get(downloadId);
        if (listeners == null) {
            return;
        }

        for (WeakReference<IDocumentDownloadListener> weakListener : listeners) {
            if (listener == weakListener.get()) {
                // Returning right after remove ends the for-each loop; continuing it over the
                // changed list would throw ConcurrentModificationException.
                listeners.remove(weakListener);
                return;
            }
        }
    }

    /**
     * Add a {@link IDocumentDownloadListener} used to get notified about a download state in general.
     *
     * @param listener Listener to add
     */
    public void addListener(IDocumentDownloadListener listener) {
        // Same identity check as the per-id registration, so a listener is held at most once here.
        for (WeakReference<IDocumentDownloadListener> weakRefListener : downloadListeners) {
            if (listener == weakRefListener.get()) {
                return;
            }
        }

        downloadListeners.add(new WeakReference<>(listener));
    }

    /**
     * Remove a previously registered {@link IDocumentDownloadListener}
     *
     * @param listener Listener to remove
     */
    public void removeListener(IDocumentDownloadListener listener) {
        for (WeakReference<IDocumentDownloadListener> weakRefListener : downloadListeners) {
            if (listener == weakRefListener.get()) {
                // Removes the first match and stops, which also avoids iterating further over the
                // modified list.
                downloadListeners.remove(weakRefListener);
                return;
            }
        }
    }


    /**
     * The download failed. Inform the listeners.
     *
     * @param downloadId For which download the download failed.
     */
    private void informListenersAboutDownloadFailed(String downloadId) {
        // Global listeners are notified first, then those registered for this id.
        for (WeakReference<IDocumentDownloadListener> weakRefListener : downloadListeners) {
            if (weakRefListener.get() != null) {
                weakRefListener.get().onDownloadFailed(downloadId);
            }
        }

        // When no listener was ever registered for this id, only the global ones hear about it.
        List<WeakReference<IDocumentDownloadListener>> specificListeners = downloadPerIdListener.get(downloadId);
        if (specificListeners == null) {
            return;
        }
        for (WeakReference<IDocumentDownloadListener> specificListener : specificListeners) {
            if (specificListener.get() != null) {
                specificListener.get().onDownloadFailed(downloadId);
            }
        }
    }

    /**
     * The download was finished successfully. Inform the listeners.
     *
     * @param downloadId For which download the download finished.
     */
    private void informListenersAboutDownloadFinished(String downloadId) {
        // Same order as the failure notification: global listeners, then the id's own.
        for (WeakReference<IDocumentDownloadListener> weakRefListener : downloadListeners) {
            if (weakRefListener.get() != null) {
                weakRefListener.get().onDownloadFinished(downloadId);
            }
        }

        List<WeakReference<IDocumentDownloadListener>> specificListeners = downloadPerIdListener.get(downloadId);
        if (specificListeners == null) {
            return;
        }
        for (WeakReference<IDocumentDownloadListener> specificListener : specificListeners) {
            if (specificListener.get() != null) {
                specificListener.get().onDownloadFinished(downloadId);
            }
        }
    }

    /**
     * The download made some progress. Inform the listeners.
     *
     * @param downloadId For which download the download is in progress.
     * @param progress   The progress of the download
     */
    private void informListenersAboutDownloadProgressUpdate(String downloadId, int progress) {
        // Called for each progress report from the list, with the percentage passed through
        // unchanged.
        for (WeakReference<IDocumentDownloadListener> weakRefListener : downloadListeners) {
            if (weakRefListener.get() != null) {
                weakRefListener.get().onDownloadProgressUpdate(downloadId, progress);
            }
        }

        List<WeakReference<IDocumentDownloadListener>> specificListeners = downloadPerIdListener.get(downloadId);
        if (specificListeners == null) {
            return;
        }
        for (WeakReference<IDocumentDownloadListener> specificListener : specificListeners) {
            if (specificListener.get() != null) {
                specificListener.get().onDownloadProgressUpdate(downloadId, progress);
            }
        }
    }

    /**
     * The download was canceled. Inform the listeners.
     *
     * @param downloadId For which download the download was canceled.
     */
    private void informListenersAboutDownloadCanceled(String downloadId) {
        // Same two-step fan-out as the other notifications.
        for (WeakReference<IDocumentDownloadListener> weakRefListener : downloadListeners) {
            if (weakRefListener.get() != null) {
                weakRefListener.get().onDownloadCanceled(downloadId);
            }
        }

        List<WeakReference<IDocumentDownloadListener>> specificListeners = downloadPerIdListener.get(downloadId);
        if (specificListeners == null) {
            return;
        }
        for (WeakReference<IDocumentDownloadListener> specificListener : specificListeners) {
            if (specificListener.get() != null) {
                specificListener.get().onDownloadCanceled(downloadId);
            }
        }
    }

    /**
     * Returns null for ids never queued here or already removed after finish, cancel or cleanUp.
     */
    private DownloadInformation getDownloadInformationForDownloadId(String downloadId) {
        if (downloadIdDownloadInformationHashMap.containsKey(downloadId)) {
            return downloadIdDownloadInformationHashMap.get(downloadId);
        }
        return null;
    }

    /**
     * The asynchronous database write only logs its outcome; listeners are told about the download
     * regardless of it.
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
    public void onDownloadFailed(FileLoaderList fileLoaderList, URL url, File file, String id) {
        // The map entry is kept after a failure and goes away only through cleanUp when the list
        // reports that all downloads have finished or been cancelled.
        TDLog.i("failed downloading " + id);
        informListenersAboutDownloadFailed(id);
    }

    @Override
    public void onDownloadFinished(FileLoaderList fileLoaderList, URL url, File file, String id) {
        // The file is renamed before the lookup, so it keeps its final name even if the id is
        // unknown and no record is written.
        File renamedTargetFile = DownloadHelper.renameTemporaryFile(file);
        DownloadInformation downloadInformation = getDownloadInformationForDownloadId(id);
        if (downloadInformation == null) {
            TDLog.e("could not find downloadInformation for downloadId " + id);
            return;
        }
        Date updatedAt = downloadInformation.getUpdatedAt();
        DownloadAsset downloadAsset = new DownloadAsset();
        downloadAsset.setEntityFileId(downloadInformation.getDownloadId());
        downloadAsset.setDownloaded(true);
        // As in AssetsDownloadManager, the entity's updatedAt rather than the current time is
        // stored as downloadedOn.
        downloadAsset.setDownloadedOn(updatedAt);
        downloadAsset.setFileName(renamedTargetFile.getAbsolutePath());

        // Uses the CoreManager instance without a locale argument, unlike AssetsDownloadManager.
        CoreManager coreManager = CoreManager.getInstance();

        coreManager.insertOrUpdateThreaded(downloadAsset, getNewInsertListener());
        TDLog.i("finished downloading " + id);
        // Listeners are notified before the map entry is removed.
        informListenersAboutDownloadFinished(id);
        downloadIdDownloadInformationHashMap.remove(id);
    }

    @Override
    public void onDownloadProgressUpdate(FileLoaderList fileLoaderList, URL url, File file, String downloadId, int progressInPercent) {
        TDLog.i("onDownloadProgressUpdate for " + downloadId + ": " + progressInPercent);
        informListenersAboutDownloadProgressUpdate(downloadId, progressInPercent);
    }

    @Override
    public void onDownloadCanceled(FileLoaderList fileLoaderList, String downloadId) {
        // A single cancelled download is reported to its listeners and then forgotten.
        informListenersAboutDownloadCanceled(downloadId);
        downloadIdDownloadInformationHashMap.remove(downloadId);
    }

    @Override
    public void onAllDownloadsCancelled(FileLoaderList fileLoaderList) {
        TDLog.i("on all downloads canceled");
        // Clears all remaining download information once the list reports that everything was
        // cancelled.
        cleanUp();
    }

    @Override
    public void onAllDownloadsFinished(FileLoaderList fileLoaderList) {
        TDLog.i("on all downloads finished");
        // Clears any remaining entries, including those of failed downloads, once the list reports
        // that all downloads are done.
        cleanUp();
    }
}
