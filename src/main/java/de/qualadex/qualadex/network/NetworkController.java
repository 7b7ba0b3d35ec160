/*
 * Starts the app's server requests, tracks each one until it finishes, and reports when a network
 * connection is present. Each public fetch or start method puts its arguments into a parameter map
 * and passes it to startRequestForType. That method builds a request from NetworkRequestMetaData,
 * refuses it when offline, files it in the Queue under a fresh ID and starts it. When a request
 * comes back through requestDidFinish, finishRequest takes it out of the Queue and hands it to the
 * responder given at start. The single instance also registers a ConnectivityReceiver, which calls
 * every registered ConnectivityListener whenever a connection is found.
 */
package de.qualadex.qualadex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.qualadex.qualadex.DoellkenApplication;
import de.qualadex.qualadex.R;
import de.qualadex.qualadex.error.Error;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.model.doellken.AppUser;
import de.qualadex.qualadex.model.doellken.AppUserRegistrationInformation;
import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;
import de.qualadex.qualadex.util.DateHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * createNetworkRequest hands this instance to every request's setup, and requestDidFinish below is
 * the way in through which a finished request is routed to finishRequest.
 */
public class NetworkController implements NetworkRequestListener {

    // region ivars
    private static NetworkController INSTANCE = null;

    /**
     * Created lazily by addPendingRequest, so it stays null until the first valid request is
     * filed; cancelRequestForID checks for that.
     */
    private Queue pendingRequests = null;           // stores all running requests

    /**
     * Context from the first getInstance call; it is used for string resources, the system
     * connectivity service and request setup.
     */
    private Context context = null;
    /**
     * Starts at 0 and is raised before each use by nextRequestID, so the first request gets 1; an
     * ID of 0 therefore means no request in both PendingRequestData and RequestData.
     */
    private Long currentRequestID = new Long(0);    // last assigned request ID

    /**
     * Static, so the listeners belong to the class rather than to an instance;
     * ConnectivityReceiver walks this list on each broadcast that finds a connection.
     */
    private static final List<ConnectivityListener> listeners = new ArrayList<>();
    // endregion


    // region constructors
    /**
     * Returns the shared instance, creating it with the given context on the first call
     */
    public static NetworkController getInstance(Context context){
        // Only the first call uses its context argument; later calls return the existing instance
        // and ignore the context passed.
        if (INSTANCE == null)
        {
            INSTANCE = new NetworkController(context);
        }
        return INSTANCE;
    }
    // endregion


    /**
     * Interface for defining the methods to monitor if a internet connection exists
     *
     * @see BroadcastReceiver
     */
    public interface ConnectivityListener {

        /**
         * Called when an internet connection is found
         *
         * @see BroadcastReceiver
         */
        public void internetConnectionAvailable();

    }

    /**
     * Convenience data structure to store all important data of any request
     */
    private class PendingRequestData {
        /**
         * The started request; its getId is the key of this entry in the Queue.
         */
        public AbstractNetworkRequest request = null;
        /**
         * May be null, in which case finishRequest removes the request without notifying anyone.
         */
        public NetworkControllerResponder responder = null;

        /**
         * Returns the identifier used within this NetWorkRequest
         *
         * @return a long representing a unique ID for this running request, or 0 if there is no request
         */
        public long getID() {
            // Returns 0 when there is no request, which isValid treats as invalid because real IDs
            // start at 1.
            if (request != null)
            {
                return request.getId();
            }
            return 0L;
        }

        /**
         * Convenience method to check if this PendingRequestData is valid
         *
         * @return a boolean
         */
        public final boolean isValid() {
            return (getID() > 0);
        }
    }

    /**
     * Wraps a map from request ID to PendingRequestData. The map is created on the first put, so
     * count, requestDataForID and remove all allow for it still being null.
     */
    protected class Queue {
        // stores the data of all running requests
        SortedMap<Long, PendingRequestData> requestList = null;

        // region initiators
        public boolean put(PendingRequestData requestData) {
            if(requestData == null) {
                return false;
            }

            createRequestListIfNecc();

            // An ID that is already present is not overwritten: put reports false and the entry
            // filed first stays.
            if (requestList.containsKey(requestData.getID())) {
                // this should not be the case
                return false;
            }

            requestList.put(requestData.getID(), requestData);
            return true;
        }
        // endregion


