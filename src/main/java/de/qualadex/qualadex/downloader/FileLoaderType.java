package de.qualadex.qualadex.downloader;

/**
 * Chosen per queue; every FileLoader the queue creates is of this type.
 */
public enum FileLoaderType {
    fileLoader,         // basic fileloader
    retryFileLoader     // automatic retry one file on failes. see RetryFileLoader
}
