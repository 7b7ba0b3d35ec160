/*
 * Carries one flag, set at construction, telling subscribers whether to show the
 * internet-connection dialog.
 */
package de.qualadex.qualadex.events;

public class InternetConnectionDialogEvent {

    private boolean showDialog;

    public InternetConnectionDialogEvent(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean showDialog() {
        return showDialog;
    }
}