        // region getters
        public final int count() {
            return (requestList == null) ? 0 : requestList.size();
        }

        public PendingRequestData requestDataForID(long requestID) {
            // Avoids reading a map that has not been created yet.
            if (this.count() == 0) {
                return null;
            }

            return this.requestList.get(requestID);
        }

        public AbstractNetworkRequest requestForID(long requestID) {
            PendingRequestData data = this.requestDataForID(requestID);
            return (data != null) ? data.request : null;
        }

        // endregion

        // region removers
        public PendingRequestData remove(AbstractNetworkRequest thisRequest) {
            if (thisRequest == null)
            {
                return null;
            }

            if (requestList == null)
            {
                return null;
            }

            return requestList.remove(thisRequest.getId());
        }
        // endregion


        // region helper
        private void createRequestListIfNecc() {
            if (requestList == null) {
                // The TreeMap keeps entries ordered by ID, and the synchronized wrapper makes each
                // single map call safe to use from different threads.
                requestList = Collections.synchronizedSortedMap(new TreeMap<Long, PendingRequestData>());
            }
        }
        // endregion

    }

    /**
     * Convenience data structure to return the status of a started request
     */
    public class RequestData {
        /**
         * Stays 0 when the start or fetch method rejected its arguments or found no connection,
         * because nothing was queued in those cases.
         */
        public long id = 0;
        public Error error = null;

        public RequestData() {
            this.id = 0;
            this.error = null;
        }

        public final boolean hasError() {
            // An Error object alone is not enough; it must also report itself valid.
            return ((this.error != null) && this.error.isValid());
        }
    }

    /**
     * Convenience BroadcastReceiver for handling all events related to the network
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // The connectivity broadcast arrives for lost connections as well as new ones, so the
            // listeners are called only when the active network is connected right now.
            if (isInternetConnectionAvailable()) {

                for (ConnectivityListener listener: listeners)
                {
                    listener.internetConnectionAvailable();
                }
            }
        }
    }

    private NetworkController(Context context) {
        this.context = context;

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering here means broadcasts are received from the first getInstance call onwards.
        context.registerReceiver(new ConnectivityReceiver(), filter);
    }

    /**
     * Returns false when no request was ever queued or the ID is unknown, for example one that
     * already finished or a RequestData id of 0.
     */
    public boolean cancelRequestForID(long requestID) {
        if (pendingRequests == null) {
            return false;
        }

        AbstractNetworkRequest request = pendingRequests.requestForID(requestID);

        if (request == null)
        {
            return false;
        }

        request.cancel();
        // The entry is removed after cancel. A later requestDidFinish from this request then finds
        // nothing in finishRequest, so its responder is not called.
        pendingRequests.remove(request);

        return true;
    }

    /**
     * Lets callers cancel with the RequestData they got back from a start or fetch method.
     */
    public boolean cancelRequestForData(RequestData requestData) {
        if (requestData == null)
        {
            return false;
        }

        return cancelRequestForID(requestData.id);
    }

    public RequestData fetchUpdatedData(NetworkControllerResponder responder, Date datesSinceUpdate, String locale) throws IOException {
        RequestData requestData = new RequestData();

        // A null locale is rejected with an error and id 0 before any request or ID is created.
        if (locale == null)
        {
            requestData.error = Error.createNetworkError(Error.Code.UnexpectedError, this.context.getString(R.string.error_unexspected));
            return requestData;
        }

        // The date is sent as the string DateHelper makes of it, under the key
        // lastUpdateAtTimestamp.
        String sinceTimestamp = DateHelper.getSecondsTimestampAsString(datesSinceUpdate);

        HashMap<String, Object> requestParameter = new HashMap<String, Object>(2);
        requestParameter.put("locale", locale);
        requestParameter.put("lastUpdateAtTimestamp", sinceTimestamp);

        return startRequestForType(NetworkRequestAPIType.UpdatedData, requestParameter, responder);
    }

