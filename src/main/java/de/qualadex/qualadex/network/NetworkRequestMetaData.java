/*
 * Holds the settings for each request type and builds all of them at once on first use.
 * metaDataForAPIType calls the synchronized initialize, which walks every NetworkRequestAPIType.
 * For each type it fills an object with HTTP method, action, request class, content type, URL
 * suffix, API version and request type, then stores it in a static map. A flag makes later calls
 * return at once. NetworkController reads getRequestClass to instantiate the request and passes
 * the whole object to the request's setup.
 */
package de.qualadex.qualadex.network;

import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;
import de.qualadex.qualadex.network.requests.AppUserRegistrationNetworkRequest;
import de.qualadex.qualadex.network.requests.NewsBadgeInformationNetworkRequest;
import de.qualadex.qualadex.network.requests.NextEventNetworkRequest;
import de.qualadex.qualadex.network.requests.SyncNetworkRequest;
import de.qualadex.qualadex.network.requests.UserDeleteNetworkRequest;
import de.qualadex.qualadex.network.requests.UserLoginNetworkRequest;
import de.qualadex.qualadex.network.requests.UserLogoutNetworkRequest;

import java.util.HashMap;

public class NetworkRequestMetaData {

    // region Ivars

    private static HashMap<NetworkRequestAPIType, NetworkRequestMetaData> allData = null;
    /**
     * Set only after the map is complete and read inside the synchronized initialize, so no caller
     * sees a half-filled map.
     */
    private static boolean initialized = false;     // flag to keep track of initialization

    private NetworkConstants.HTTPMethods httpMethod = null;
    private String action = null;
    /**
     * Would be null only for a type without a switch case; with the current enum every type has a
     * case.
     */
    private Class<? extends AbstractNetworkRequest> requestClass = null;
    private String contentType = null;
    private String additionalURLString = null;
    private String apiVersion = null;
    private NetworkRequestAPIType apiType = null;
    private NetworkConstants.RequestType requestType = null;

    // endregion


    // region getters
    public Class<? extends AbstractNetworkRequest> getRequestClass() {
        return this.requestClass;
    }
    // endregion


    // region getters
    public static NetworkRequestMetaData metaDataForAPIType(NetworkRequestAPIType type) {
        // Every lookup goes through initialize first, which after the first call is only the flag
        // check. Every enum value has an entry, so only a null type gives null.
        NetworkRequestMetaData.initialize();
        return NetworkRequestMetaData.allData.get(type);
    }
    // endregion


    public NetworkConstants.HTTPMethods getHttpMethod() {
        return this.httpMethod;
    }

    public String getAction() {
        return this.action;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getAdditionalURLString() {
        return this.additionalURLString;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public NetworkRequestAPIType getApiType() {
        return this.apiType;
    }

    public NetworkConstants.RequestType getRequestType() {
        return this.requestType;
    }

    // region initializer

    private static synchronized void initialize() {
        // Later calls leave the existing map untouched.
        if (NetworkRequestMetaData.initialized) {
            return;
        }

        // The map is sized to the number of enum values, seven here.
        int maxCount = NetworkRequestAPIType.values().length;
        NetworkRequestMetaData.allData = new HashMap<NetworkRequestAPIType, NetworkRequestMetaData>(maxCount);
        NetworkRequestMetaData requestData = null;
        Class<? extends AbstractNetworkRequest> requestClass = null;
        NetworkRequestAPIType type = null;
        // Every branch of the switch sets all of these variables, so these starting values are
        // never stored.
        NetworkConstants.HTTPMethods httpMethod = NetworkConstants.HTTPMethods.POST;
        String action = null;
        String additionalURLString = null;
        NetworkConstants.RequestType requestType = NetworkConstants.RequestType.Download;

        // Walks the types in declaration order, so the map gets exactly one entry per enum
        // constant.
        for (int index = 0; index < maxCount; index++) {
            type = NetworkRequestAPIType.values()[index];

            // All current types use POST, the Download request type and the .json suffix; only the
            // action path and the request class differ.
            switch (type) {
                case UpdatedData:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = "updateddata";
                    requestClass = SyncNetworkRequest.class;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = ".json";
                    break;
                case NewsBadgeInfo:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = "newsbadgeinfo";
                    requestClass = NewsBadgeInformationNetworkRequest.class;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = ".json";
                    break;
                case AppUserRegister:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = "appuser/register";
                    requestClass = AppUserRegistrationNetworkRequest.class;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = ".json";
                    break;
                case UserLogin:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = "auth/login";
                    requestClass = UserLoginNetworkRequest.class;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = ".json";
                    break;
                case UserLogout:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = "auth/logout";
                    requestClass = UserLogoutNetworkRequest.class;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = ".json";
                    break;
                case UserDelete:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = "auth/delete";
                    requestClass = UserDeleteNetworkRequest.class;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = ".json";
                    break;
                case NextEvent:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = "events/next";
                    requestClass = NextEventNetworkRequest.class;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = ".json";
                    break;
                // Reached only by a constant added to the enum without a case. Its null
                // requestClass makes createNetworkRequest in NetworkController fail inside its try
                // block and log the error.
                default:
                    httpMethod = NetworkConstants.HTTPMethods.POST;
                    action = null;
                    requestClass = null;
                    requestType = NetworkConstants.RequestType.Download;
                    additionalURLString = null;
                    break;
            }

            requestData = new NetworkRequestMetaData();
            requestData.httpMethod = httpMethod;
            requestData.action = action;
            requestData.requestClass = requestClass;
            // Content type and API version are the same for every type and are not chosen in the
            // switch.
            requestData.contentType = "application/json";
            requestData.additionalURLString = additionalURLString;
            requestData.apiVersion = "v1";
            requestData.apiType = type;
            requestData.requestType = requestType;

            // A new object is made for each type, so entries never share state.
            NetworkRequestMetaData.allData.put(type, requestData);
        }


        // Set last, so an exception partway through leaves the flag false, and the next lookup
        // rebuilds the map from scratch.
        NetworkRequestMetaData.initialized = true;
    }
    // endregion
}
