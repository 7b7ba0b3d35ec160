/*
 * Two values marking the start and stop of syncing.
 */
package de.qualadex.qualadex.events;

public enum OnSyncingEvent {

    SYNCING_START,
    SYNCINC_STOP
}
