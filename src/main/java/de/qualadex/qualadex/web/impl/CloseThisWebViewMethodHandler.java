/*
 * Finishes the hosting web view activity when the page asks for it. No callback is sent, so the
 * page gets no reply for this call's token.
 */
package de.qualadex.qualadex.web.impl;

import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

public class CloseThisWebViewMethodHandler extends AbstractMethodsHandler {

    public CloseThisWebViewMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }

    @Override
    public void performMethodCall() {
        TDLog.i("Closing webView Activity");
        getCallingActivity().finish();
    }
}
