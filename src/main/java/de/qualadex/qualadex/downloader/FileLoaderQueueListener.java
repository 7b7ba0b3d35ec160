/*
 * Callbacks a FileLoaderQueue sends about its downloads; each per-file event carries the url,
 * target path and id that were given to addDownload.
 */
package de.qualadex.qualadex.downloader;

import java.io.File;
import java.net.URL;

public interface FileLoaderQueueListener {

    /**
     * percent is currentSize*100/totalSize truncated, e.g. 512 of 2048 gives 25.
     */
    void onDownloadProgressUpdate(FileLoaderQueue fileLoaderQueue, URL url, File targetPath, String id, int percent);

    void onDownloadFinished(FileLoaderQueue fileLoaderQueue, URL url, File targetPath, String id);

    void onAllDownloadsFinished(FileLoaderQueue fileLoaderQueue);

    void onAllDownloadsCancelled(FileLoaderQueue fileLoaderQueue);

    void onDownloadFailed(FileLoaderQueue fileLoaderQueue, URL url, File targetPath, String id);
}
