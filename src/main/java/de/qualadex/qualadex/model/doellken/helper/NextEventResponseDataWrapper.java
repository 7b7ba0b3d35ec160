/*
 * Holds one DoellkenEvent, which stays null until setEvent is called, for a next-event response.
 */
package de.qualadex.qualadex.model.doellken.helper;

public class NextEventResponseDataWrapper {

    private DoellkenEvent event = null;

    public DoellkenEvent getEvent() {
        return event;
    }

    public void setEvent(DoellkenEvent event) {
        this.event = event;
    }
}
