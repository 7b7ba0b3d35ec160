package de.qualadex.qualadex.downloader;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs queued FileLoaders one at a time in the order they were added. activeFileLoader is the only
 * one running, and results go to the FileLoaderListListener.
 */
public class FileLoaderList implements LoaderListener
{
    private FileLoaderType fileLoaderType = FileLoaderType.fileLoader;
    private boolean shouldStopOnAnyError = false;
    private boolean shouldRetryAfterError = false;
    private FileLoaderListListener listener = null;
    private List<FileLoader> fileLoaderQueue = new ArrayList<FileLoader>();
    private FileLoader activeFileLoader = null;

    public FileLoaderList() {
    }

    public FileLoaderList(FileLoaderType fileLoaderType, FileLoaderListListener listener, boolean stopOnAnyError) {
        this.fileLoaderType = fileLoaderType;
        this.listener = listener;
        this.shouldStopOnAnyError = stopOnAnyError;
    }

    public FileLoaderListListener getListener() {
        return listener;
    }

    public void setListener(FileLoaderListListener listener) {
        this.listener = listener;
    }

    public boolean isShouldStopOnAnyError() {
        return shouldStopOnAnyError;
    }

    public void setShouldStopOnAnyError(boolean stopOnAnyError) {
        this.shouldStopOnAnyError = stopOnAnyError;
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

    /**
     * Returns null for any other loader type. addDownload then only logs.
     */
    protected FileLoader createFileLoader(URL url, File fileDownloadTargetPath, String fileDescription) {
        FileLoader fileLoader = null;

        if(fileLoaderType == FileLoaderType.fileLoader) {
            fileLoader = new FileLoader(this, url, fileDownloadTargetPath, fileDescription);
        } else if (fileLoaderType == FileLoaderType.retryFileLoader) {
            fileLoader = new RetryFileLoader(this, url, fileDownloadTargetPath, fileDescription);
        }

        if(fileLoader == null) {
            TDLog.e("Could not create FileLoader. No FileLoader specified in FileLoaderQueue?");
        }
        return fileLoader;
    }

    /**
     * Fügt einen neue Download dieser Liste hinzu und startet diesen, wenn gerade kein Download läuft.
     * Sollte ein Download gerade laufen bleibt der Download in der Wartrschlange bis er nach dem Download an der Reihe ist.
     *
     * */
    public void addDownload(URL downloadLink, File localTargetPath, String id)
    {
        TDLog.i("Add download " + id);
        FileLoader fileLoader = createFileLoader(downloadLink, localTargetPath, id);

        if(fileLoader != null) {
            fileLoaderQueue.add(fileLoader);
        } else {
            TDLog.e("Could not create fileloader. Can not add it to fileloaderqueue");
        }
        
        // Called even when creation failed. It starts a loader only when none is active.
        startNextFileLoaderIfPossible();
    }

    /**
     * Unterbricht den Download für ein bestimmtes File.
     * Wenn dieser gerade aktiv läuft bricht dieser ab, ansonsten wird er aus der Warteschlange entfernt.
     *
     * @returns Wahr wenn ein Download mit dieser Id aktiv oder in der Warteschlange ist, ansonsten falsch.
     * */
    public boolean stopDownloadForId(String fileDescription)
    {
        // Prüfe zuerst, ob der gerade aktive Download abgebrochen werden soll
        if(activeFileLoader != null && activeFileLoader.getId().equals(fileDescription)) {
            // The outcome arrives through onCancelled, which starts the next queued download.
            activeFileLoader.cancel();
            return true;
        }


        // Nun die warteschlange abarbeiten
        if(fileLoaderQueue != null) {
            for( int i = 0; i < fileLoaderQueue.size(); i++ ) {
                FileLoader loader = fileLoaderQueue.get(i);
                if(!loader.getId().equals(fileDescription)) {
                    continue;
                }

                // A queued entry is removed without an onDownloadCanceled callback. Only the first
                // matching id is removed.
                fileLoaderQueue.remove(i);
                return true;
            }
        }

        return false;
    }

    public boolean hasPendingDownloads() {
        return !fileLoaderQueue.isEmpty();
    }

    protected void startNextFileLoaderIfPossible()
    {
        // Reset on every call, including the early returns, so a retry flag set in onError lasts
        // only until the next add or start.
        shouldRetryAfterError = false;

        if(!hasPendingDownloads())
            return;

        if(activeFileLoader != null)
            return;

        // Takes from the head of the queue, first in, first out.
        activeFileLoader = fileLoaderQueue.remove(0);

        try {
            TDLog.i("Load file");
            activeFileLoader.loadFile();
        }catch (Exception ex) {
            TDLog.e(ex.toString());
            // Reported like a failed download, which frees the slot and moves the list on.
            onError(activeFileLoader, R.string.UnspecifiedDownloadingError, ex.toString());
        }
    }

    public void cancelAllDownloads()
    {
        TDLog.i("cancelAllDownloads() in FileLoaderQueue");
        // Erst die Warteschlange leeren, damit nach dem Abbruch des aktiven Downloads
        // kein neuer Download mehr gestartet wird
        fileLoaderQueue.clear();

        // onAllDownloadsCancelled is sent only when nothing is active. An active loader instead
        // reports through onCancelled as onDownloadCanceled.
        if(activeFileLoader == null)
            informListenerAboutAllDownloadsCancelled();
        else
            activeFileLoader.cancel();
    }

    @Override
    public void onHasFileSize(FileLoader loader, float totalFileSizeBytes) {}

    @Override
    public void onProgressChange(FileLoader loader, float currentBytes, float totalBytes) {
        // Both arguments are in bytes, e.g. 3,072 of 12,288 gives 25.
        int percentage = (int)((currentBytes * 100)/totalBytes);
        informListenerAboutProgressChange(loader.getUrl(), loader.getTargetFilePath(), loader.getId(), percentage);
    }

    @Override
    public void onError(FileLoader loader, int errorMessageResource, String additionalErrorMessage)
    {
        if(shouldStopOnAnyError) {
            // Set by onPostExecute before onError is called; null when the loader failed to start.
            FileLoader.DownloadFileTaskResult result = loader.getResult();

            // Bei abgelaufenen Links wird kein Fehler gemeldet, sondern ein erneuter Versuch vorgemerkt
            if(result != null && result.isExpiredUrlError()) {
                shouldRetryAfterError = true;
            } else {
                informListenerAboutDownloadFailed(loader.getUrl(), loader.getTargetFilePath(), loader.getId());
            }
            // Cleared first, so cancelAllDownloads reports all downloads as cancelled instead of
            // cancelling this already finished loader.
            this.activeFileLoader = null;
            cancelAllDownloads();
        } else {
            informListenerAboutDownloadFailed(loader.getUrl(), loader.getTargetFilePath(), loader.getId());
            this.activeFileLoader = null;

            // Starte den nächsten Download, wenn dies noch vorhanden ist,
            // ansonsten wurden alle Downloads beendet
            if(!hasPendingDownloads())
                informListenerAboutAllDownloadsFinished();
            else {
                TDLog.i("Start next download because error");
                startNextFileLoaderIfPossible();
            }
        }
    }

    @Override
    public void onSuccess(FileLoader loader)
    {
        informListenerAboutDownloadFinished(loader.getUrl(), loader.getTargetFilePath(), loader.getId());
        this.activeFileLoader = null;

        // Starte den nächsten Download, wenn dies noch vorhanden ist,
        // ansonsten wurden alle Downloads beendet
        if(!hasPendingDownloads())
            informListenerAboutAllDownloadsFinished();
        else {
            TDLog.i("Start next download because success");
            startNextFileLoaderIfPossible();
        }
    }

    @Override
    public void onCancelled(FileLoader loader)
    {
        // Only clears activeFileLoader when this loader is the active one.
        if(loader.equals(activeFileLoader)) {
            this.activeFileLoader = null;
        }

        informListenerAboutDownloadCanceled(loader.getId());
        // After cancelAllDownloads the queue is empty, so nothing new starts here.
        startNextFileLoaderIfPossible();
    }

    protected void informListenerAboutDownloadFailed(URL url, File path, String fileDescription) {
        if(listener == null)
            return;

        listener.onDownloadFailed(this, url, path, fileDescription);
    }

    protected void informListenerAboutDownloadFinished(URL url, File path, String fileDescription) {
        TDLog.i("DOWNLOAD: informListenerAboutDownloadFinished " + url.toString());
        if(listener == null)
            return;

        listener.onDownloadFinished(this, url, path, fileDescription);
    }

    protected void informListenerAboutProgressChange(URL url, File path, String fileDescription, int progressInPercent)
    {
        if(listener == null)
            return;

        listener.onDownloadProgressUpdate(this, url, path, fileDescription, progressInPercent);
    }

    protected void informListenerAboutDownloadCanceled(String fileDescription)
    {
        if(listener == null)
            return;

        listener.onDownloadCanceled(this, fileDescription);
    }

    protected void informListenerAboutAllDownloadsCancelled()
    {
        if(listener == null)
            return;

        listener.onAllDownloadsCancelled(this);
    }

    protected void informListenerAboutAllDownloadsFinished()
    {
        if(listener == null)
            return;

        listener.onAllDownloadsFinished(this);
    }

    public boolean isDownloadInList(String fileDescription)
    {
        if(fileLoaderQueue != null) {
            for (FileLoader loader : fileLoaderQueue) {
                if(fileDescription.equals(loader.getId()))
                return true;
            }
        }

        if(activeFileLoader != null && fileDescription.equals(activeFileLoader.getId())) {
            return true;
        }

        return false;
    }

    /**
     * True only between an expired-link error and the next call to startNextFileLoaderIfPossible,
     * e.g. inside onAllDownloadsCancelled.
     */
    protected boolean shouldRetryAfterError()
    {
        return this.shouldRetryAfterError;
    }

    protected void setShouldRetryAfterError(boolean shouldRetryAfterError ) {
        this.shouldRetryAfterError = shouldRetryAfterError;
    }

    protected List<FileLoader> getFileLoaderQueue() {
        return fileLoaderQueue;
    }
}
