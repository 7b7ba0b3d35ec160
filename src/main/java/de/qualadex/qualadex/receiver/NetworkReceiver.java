/*
 * Broadcast receiver that checks connectivity anew on each broadcast, ignoring the intent's
 * contents, and posts ON_INTERNET_CONNECTED or ON_LOST_INTERNET_CONNECTION on the app's event bus
 * according to that check.
 */
package de.qualadex.qualadex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.qualadex.qualadex.events.NetworkEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.util.networking.NetworkingHelper;

public class NetworkReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        DoellkenEventbus eventbus = DoellkenEventbus.getInstance();
        if (NetworkingHelper.haveNetworkConnection(context)){
            eventbus.post(NetworkEvent.ON_INTERNET_CONNECTED);
        }
        else{
            eventbus.post(NetworkEvent.ON_LOST_INTERNET_CONNECTION);
        }
    }
}
