/*
 * Answers every call with an empty success payload, so the page receives {} as the third
 * nativeCallback argument. No parameters are read.
 */
package de.qualadex.qualadex.web.impl;

import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

import java.util.HashMap;
import java.util.Map;

public class GetConfigMethodHandler extends AbstractMethodsHandler {

    public GetConfigMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }

    @Override
    public void performMethodCall() {

        Map<String, Object> parameters = new HashMap<>();

        sendSuccessJavaScriptCallback(parameters);
    }
}
