/*
 * Two values signalling loss or regain of the internet connection.
 */
package de.qualadex.qualadex.events;

public enum NetworkEvent {
    ON_LOST_INTERNET_CONNECTION,
    ON_INTERNET_CONNECTED
}
