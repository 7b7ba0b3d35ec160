/*
 * Records a loaners-filter page impression when the page sends "tracking": true. False, a missing
 * or unreadable key, and null parameters all end the call silently, and no callback is sent in any
 * case.
 */
package de.qualadex.qualadex.web.impl;

import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLoanerFilterMethodHandler extends AbstractMethodsHandler {

    public SetLoanerFilterMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }

    @Override
    public void performMethodCall() {

        /*
         * get parameters
         */
        JSONObject methodParameters = getMethodCall().getParameters();

        Boolean tracking = null;
        try {
            // getBoolean throws on a missing key, and null parameters throw NullPointerException;
            // both are caught by the empty blocks below.
            tracking = methodParameters.getBoolean("tracking");
            if (tracking == null || !tracking) {
                return;
            }
            TrackingManager.getInstance(getContext()).trackLoanersFilterPageImpression();
        } catch (JSONException e) {
        } catch (NullPointerException e) {

        }
    }
}
