package de.qualadex.qualadex.events;

/**
 * A text notification to show in the running app as a dialog with its title and message.
 */
public class OnReceivedTextNotificationEvent {

    private String title;
    private String message;

    public OnReceivedTextNotificationEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
