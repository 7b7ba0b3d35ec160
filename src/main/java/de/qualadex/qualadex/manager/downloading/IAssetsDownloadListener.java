package de.qualadex.qualadex.manager.downloading;

/**
 * This interface indicates that an object will receive updates about the download of assets.
 */
public interface IAssetsDownloadListener {

    /**
     * Callback used to indicate that a download of a File from list was finished.
     */
    public void onAssetsDownloadProgress(int files, int maxFiles);


    /**
     * Callback used to indicate that all Assets are downloaded.
     */
    public void onAllAssetsDownloaded();

    /**
     * Callback used to indicate that all Assets were canceled.
     */
    public void onAllAssetsCanceled();

}