    public RequestData fetchNewsBadgeInfo(NetworkControllerResponder responder, Date lastReadAt) throws IOException {
        String sinceTimestamp = DateHelper.getSecondsTimestampAsString(lastReadAt);

        HashMap<String, Object> requestParameter = new HashMap<String, Object>(1);
        requestParameter.put("lastReadAtTimestamp", sinceTimestamp);

        return startRequestForType(NetworkRequestAPIType.NewsBadgeInfo, requestParameter, responder);
    }

    public RequestData fetchNextEvent(NetworkControllerResponder responder) throws IOException {
        // The app user UUID comes from the stored registration, read through the application
        // context rather than this.context.
        AppUserRegistrationInformationManager manager = AppUserRegistrationInformationManager.getInstance(DoellkenApplication.getInstance().getApplicationContext());

        AppUserRegistrationInformation appUserRegistrationInformation = manager.readAppUserRegistrationInformation();
        // Unlike the other start methods, a missing registration or app user yields null instead
        // of a RequestData with an error, so callers must check for null.
        if (appUserRegistrationInformation == null)
        {
            TDLog.e("missing appUserRegistrationInformation");
            return null;
        }

        AppUser appUser = appUserRegistrationInformation.getAppUser();
        if (appUser == null)
        {
            TDLog.e("missing appUser in appUserRegistrationInformation");
            return null;
        }

        String appUserUuidAsString = appUser.getUuid();

        HashMap<String, Object> requestParameter = new HashMap<String, Object>(3);
        requestParameter.put("appUserUuid", appUserUuidAsString);
        // no location is sent
        requestParameter.put("latitude", null);
        // HashMap allows null values, so both keys are present with null values rather than left
        // out.
        requestParameter.put("longitude", null);

        return startRequestForType(NetworkRequestAPIType.NextEvent, requestParameter, responder);
    }

    public RequestData startAppUserRegistration(NetworkControllerResponder responder, String token, boolean shouldSendPushNotifications) throws IOException {
        RequestData requestData = new RequestData();

        // A null token is rejected with an error and id 0 before a request is built.
        if (token == null)
        {
            requestData.error = Error.createNetworkError(Error.Code.UnexpectedError, this.context.getString(R.string.error_unexspected));
            return requestData;
        }

        HashMap<String, Object> requestParameter = new HashMap<String, Object>(3);
        requestParameter.put("deviceId", token);
        requestParameter.put("deviceOperationSystem", "Android");
        requestParameter.put("shouldSendPushNotifications", shouldSendPushNotifications);

        return startRequestForType(NetworkRequestAPIType.AppUserRegister, requestParameter, responder);
    }

    /**
     * No argument is checked here; nulls go into the parameter map as they are, and the same holds
     * for logout and delete.
     */
    public RequestData startUserLogin(NetworkControllerResponder responder, String appUserUuid, String emailAddress, String password) {
        HashMap<String, Object> requestParameter = new HashMap<String, Object>(3);
        requestParameter.put("appUserUuid", appUserUuid);
        requestParameter.put("emailAddress", emailAddress);
        requestParameter.put("password", password);

        return startRequestForType(NetworkRequestAPIType.UserLogin, requestParameter, responder);
    }

    public RequestData startUserLogout(NetworkControllerResponder responder, String appUserUuid) {
        HashMap<String, Object> requestParameter = new HashMap<String, Object>(1);
        requestParameter.put("appUserUuid", appUserUuid);

        return startRequestForType(NetworkRequestAPIType.UserLogout, requestParameter, responder);
    }

    public RequestData startUserDelete(NetworkControllerResponder responder, String appUserUuid) {
        HashMap<String, Object> requestParameter = new HashMap<String, Object>(1);
        requestParameter.put("appUserUuid", appUserUuid);

        return startRequestForType(NetworkRequestAPIType.UserDelete, requestParameter, responder);
    }

    public boolean isInternetConnectionAvailable() {
        // check if there is internet connection
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
    }

    // region NetworkRequestListener
    @Override
    public void requestDidFinish(AbstractNetworkRequest sender) {
        // Every request completion passes through finishRequest, whether it arrives here or comes
        // from a failed start.
        finishRequest(sender);
    }
    // endregion

