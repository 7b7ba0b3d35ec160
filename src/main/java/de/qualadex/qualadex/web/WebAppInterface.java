/*
 * Bridges JavaScript in a WebView and native handlers. The page calls call with a token, a method
 * name and JSON parameters; the call is wrapped in a WebAppInterfaceCallObject, the listener picks
 * a handler, and the handler runs. Handlers answer through the webViewCallback overloads, which
 * evaluate window.nativeCallback in activeWebView on the UI thread. setActiveWebView and a
 * non-null activity are therefore needed before any reply. Connectivity changes are pushed to the
 * page the same way.
 */
package de.qualadex.qualadex.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.dialogs.DialogHelper;
import de.qualadex.qualadex.logging.TDLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    private AppCompatActivity callingActivity;
    private WebView activeWebView;
    private WebAppInterfaceListener webAppInterfaceListener;
    private boolean hasInternetConnection;

    public WebAppInterface(AppCompatActivity callingActivity, WebAppInterfaceListener webAppInterfaceListener) {

        this.callingActivity = callingActivity;
        this.webAppInterfaceListener = webAppInterfaceListener;

    }

    public void setActiveWebView(WebView activeWebView) {
        this.activeWebView = activeWebView;
    }

    public void setActivity(AppCompatActivity callingActivity) {
        this.callingActivity = callingActivity;
    }

    public void setWebAppInterfaceListener(WebAppInterfaceListener webAppInterfaceListener) {
        this.webAppInterfaceListener = webAppInterfaceListener;
    }

    /**
     * Uses the fixed token setInternetConnectivity instead of a call UUID, so the page gets an
     * unrequested success callback with payload {"connectionAvailable":true} or false.
     */
    public void updateInternetConnectivity(boolean connectionAvailable) {
        this.hasInternetConnection = connectionAvailable;

        Map<String, Object> callbackObject = new HashMap<>();
        callbackObject.put("connectionAvailable", this.hasInternetConnection);

        webViewCallback("setInternetConnectivity", true, callbackObject);
    }



    /**
     * Reached from page JavaScript on a WebView background thread. If the JSON fails to parse, an
     * error dialog is requested and the handler still runs with null parameters. With no listener,
     * or a null handler from it, nothing runs and the page gets no reply.
     */
    @JavascriptInterface
    public void call(String callToken, String methodName, String jsonParamsString) {


        JSONObject parameters = null;
        try {
            parameters = new JSONObject(jsonParamsString);
        } catch (JSONException e) {
            showError("Could not parse parameters");
        }

        WebAppInterfaceCallObject callObject = new WebAppInterfaceCallObject();
        callObject.setMethodName(methodName);
        callObject.setUuid(callToken);
        callObject.setParameters(parameters);

        AbstractMethodsHandler methodsHandler = createHandler(callObject);

        if (methodsHandler != null) {
            methodsHandler.performMethodCall();
        }

    }


    /**
     * The page's first argument is an error flag, so success arrives as false. The map is
     * serialized with Jackson; a serialization failure sends the literal null as the third
     * argument.
     */
    public void webViewCallback(final String sendUUID, final Boolean sendSuccess, final Map sendObject) {

        final String sendParams = generateJsonString(sendObject);

        callingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activeWebView.loadUrl("javascript: window.nativeCallback("+ !sendSuccess + ", " + toJavaScriptString(sendUUID) + ", " + sendParams + ")");
            }
        });
    }

    /**
     * sendParams is pasted into the script unchanged, so it must already be a JavaScript
     * expression such as JSON text.
     */
    public void webViewCallback(final String sendUUID, final Boolean sendSuccess, final String sendParams) {

        callingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activeWebView.loadUrl("javascript: window.nativeCallback("+ !sendSuccess + ", " + toJavaScriptString(sendUUID) + ", " + sendParams + ")");
            }
        });
    }

    /**
     * Error form: the first argument is the quoted message instead of false, and no third argument
     * is passed.
     */
    public void webViewCallback(final String sendUUID, final String sendErrorMessage) {

        callingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activeWebView.loadUrl("javascript: window.nativeCallback(" + toJavaScriptString(sendErrorMessage) + ", " + toJavaScriptString(sendUUID) + ")");
            }
        });
    }

    private AbstractMethodsHandler createHandler(WebAppInterfaceCallObject methodCallObject) {

        if (webAppInterfaceListener == null) {
            TDLog.e("missing WebAppIntefaceListener");
            return null;
        }

        return webAppInterfaceListener.handleWebCallback(methodCallObject);
    }

    private static String toJavaScriptString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    private String generateJsonString(Map sendObject) {

        ObjectMapper mapper = new ObjectMapper();
        String sendParams = null;
        try {
            sendParams = mapper.writeValueAsString(sendObject);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return sendParams;
    }


    public void showError(String errorMessage)
    {
        DialogHelper.showInformationDialog(callingActivity, "Error", errorMessage);
    }
}
