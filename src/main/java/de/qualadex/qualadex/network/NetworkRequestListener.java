package de.qualadex.qualadex.network;

import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;

/**
 * Implemented by NetworkController; requests report completion through it.
 */
public interface NetworkRequestListener {

    /**
     * Notification method to call when request is finished
     *
     * @param sender the request that has finished
     */
    void requestDidFinish(AbstractNetworkRequest sender);

}
