/*
 * Carries a flag, set at construction, telling subscribers whether to show a web-page no-internet
 * dialog, together with the title and message text for that dialog.
 */
package de.qualadex.qualadex.events;

public class WebPageNoInternetConnectionDialogEvent {

    private boolean showDialog;
    private String title;
    private String message;

    public WebPageNoInternetConnectionDialogEvent(boolean showDialog, String title, String message) {
        this.showDialog = showDialog;
        this.title = title;
        this.message = message;
    }

    public boolean showDialog() {
        return showDialog;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
