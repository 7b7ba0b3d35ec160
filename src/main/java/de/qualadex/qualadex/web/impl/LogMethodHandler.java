/*
 * Writes the page's "message" parameter to the info log. Success sends no callback; a missing
 * message key or null parameters each produce an error callback instead.
 */
package de.qualadex.qualadex.web.impl;

import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LogMethodHandler extends AbstractMethodsHandler {

    public LogMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }

    @Override
    public void performMethodCall() {

        /*
         * get parameters
         */
        JSONObject methodParameters = getMethodCall().getParameters();

        String message = null;
        try {
            // getString throws JSONException when the key is absent. A call whose JSON failed to
            // parse arrives with null parameters, which surfaces as the NullPointerException
            // caught below.
            message = methodParameters.getString("message");

            if (message != null) {

                TDLog.i(message);
            }


        } catch (JSONException e) {
            sendErrorJavaScriptCallback("Key message does not exist in parameters");
        } catch (NullPointerException e) {
            sendErrorJavaScriptCallback("parameters are null");
        }


    }
}
