/*
 * Base for the native handlers that each serve one call from the web page. A handler gets the
 * parsed call, the WebAppInterface that writes back into the WebView, and the hosting activity;
 * performMethodCall then does the work. Every reply helper tags its answer with the call's UUID so
 * the page can pair the answer with its request. A handler that calls none of the helpers leaves
 * the page without an answer.
 */
package de.qualadex.qualadex.web;

import android.content.Context;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.logging.TDLog;

import java.util.Map;

public abstract class AbstractMethodsHandler {

    private WebAppInterfaceCallObject methodCall;
    private WebAppInterface webAppInterface;
    private WebAppWebViewActivity callingActivity;


    public AbstractMethodsHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        this.methodCall = methodCall;
        this.webAppInterface = webAppInterface;
        this.callingActivity = callingActivity;
    }


    /**
     * Called by WebAppInterface.call as soon as the handler is created, on the thread that
     * delivered the JavaScript call.
     */
    public abstract void performMethodCall();

    protected void sendSuccessJavaScriptCallback(Map<String, ?> parameters) {
        webAppInterface.webViewCallback(methodCall.getUuid(), true, parameters);
    }

    protected void sendSuccessJavaScriptCallback(String parameters) {
        webAppInterface.webViewCallback(methodCall.getUuid(), true, parameters);
    }

    protected void sendErrorJavaScriptCallback(String errorMessage) {
        webAppInterface.webViewCallback(methodCall.getUuid(), errorMessage);
    }

    /**
     * The uid only reaches the log. The page always gets the same localized not-in-database text,
     * resolved through the activity.
     */
    protected void sendLocalizedErrorJavaScriptCallback(String uid) {
        String errorMessage = getContext().getString(R.string.detail_error_entry_not_in_database);

        TDLog.w("Could not find entry in database for uid " + uid);

        sendErrorJavaScriptCallback(errorMessage);
    }

    /* Utility functions */

    protected Context getContext() {
        return callingActivity;
    }

    protected WebAppWebViewActivity getCallingActivity() {
        return callingActivity;
    }

    protected String getUUID() {
        return methodCall.getUuid();
    }

    protected WebAppInterfaceCallObject getMethodCall() {
        return methodCall;
    }

}