    // region helper
        private RequestData startRequestForType(NetworkRequestAPIType type, HashMap<String, Object> parameters, NetworkControllerResponder responder) {
        // The request, and with it a new ID, is created before the connectivity check. An offline
        // attempt therefore still uses up an ID, even though the returned id stays 0.
        AbstractNetworkRequest thisRequest = createNetworkRequest(type, parameters);
        RequestData requestData = new RequestData();

        // check if there is internet connection
        if (!isInternetConnectionAvailable()) {
            requestData.error = Error.createNetworkError(Error.Code.BadInternetConnectionError, this.context.getString(R.string.error_bad_connection));
            return requestData;
        }

        requestData.id = thisRequest.getId();
        // Errors the request recorded during setup are passed back to the caller, and such a
        // request is neither queued nor started.
        requestData.error = thisRequest.getError();

        if (requestData.hasError()) {
            return requestData;
        }

        // add to current pending requests
        PendingRequestData pendingRequestData = new PendingRequestData();
        pendingRequestData.request = thisRequest;
        pendingRequestData.responder = responder;
        // The request is queued before start, so a request that finishes during start is already
        // in the Queue when finishRequest looks for it.
        addPendingRequest(pendingRequestData);

        try {
            thisRequest.start();
        }
        catch (Exception e) {
            TDLog.e("error while starting request" + e.toString());
            // The responder is notified, and the caller gets the ID with an error set.
            requestData.error = Error.createNetworkError(Error.Code.UnexpectedError, this.context.getString(R.string.error_unexspected));
            finishRequest(thisRequest);
        }

        return requestData;
    }

    private void finishRequest(AbstractNetworkRequest thisRequest) {
        // remove returns null for an unknown or already removed request, such as one cancelled
        // earlier, and the method then ends without a callback.
        PendingRequestData pendingRequestData = pendingRequests.remove(thisRequest);

        if (pendingRequestData == null) {
            // this request was not found in pending requests
            return;
        }

        if (pendingRequestData.responder != null) {
            pendingRequestData.responder.requestDidFinish(this, pendingRequestData.request);
        }

        // clean up
        pendingRequestData.request = null;
        // Clearing both references after the callback drops the links held by the removed entry.
        pendingRequestData.responder = null;
    }

    private boolean addPendingRequest(PendingRequestData toAdd) {
        boolean successful = false;
        // Entries with an ID of 0 or below are never filed, so they can be neither cancelled nor
        // routed to a responder.
        if ((toAdd != null) && toAdd.isValid()) {
            // Locking on the controller ensures the Queue is created only once when two threads
            // file requests at the same time.
            synchronized (this) {
                if (pendingRequests == null)
                {
                    // initialise the queue if necessary
                    pendingRequests = new Queue();
                }
                // add the request to the pending requests
                pendingRequests.put(toAdd);
                successful = true;
            }
        }

        return successful;
    }

    private AbstractNetworkRequest createNetworkRequest(NetworkRequestAPIType type, HashMap<String, Object> parameters){
        NetworkRequestMetaData metaData = NetworkRequestMetaData.metaDataForAPIType(type);
        AbstractNetworkRequest newRequest = null;
        try {
            // The class from the metadata is instantiated by reflection, so each request class
            // needs an accessible no-argument constructor.
            newRequest = metaData.getRequestClass().newInstance();
            newRequest.setup(nextRequestID(), context, metaData, parameters, this);
        }
        catch (Exception e)
        {
            // Failures are only logged: the caller receives null when instantiation failed, or the
            // instance whose setup threw.
            TDLog.e("createNetworkRequest" + e.toString());

        }
        return newRequest;
    }

    private Long nextRequestID(){
        synchronized (this){
            // The increment and the read happen under the same lock, so concurrent callers never
            // receive the same ID; successive calls return 1, 2, 3 and so on.
            currentRequestID = currentRequestID +1;
            return currentRequestID;
        }
    }
    // endregion

    public void addConnectivityListener(ConnectivityListener listener) {
        // A listener added twice is stored twice and called twice on each connection broadcast.
        listeners.add(listener);
    }

    public void removeConnectivityListener(ConnectivityListener listener) {
        // Removes one occurrence per call, matched by equals.
        listeners.remove(listener);
    }
}
