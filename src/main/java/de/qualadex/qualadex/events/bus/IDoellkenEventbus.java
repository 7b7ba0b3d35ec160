/*
 * Event-bus operations the app uses: posting plain and sticky events, removing sticky events, and
 * registering or unregistering subscribers.
 */
package de.qualadex.qualadex.events.bus;

public interface IDoellkenEventbus {

    void post(Object event);
    void postSticky(Object event);
    void removeStickyEvent(Class eventClass);
    void register(Object subscriber);
    void unregister(Object subscriber);
    void registerSticky(Object subscriber);
}
