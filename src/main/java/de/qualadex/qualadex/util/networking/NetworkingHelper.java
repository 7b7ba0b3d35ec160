/*
 * Reports whether Wi-Fi or mobile data is connected by scanning the ConnectivityManager's network
 * list for the first entry of each type name. haveNetworkConnection combines the two checks.
 */
package de.qualadex.qualadex.util.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkingHelper {
    public static boolean haveConnectedWifi(Context context){
        boolean haveConnectedWifi = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The array lists the network types the device reports, connected or not, so each entry's
        // state is tested separately.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected())
                    haveConnectedWifi = true;
                // The loop stops at the first WIFI entry even when it is disconnected, so later
                // WIFI entries are never checked.
                break;
            }
        }
        return haveConnectedWifi;
    }

    public static boolean haveMobileConnection(Context context){
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected())
                    haveConnectedMobile = true;
                // As with Wi-Fi, only the first MOBILE entry decides the result.
                break;
            }
        }
        return haveConnectedMobile;
    }

    public static boolean haveNetworkConnection(Context context) {
        boolean haveWifi = haveConnectedWifi(context);
        boolean haveMobile = haveMobileConnection(context);

        // Both checks always run; the result is true if either type is connected and false when
        // neither is.
        return haveWifi || haveMobile;
    }
}
