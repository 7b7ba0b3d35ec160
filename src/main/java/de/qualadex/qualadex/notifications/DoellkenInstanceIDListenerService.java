package de.qualadex.qualadex.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.manager.user.UserDataManager;

/**
 * Service receiving refreshed FCM registration tokens. A new token is stored and sent to the server.
 */
public class DoellkenInstanceIDListenerService extends FirebaseInstanceIdService {

	private static final String TAG = "DoellkenInstanceIDListenerService";
	
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
        try {
            // Any failure from here on is caught and logged, so a failed refresh never stops the
            // service.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            TDLog.i("FCM Registration Token refreshed");

            // save the refresh Token in Userdata
            UserDataManager.getInstance(getApplicationContext()).saveString("googleCloudMessagingPushToken", refreshedToken);

            // send Token to Server
            sendRegistrationToServer();
        } catch (Exception e){
            TDLog.e("Failed to complete token refresh " + e.getMessage());
        }
	}

	//--------------------------------------------------------------------
	//| PRIVATE HELPERS ------------------------------------------------|
	//--------------------------------------------------------------------

    private void sendRegistrationToServer() {
        SyncManager.getInstance(getApplicationContext()).syncAppUserInfo();
    }

}
