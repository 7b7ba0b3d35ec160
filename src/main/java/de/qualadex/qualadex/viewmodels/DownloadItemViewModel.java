/*
 * Pairs a server-side download item with its local asset, if there is one. It answers whether the
 * item was downloaded and whether the server now offers a different file.
 */
package de.qualadex.qualadex.viewmodels;

import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.model.internal.DownloadAsset;

public class DownloadItemViewModel {
    private DownloadItem downloadItem;
    private DownloadAsset downloadAsset;

    public DownloadItemViewModel(DownloadItem downloadItem, DownloadAsset downloadAsset) {
        this.downloadItem = downloadItem;
        this.downloadAsset = downloadAsset;
    }

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }

    public DownloadAsset getDownloadAsset() {
        return downloadAsset;
    }

    public boolean isDownloadItemAlreadyDownloaded(){
        // A null asset means nothing is stored locally for this item.
        return downloadAsset != null;
    }

    public boolean isDownloadItemUpdatedOnServer(){
        if (downloadItem == null || downloadAsset == null)
            return false;

        String localVersionFileName = downloadAsset.getFileName();
        // Both sides are cut to their last path segment. For example, docs/a_v2.pdf and
        // …/files/a_v3.pdf compare a_v2.pdf with a_v3.pdf, which differ, so the result is true.
        localVersionFileName = localVersionFileName.substring(localVersionFileName.lastIndexOf("/") + 1);
        String onlineVersionFileName = downloadItem.getDownloadUrl();
        onlineVersionFileName = onlineVersionFileName.substring(onlineVersionFileName.lastIndexOf('/') + 1, onlineVersionFileName.length());
        // Only file names are compared, so an updated file keeps counting as unchanged if its name
        // stays the same.
        return !localVersionFileName.equals(onlineVersionFileName);
    }
}
