package de.qualadex.qualadex.util.networking;

/**
 * Callbacks for a network becoming available and for losing it.
 */
public interface NetworkConnectionListener {
    public void onNetworkConnected();
    public void onNetworkConnectionLost();
}
