/*
 * Single-callback interface for being told a download is not available.
 */
package de.qualadex.qualadex.listener;

public interface DownloadItemListener {
    void onDownloadNotAvailable();
}
