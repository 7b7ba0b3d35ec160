package de.qualadex.qualadex.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a title, a message and an OK button. Title and message may be set after show():
 * the dialog takes them when it is built, or at once if it is already showing.
 */
public class InformationDialog extends DialogFragment {
    private String title;
    private String message;

    public void setTitle(String title) {
        this.title = title;
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
