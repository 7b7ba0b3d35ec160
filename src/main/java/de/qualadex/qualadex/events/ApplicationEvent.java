/*
 * Two values marking the application becoming active or inactive.
 */
package de.qualadex.qualadex.events;

public enum ApplicationEvent {
    APPLICATION_BECOME_ACTIVE,
    APPLICATION_BECOME_INACTIVE
}
