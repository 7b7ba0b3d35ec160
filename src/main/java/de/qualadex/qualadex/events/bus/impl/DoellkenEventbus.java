/*
 * Lazily created singleton that forwards each interface call unchanged to one greenrobot EventBus.
 * Every caller of getInstance therefore shares the same subscribers and sticky events.
 */
package de.qualadex.qualadex.events.bus.impl;

import de.qualadex.qualadex.events.bus.IDoellkenEventbus;
import de.greenrobot.event.EventBus;

public class DoellkenEventbus implements IDoellkenEventbus {

    private static DoellkenEventbus INSTANCE;

    public static DoellkenEventbus getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DoellkenEventbus();
        }

        return INSTANCE;
    }

    private EventBus eventbus;

    private DoellkenEventbus() {

        // Turns off the log line and the NoSubscriberEvent that EventBus would otherwise produce
        // when a posted event reaches no subscriber.
        eventbus = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build();
    }

    @Override
    public void post(Object event) {
        eventbus.post(event);
    }


    @Override
    public void postSticky(Object event) {
        eventbus.postSticky(event);
    }

    @Override
    public void removeStickyEvent(Class eventClass) {
        eventbus.removeStickyEvent(eventClass);
    }

    @Override
    public void register(Object object) {
        eventbus.register(object);
    }

    @Override
    public void unregister(Object object) {
        eventbus.unregister(object);
    }

    @Override
    public void registerSticky(Object object) {
        // Registers the subscriber and also delivers any sticky events already held for the types
        // it handles.
        eventbus.registerSticky(object);
    }
}
