/*
 * Replies to a location request with the device's last known position. performMethodCall hands
 * ACCESS_FINE_LOCATION and two permission listeners to the activity's requestPermission, which
 * decides which listener and which of its callbacks run. A granted callback reads the fused
 * provider's last location and sends latitude and longitude. The disabled branches, the fallback
 * denial and a missing permission each send an error. The request branches send nothing, so the
 * page gets a reply only if a granted or error branch runs afterwards.
 */
package de.qualadex.qualadex.web.impl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import de.qualadex.qualadex.DoellkenApplication;
import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.util.PermissionUtil;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;

import java.util.HashMap;
import java.util.Map;

public class GetLocationMethodHandler extends AbstractMethodsHandler {

    /**
     * Built from the application context, not from the activity, when the handler is constructed.
     */
    private FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(DoellkenApplication.getInstance().getApplicationContext());

    public GetLocationMethodHandler(WebAppInterfaceCallObject methodCall, WebAppInterface webAppInterface, WebAppWebViewActivity callingActivity) {
        super(methodCall, webAppInterface, callingActivity);
    }

    @Override
    public void performMethodCall() {

        PermissionUtil.PermissionAskListener permissionListener = new PermissionUtil.PermissionAskListener() {
            @Override
            public void onShouldAskForPermission() {
                TDLog.i("onShouldAskForPermission " + Manifest.permission.ACCESS_FINE_LOCATION);

                // Both here and on denial, the primary listener only shows the system permission
                // request; this step sends no reply to the page.
                requestPermission();
            }

            @Override
            public void onPermissionDenied() {
                TDLog.i("onPermissionDenied " + Manifest.permission.ACCESS_FINE_LOCATION);

                requestPermission();
            }

            private void requestPermission() {
                ActivityCompat.requestPermissions(getCallingActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1234);
            }

            @Override
            public void onPermissionDisabled() {
                TDLog.i("onPermissionDisabled " + Manifest.permission.ACCESS_FINE_LOCATION);

                sendErrorJavaScriptCallback("onPermissionDisabled");
            }

            @Override
            public void onPermissionGranted() {
                TDLog.i("onPermissionGranted " + Manifest.permission.ACCESS_FINE_LOCATION);

                fetchLocationIfPossible();
            }
        };

        PermissionUtil.PermissionAskListener fallbackListener = new PermissionUtil.PermissionAskListener() {
            @Override
            public void onShouldAskForPermission() {

                // The fallback listener only logs here, so this path leaves the call unanswered.
                TDLog.i("onShouldAskForPermission " + Manifest.permission.ACCESS_FINE_LOCATION);

            }

            @Override
            public void onPermissionDenied() {

                TDLog.i("onPermissionDenied " + Manifest.permission.ACCESS_FINE_LOCATION);


                // In the fallback listener a denial ends the call with an error instead of asking
                // again.
                sendErrorJavaScriptCallback("onPermissionDenied");
            }

            @Override
            public void onPermissionDisabled() {
                TDLog.i("onPermissionDisabled " + Manifest.permission.ACCESS_FINE_LOCATION);

                sendErrorJavaScriptCallback("onPermissionDisabled");
            }

            @Override
            public void onPermissionGranted() {
                TDLog.i("onPermissionGranted " + Manifest.permission.ACCESS_FINE_LOCATION);

                fetchLocationIfPossible();
            }
        };

        getCallingActivity().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener, fallbackListener);
    }

    /**
     * Needs either fine or coarse location, because getLastLocation requires one of them. Only
     * when both are missing does it reply with an error.
     */
    private void fetchLocationIfPossible() {

        if (ActivityCompat.checkSelfPermission(DoellkenApplication.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(DoellkenApplication.getInstance().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            sendErrorJavaScriptCallback("Could not get location. Permission not set.");
            return;
        }

        // The reply is sent from the task's success listener. A null location gives an error;
        // otherwise the payload looks like {"latitude":52.5,"longitude":13.4}.
        mFusedLocationClient.getLastLocation()
            .addOnSuccessListener((Location location) -> {
                // Got last known location; it can be null.
                if (location == null) {
                    sendErrorJavaScriptCallback("Could not get location");
                } else {
                    Double latitude = location.getLatitude();
                    Double longitude = location.getLongitude();

                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("latitude", latitude);
                    parameters.put("longitude", longitude);
                    sendSuccessJavaScriptCallback(parameters);
                }
            });
    }
}
