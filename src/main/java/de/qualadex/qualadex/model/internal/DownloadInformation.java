package de.qualadex.qualadex.model.internal;

import android.webkit.URLUtil;

import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;

import java.util.Date;

/**
 * One file of a model that can be downloaded: where it comes from and where it is stored.
 */
public class DownloadInformation {
    private final String downloadId;
    private final String downloadUrl;
    private final Date updatedAt;
    private final IHasDownloadsModel model;
    private boolean downloadTriggeredByUser = false;

    public DownloadInformation(String downloadId, String downloadUrl, Date updatedAt, IHasDownloadsModel model) {
        this.downloadId = downloadId;
        this.downloadUrl = downloadUrl;
        this.updatedAt = updatedAt;
        this.model = model;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The same name that StorageHelper looks the file up under.
     */
    public String getFilename() {
        return URLUtil.guessFileName(downloadUrl, null, null);
    }

    public String getRelativeSubdirectory() {
        return model.getRelativeSubdirectory();
    }

    public boolean isDownloadTriggeredByUser() {
        return downloadTriggeredByUser;
    }

    public void setDownloadTriggeredByUser(boolean downloadTriggeredByUser) {
        this.downloadTriggeredByUser = downloadTriggeredByUser;
    }
}
