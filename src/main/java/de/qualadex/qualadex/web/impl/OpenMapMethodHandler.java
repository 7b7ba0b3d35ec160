/*
 * Opens an external map app at coordinates taken from the page's latitude, longitude and label
 * parameters, using a geo URI with ACTION_VIEW. Success sends no callback. A missing or
 * non-numeric key, null parameters, or no app that handles the URI each give an error callback.
 */
package de.qualadex.qualadex.web.impl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMapMethodHandler extends AbstractMethodsHandler {

    public OpenMapMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }

    @Override
    public void performMethodCall() {

        /*
         * get parameters
         */
        JSONObject methodParameters = getMethodCall().getParameters();

        Double longitude = null;
        Double latitude = null;
        String label = null;
        try {
            longitude = methodParameters.getDouble("longitude");
            latitude = methodParameters.getDouble("latitude");
            label = methodParameters.getString("label");

            // Uri.encode leaves ( and ) unescaped, so they are replaced by hand. The label A (B)
            // becomes A%20%28B%29 and cannot end the label part early.
            if (longitude != null && latitude != null && label != null) {
                // For latitude 52.5, longitude 13.4 and label Shop, the URI is
                // geo:0,0?q=52.5,13.4(Shop). The label is inserted encoded, parentheses included.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(label).replace("(", "%28").replace(")", "%29") + ")");
                // startActivity throws ActivityNotFoundException when no installed app handles geo
                // URIs; it is caught below.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                getCallingActivity().startActivity(mapIntent);
            }

        } catch (JSONException e) {
            sendErrorJavaScriptCallback("Key needed does not exist in parameters");
        } catch (NullPointerException e) {
            sendErrorJavaScriptCallback("parameters are null");
        } catch (ActivityNotFoundException e) {
            sendErrorJavaScriptCallback("No app to open the map");
        }


    }
}
