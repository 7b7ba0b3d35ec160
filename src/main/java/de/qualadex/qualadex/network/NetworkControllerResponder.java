/*
 * Callback a caller passes to NetworkController to learn when its request has finished.
 */
package de.qualadex.qualadex.network;

import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;

public interface NetworkControllerResponder {

    void requestDidFinish(NetworkController sender, AbstractNetworkRequest request);
}
