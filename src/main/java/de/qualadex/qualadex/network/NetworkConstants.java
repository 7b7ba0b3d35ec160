package de.qualadex.qualadex.network;

/**
 * Kinds that describe a request in NetworkRequestMetaData.
 */
public class NetworkConstants {

    public enum HTTPMethods {
        POST
    }

    public enum RequestType {
        Download
    }
}
