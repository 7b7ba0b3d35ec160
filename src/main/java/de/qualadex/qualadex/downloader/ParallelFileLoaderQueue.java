package de.qualadex.qualadex.downloader;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// use this class if you want, that more than one file is downloaded at the same time
public class ParallelFileLoaderQueue extends FileLoaderQueue {

    /**
     * Used by the constructor that takes no limit.
     */
    final private int DEFAULT_PARALLEL_DOWNLOADS = 3;

    //region private attributes
    private List<FileLoader> activeLoaders;
    private int maxParallelDownloads;
    private ReentrantLock lock;
    /**
     * Counts over the queue's whole lifetime and is never reset; it drives the slow start below.
     */
    int successfulDownloads = 0;
    //endregion

    //region constructor
    public ParallelFileLoaderQueue(int maxParallelDownloads, FileLoaderType fileLoaderType, FileLoaderQueueListener listener, boolean shouldStopOnAnyError)
    {
        super(fileLoaderType, listener, shouldStopOnAnyError);
        setMaxParallelDownloads(maxParallelDownloads);
    }

    public ParallelFileLoaderQueue(FileLoaderType fileLoaderType, FileLoaderQueueListener listener, boolean shouldStopOnAnyError)
    {
        super(fileLoaderType, listener, shouldStopOnAnyError);
        setMaxParallelDownloads(DEFAULT_PARALLEL_DOWNLOADS);
    }
    //endregion

    //region add download
    public void addDownload(URL url, File filePath, String id) {
        TDLog.i("Add download " + id);
        FileLoader fileLoader = createFileLoader(url, filePath, id);

        if (fileLoader != null){
            getFileLoaderQueue().add(fileLoader);
        } else {
            TDLog.e("Could not create fileloader. Can not add it to fileloaderqueue");
        }

        startNextFileLoaderIfPossible();
    }
    //endregion

    //region start FileLoader

    protected void startNextFileLoaderIfPossible(){
        this.setShouldRetryAfterError(false);

        if (!hasPendingDownloads()) {
            return;
        }

        // At the limit nothing starts; a finishing loader calls back here later.
        if (getActiveLoaders().size() == getMaxParallelDownloads()){
            return;
        }

        // until three downloads have succeeded, only one further download is started per call
        if (successfulDownloads < 3) { // fewer than 3 successfully downloaded files, so we have to start slowly
            if (getActiveLoaders().size() < 4){
                FileLoader fileLoader = this.getFileLoaderQueue().removeFirst();

                try {
                    TDLog.i("Start download " + fileLoader);
                    // A loader whose start throws never enters activeLoaders; it is reported as
                    // failed and the queue moves on as after any error.
                    fileLoader.loadFile();
                    addToActiveLoaders(fileLoader);
                } catch (Exception exp) {
                    TDLog.e(exp.toString());
                    onError(fileLoader, R.string.UnspecifiedDownloadingError, exp.toString());
                }
            }
        } else {
            // at least three files were downloaded successfully, so we can fill up to the maximum of parallel downloads

            while (getActiveLoaders().size() < getMaxParallelDownloads() && getFileLoaderQueue().size() > 0) {
                // Example: with a limit of 3, one running and five queued, two more start here.
                FileLoader fileLoader = this.getFileLoaderQueue().removeFirst();

                try {
                    TDLog.i("Start download " + fileLoader);
                    fileLoader.loadFile();
                    addToActiveLoaders(fileLoader);
                } catch (Exception exp) {
                    TDLog.e(exp.toString());
                    // onError has already started the next downloads or ended the run.
                    onError(fileLoader, R.string.UnspecifiedDownloadingError, exp.toString());
                    return;
                }
            }
        }
    }

    //endregion

    //region LoaderListener

    public void onCancelled(FileLoader fileLoader) {
        // Only the last active loader to report a cancel triggers onAllDownloadsCancelled, so it
        // fires once per cancelAllDownloads.
        removeFromActiveLoaders(fileLoader);
        if (getActiveLoaders().size() == 0)
        {
            this.informListenerAboutAllDownloadsCancelled();
        }
    }

    public void onSuccess(FileLoader fileLoader) {

        // Counted before the listener call, so a download the listener adds from
        // onDownloadFinished already sees the new count.
        successfulDownloads++;

        informListenerAboutDownloadFinished(fileLoader.getUrl(), fileLoader.getTargetFilePath(), fileLoader.getId());

        this.removeFromActiveLoaders(fileLoader);

        if (!hasPendingDownloads()){
            // While other loaders are still running, the final callback is left to the last one to
            // finish.
            if (getActiveLoaders().isEmpty()) {
                this.informListenerAboutAllDownloadsFinished();
            }
        } else {
            TDLog.i("Start next download because success");
            this.startNextFileLoaderIfPossible();
        }
    }

    public void onError(FileLoader fileLoader, int resId, String errorMsg) {

        if (isShouldStopOnAnyError()){

            if (fileLoader.getResult() != null && fileLoader.getResult().isExpiredUrlError()) {
                this.setShouldRetryAfterError(true);
            } else {
                informListenerAboutDownloadFailed(fileLoader.getUrl(), fileLoader.getTargetFilePath(), fileLoader.getId()); // inform about error at fileloader
            }

            // Removed before cancelAllDownloads so that, if it was the only active loader, the
            // cancel is reported at once.
            this.removeFromActiveLoaders(fileLoader);
            cancelAllDownloads(); // cancel all active downloads
        } else{
            informListenerAboutDownloadFailed(fileLoader.getUrl(), fileLoader.getTargetFilePath(), fileLoader.getId()); // inform about error at fileloader
            this.removeFromActiveLoaders(fileLoader);
            if (!hasPendingDownloads()){
                if (getActiveLoaders().isEmpty()) {
                    this.informListenerAboutAllDownloadsFinished();
                }
            } else {
                TDLog.i("Start next download because error");
                this.startNextFileLoaderIfPossible();
            }
        }
    }

    @Override
    public void cancelAllDownloads() {

        if (getActiveLoaders().size() == 0) {
            this.informListenerAboutAllDownloadsCancelled();
            return;
        }

        // The lock keeps add and remove from changing the list while it is iterated.
        getLock().lock();
        for(FileLoader fileLoader : getActiveLoaders()) {
            fileLoader.cancel();
        }
        getLock().unlock();
    }
    //endregion

    //region private methods

    private void addToActiveLoaders(FileLoader fileLoader) {
        getLock().lock();
        this.getActiveLoaders().add(fileLoader);
        getLock().unlock();
    }

    private void removeFromActiveLoaders(FileLoader fileLoader) {
        getLock().lock();
        this.getActiveLoaders().remove(fileLoader);
        getLock().unlock();
    }
    //endregion

    //region properties
    private List<FileLoader> getActiveLoaders() {

        if (activeLoaders == null) {
            activeLoaders = new ArrayList<FileLoader>();
        }

        return activeLoaders;
    }

    private int getMaxParallelDownloads() {
        return maxParallelDownloads;
    }

    private void setMaxParallelDownloads(int maxParallelDownloads) {
        this.maxParallelDownloads = maxParallelDownloads;
    }

    private Lock getLock() {
        if (lock == null) {
            lock = new ReentrantLock();
        }
        return lock;
    }
    //endregion
}
