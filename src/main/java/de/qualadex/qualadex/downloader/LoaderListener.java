/*
 * Callbacks a FileLoader sends to its owner, such as FileLoaderQueue, about file size, progress
 * and how the download ended.
 */
package de.qualadex.qualadex.downloader;

public interface LoaderListener {

    void onHasFileSize(FileLoader fileLoader, float filesize);

    void onProgressChange(FileLoader fileLoader, float currentSize, float totalSize);

    void onError(FileLoader fileLoader, int resId, String errorMsg);

    void onSuccess(FileLoader fileLoader);

    void onCancelled(FileLoader fileLoader);
}
