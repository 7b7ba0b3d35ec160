/*
 * Callbacks that report one named file's download progress and its end as finished, failed or
 * canceled.
 */
package de.qualadex.qualadex.manager.downloading;

public interface IDocumentDownloadListener {
    public void onDownloadProgressUpdate(String fileName, int progress);

    public void onDownloadFinished(String fileName);

    public void onDownloadFailed(String fileName);

    public void onDownloadCanceled(String fileName);
}
