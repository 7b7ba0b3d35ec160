/*
 * Shows dialog fragments on an activity's support fragment manager and returns each dialog so the
 * caller keeps a handle to it. Each dialog is tagged with its class's simple name. The information
 * and API error dialogs are shown first and given their title and message afterwards. The error
 * variant turns a server error code string into a localized message through getApiErrorMessage.
 */
package de.qualadex.qualadex.dialogs;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;

public class DialogHelper {
    public DialogHelper() {
    }

    public static NoInternetConnectionDialog showNoInternetConnectionDialog(AppCompatActivity context) {
        TDLog.i("showNoInternetConnectionDialog");
        NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog();
        // The tag is the class's simple name, e.g. "NoInternetConnectionDialog", so every dialog
        // of one type shown on an activity has the same tag.
        noInternetConnectionDialog.show(context.getSupportFragmentManager(), noInternetConnectionDialog.getClass().getSimpleName());
        return noInternetConnectionDialog;
    }

    public static InformationDialog showInformationDialog(AppCompatActivity context, String title, String message) {
        TDLog.i("showInformationDialog");
        InformationDialog informationDialog = new InformationDialog();
        // show() commits a fragment transaction that runs later, so the title and message below
        // are set on the same returned instance.
        informationDialog.show(context.getSupportFragmentManager(), informationDialog.getClass().getSimpleName());

        informationDialog.setTitle(title);
        informationDialog.setMessage(message);

        return informationDialog;
    }

    public static InformationDialog showApiErrorDialog(AppCompatActivity context, String errorType) {
        TDLog.i("showApiErrorDialog");
        InformationDialog errorDialog = new InformationDialog();

        errorDialog.show(context.getSupportFragmentManager(), errorDialog.getClass().getSimpleName());

        errorDialog.setTitle(context.getString(R.string.api_request_error_title));
        errorDialog.setMessage(getApiErrorMessage(context, errorType));

        return errorDialog;
    }

    /**
     * A null errorType throws NullPointerException, because a switch on a String calls hashCode on
     * it.
     */
    private static String getApiErrorMessage(Context context,  String errorType) {
        switch (errorType) {
            case "ERROR_LOGIN_UNAUTHORIZED":
                return context.getString(R.string.error_login_unauthorized);
            case "ERROR_LOGIN_EMAIL_NOT_VERFIFIED":
                return context.getString(R.string.error_login_email_not_verified);
            case "ERROR_LOGOUT_NO_APP_USER_FOUND":
                return context.getString(R.string.error_logout_no_app_user_found);
            case "ERROR_BAD_REQUEST":
                return context.getString(R.string.error_bad_request);
            // Unknown codes give an empty message, so the dialog shows only the error title.
            default:
                return "";
        }
    }
}
