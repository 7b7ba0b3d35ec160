/*
 * Callbacks that a FileLoaderList sends to its owner: progress in percent, failure, completion and
 * cancellation of single files, and events for the whole list. Each call passes that list as its
 * first argument.
 */
package de.qualadex.qualadex.downloader;

import java.io.File;
import java.net.URL;

public interface FileLoaderListListener {
    void onDownloadProgressUpdate(FileLoaderList fileLoaderList, URL url, File path, String fileDescription, int progressInPercent);
    void onDownloadFailed(FileLoaderList fileLoaderList, URL url, File path, String fileDescription);
    void onDownloadFinished(FileLoaderList fileLoaderList, URL url, File path, String fileDescription);
    /**
     * Only the id is passed here, without URL or path.
     */
    void onDownloadCanceled(FileLoaderList fileLoaderList, String fileDescription);
    void onAllDownloadsCancelled(FileLoaderList fileLoaderList);
    void onAllDownloadsFinished(FileLoaderList fileLoaderList);
}
