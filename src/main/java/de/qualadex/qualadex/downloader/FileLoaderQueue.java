package de.qualadex.qualadex.downloader;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;

import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;

/**
 * Runs downloads strictly one at a time in insertion order; activeFileLoader is non-null exactly
 * while one is running.
 */
public class FileLoaderQueue implements LoaderListener {

    //region private attributes
    private FileLoaderType fileLoaderType = FileLoaderType.fileLoader;
    private boolean shouldStopOnAnyError = false;
    private boolean shouldRetryAfterError = false;
    private FileLoaderQueueListener listener = null;
    private ArrayDeque<FileLoader> fileLoaderQueue;
    private FileLoader activeFileLoader = null;

    //endregion

    //region constructor
    public FileLoaderQueue() {
        fileLoaderQueue = new ArrayDeque<FileLoader>();
    }

    /**
     * With stopOnAnyError true, the first failure cancels everything still queued.
     */
    public FileLoaderQueue(FileLoaderType type, FileLoaderQueueListener queueListener, boolean stopOnAnyError) {
        this.fileLoaderQueue = new ArrayDeque<FileLoader>();
        this.fileLoaderType = type;
        this.listener = queueListener;
        this.shouldStopOnAnyError = stopOnAnyError;
    }
    //endregion

    //region getter setter
    public FileLoaderQueueListener getListener() {
        return listener;
    }

    public void setListener(FileLoaderQueueListener listener) {
        this.listener = listener;
    }

    public int getDownloadsInQueue() {
        return this.fileLoaderQueue.size();
    }

    public boolean isShouldStopOnAnyError() {
        return shouldStopOnAnyError;
    }

    public void setShouldStopOnAnyError(boolean shouldStopOnAnyError) {
        this.shouldStopOnAnyError = shouldStopOnAnyError;
    }

    public FileLoaderType getFileLoaderType() {
        return fileLoaderType;
    }

    public void setFileLoaderType(FileLoaderType fileLoaderType) {
        this.fileLoaderType = fileLoaderType;
    }

    public boolean isShouldRetryAfterError() {
        return shouldRetryAfterError;
    }
    //endregion

    //region FileLoader
    protected FileLoader createFileLoader(URL url, File file, String id) {
        FileLoader fileloader = null;

        if (fileLoaderType == FileLoaderType.fileLoader) {
            fileloader = new FileLoader(this, url, file, id);
        } else if (fileLoaderType == FileLoaderType.retryFileLoader) {
            fileloader = new RetryFileLoader(this, url, file, id);
        } else {
            TDLog.e("Could not create FileLoader. No FileLoader specified in FileLoaderQueue?");
        }

        return fileloader;
    }
    //endregion

    //region download methods
    /*
    Adds the given url to the end of download queue. Every download entry is loaded into its given target path.
    The string id is the internal id of every downloaded file. this id will be given back to the listener (FileLoaderQueueListener) on success, error and progress
    */
    public void addDownload(URL url, File targetPath, String id) {
        TDLog.i("Add download " + id);
        FileLoader fileLoader = createFileLoader(url, targetPath, id);

        if (fileLoader != null) {
            this.fileLoaderQueue.add(fileLoader);
        } else {
            TDLog.e("Could not create fileloader. Can not add it to fileloaderqueue");
        }

        // Runs even when creation failed, so an idle queue still moves on to earlier entries.
        startNextFileLoaderIfPossible();
    }

    public boolean hasPendingDownloads() {
        return !fileLoaderQueue.isEmpty();
    }

    //start next fileloader in queue, if any fileloader is specified and no fileloader is presently downloading
    protected void startNextFileLoaderIfPossible() {
        // Cleared on every start attempt, so a retry flag set in onError lasts only until the next
        // addDownload.
        this.shouldRetryAfterError = false;

        if (!hasPendingDownloads()) {
            return;
        }

        // Only one loader runs at a time; the next one is started from onSuccess or onError.
        if (this.activeFileLoader != null) {
            return;
        }

        this.activeFileLoader = this.fileLoaderQueue.removeFirst();
        try {
            TDLog.i("Load file");
            this.activeFileLoader.loadFile();
        } catch (Exception exp) {
            TDLog.e(exp.toString());
            // Reported like a failed download, which frees the slot and moves the queue on.
            onError(this.activeFileLoader, R.string.UnspecifiedDownloadingError, exp.toString());
        }
    }

