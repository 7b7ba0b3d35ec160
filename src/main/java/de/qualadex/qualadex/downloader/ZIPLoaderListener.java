package de.qualadex.qualadex.downloader;

/**
 * LoaderListener with an additional event, that is fired when the installation of the downloaded ZIP file starts.
 */
public interface ZIPLoaderListener extends LoaderListener {

    /**
     * Called once the download has finished, before extraction; onSuccess comes only after
     * extraction.
     */
    void onStartInstalling();
}
