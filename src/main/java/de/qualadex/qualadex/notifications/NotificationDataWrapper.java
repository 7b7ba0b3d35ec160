package de.qualadex.qualadex.notifications;

/**
 * The data payload of a push message: its type ("news", "chat" or "instant"), title and message.
 */
public class NotificationDataWrapper {
    private String notificationType;
    private String title;
    private String message;

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