    /*
    cancels all pending downloads. The listener is informed once with onAllDownloadsCancelled, either directly or when the active download was cancelled
     */
    public void cancelAllDownloads() {
        TDLog.i("cancelAllDownloads() in FileLoaderQueue");
        // Pending entries are dropped without any onDownloadFailed or onDownloadFinished
        // callbacks.
        this.fileLoaderQueue.clear();
        if (activeFileLoader == null) {
            this.informListenerAboutAllDownloadsCancelled();
            return;
        }

        // The listener is told later, from onCancelled, once the loader reports back.
        activeFileLoader.cancel();
    }

    //region LoaderListener
    public void onHasFileSize(FileLoader fileLoader, float filesize) {
        // in file queue, it makes no sense to check the filesize in the specific fileloader, file is loaded, when it is completely downloaded
    }

    public void onProgressChange(FileLoader fileLoader, float currentSize, float totalSize) {
        // calculate percent progress
        int percent = (int) ((currentSize * 100) / totalSize);
        informListenerAboutProgressChange(fileLoader.getUrl(), fileLoader.getTargetFilePath(), fileLoader.getId(), percent);
    }

    public void onError(FileLoader fileLoader, int resId, String errorMsg) {

        if (shouldStopOnAnyError) {

            // An expired URL is not reported as a failed download; the flag lets the listener tell
            // this cancel apart and retry via isShouldRetryAfterError. A loader that failed to start
            // has no result.
            if (fileLoader.getResult() != null && fileLoader.getResult().isExpiredUrlError()) {
                this.shouldRetryAfterError = true;
            } else {
                informListenerAboutDownloadFailed(fileLoader.getUrl(), fileLoader.getTargetFilePath(), fileLoader.getId()); // inform about last fileloader, who failed
            }

            // Must be cleared before cancelAllDownloads, so the cancel is reported directly
            // instead of cancelling the loader that already failed.
            this.activeFileLoader = null; // release active fileloader

            cancelAllDownloads(); // cancel all pending downloads and inform listener with cancel event
        } else {
            informListenerAboutDownloadFailed(fileLoader.getUrl(), fileLoader.getTargetFilePath(), fileLoader.getId()); // inform about last fileloader, who failed
            this.activeFileLoader = null; // release active fileloader
            // Without stop-on-error a failure still counts towards completion, so
            // onAllDownloadsFinished follows even if some downloads failed.
            if (!hasPendingDownloads()) {
                informListenerAboutAllDownloadsFinished();
            } else {
                TDLog.i("Start next download because error");
                this.startNextFileLoaderIfPossible(); // tell queue to progress
            }
        }
    }

    /**
     * Order: the per-file callback comes first, then the slot is freed, then either the next
     * download or the final callback.
     */
    public void onSuccess(FileLoader fileLoader) {
        informListenerAboutDownloadFinished(fileLoader.getUrl(), fileLoader.getTargetFilePath(), fileLoader.getId());
        this.activeFileLoader = null; // release active fileloader
        if (!hasPendingDownloads()) {
            informListenerAboutAllDownloadsFinished();
        } else {
            TDLog.i("Start next download because success");
            this.startNextFileLoaderIfPossible();
        }
    }

    public void onCancelled(FileLoader fileLoader) {
        // A cancel always ends the whole queue, because cancelAllDownloads has already emptied it.
        this.activeFileLoader = null;// release active fileloader
        informListenerAboutAllDownloadsCancelled();
    }
    //endregion

    //region calls to listener methods
    protected void informListenerAboutDownloadFailed(URL url, File targetPath, String id) {
        // All inform methods do nothing when no listener is set.
        if (this.listener == null) {
            return;
        }

        this.listener.onDownloadFailed(this, url, targetPath, id);
    }

    protected void informListenerAboutDownloadFinished(URL url, File targetPath, String id) {
        TDLog.i("DOWNLOAD: informListenerAboutDownloadFinished " + url.toString());

        if (this.listener == null) {
            return;
        }

        this.listener.onDownloadFinished(this, url, targetPath, id);
    }

    protected void informListenerAboutProgressChange(URL url, File targetPath, String id, int percent) {
        if (this.listener == null) {
            return;
        }

        this.listener.onDownloadProgressUpdate(this, url, targetPath, id, percent);
    }

    protected void informListenerAboutAllDownloadsCancelled() {
        if (this.listener == null) {
            return;
        }

        this.listener.onAllDownloadsCancelled(this);
    }

    protected void informListenerAboutAllDownloadsFinished() {
        if (this.listener == null) {
            return;
        }

        this.listener.onAllDownloadsFinished(this);
    }

    //endregion

    protected boolean shouldRetryAfterError() {
        return this.shouldRetryAfterError;
    }

    protected void setShouldRetryAfterError(boolean value) {
        this.shouldRetryAfterError = value;
    }

    protected ArrayDeque<FileLoader> getFileLoaderQueue() {
        return fileLoaderQueue;
    }


}
