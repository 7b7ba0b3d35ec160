/*
 * Shows an error reported by the page. The "message" and "title" parameters are logged at error
 * level and displayed in an information dialog over the activity. Success sends no callback; a
 * missing key or null parameters send an error callback.
 */
package de.qualadex.qualadex.web.impl;

import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.dialogs.DialogHelper;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportErrorMethodHandler extends AbstractMethodsHandler {

    public ReportErrorMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }

    @Override
    public void performMethodCall() {

        /*
         * get parameters
         */
        JSONObject methodParameters = getMethodCall().getParameters();

        try {
            final String errorMessage = methodParameters.getString("message");
            final String errorTitle = methodParameters.getString("title");

            if (errorMessage != null && errorTitle != null) {

                TDLog.e(errorMessage);

                // The dialog is posted to the UI thread because this code runs on the thread that
                // delivered the JavaScript call. Both values are final so the Runnable can capture
                // them.
                getCallingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showInformationDialog(getCallingActivity(), errorTitle, errorMessage);
                    }
                });

            }

        } catch (JSONException e) {
            sendErrorJavaScriptCallback("Key message or title does not exist in parameters");
        } catch (NullPointerException e) {
            sendErrorJavaScriptCallback("parameters are null");
        }


    }
}
