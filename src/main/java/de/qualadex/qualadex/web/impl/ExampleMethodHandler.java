/*
 * Deprecated sample handler that always replies with success. The payload is
 * {"data":{"Hallo":"Welt"}} when the parameters hold an "example" key, and {"data":[]} when
 * reading that key throws JSONException.
 */
package de.qualadex.qualadex.web.impl;

import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ExampleMethodHandler extends AbstractMethodsHandler {

    public ExampleMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }


    @Override
    public void performMethodCall() {

        Map<String, Object> parameters = new HashMap<>(1);


        /*
         * get parameters
         */
        JSONObject methodParameters = getMethodCall().getParameters();

        try {
            // The value is read only to test for the key; getString throws JSONException when the
            // key is missing, which selects the empty-list branch.
            methodParameters.getString("example");

            parameters.put("data", new HashMap<String, String>() {{
                put("Hallo", "Welt");
            }});

        } catch (JSONException e) {
            parameters.put("data", new ArrayList<String>());
        }

        /*
         * send success callback
         */
        sendSuccessJavaScriptCallback(parameters);
    }
}
