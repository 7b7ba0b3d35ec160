package de.qualadex.qualadex.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.qualadex.qualadex.R;

/**
 * Tells the user that the device is offline; the app dismisses it when the connection returns.
 */
public class NoInternetConnectionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.connection_lost)
                .setMessage(R.string.NoInternetConnectionError)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
