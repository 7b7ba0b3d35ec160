/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into local notifications.
 * onMessageReceived writes the payload map to JSON and reads it into a NotificationDataWrapper,
 * which handleMessageReceived routes by notification type. News messages trigger a sync of the
 * news badge count and produce a notification only when the app is not in the foreground and the
 * count is not "0"; every other type is shown with the title and message it carries. Both paths
 * build the notification with createNotification, make sure the CHANNEL_ID channel exists, and
 * post under a random id.
 */
package de.qualadex.qualadex.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.network.NetworkController;
import de.qualadex.qualadex.network.NetworkControllerResponder;
import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;
import de.qualadex.qualadex.network.requests.NewsBadgeInformationNetworkRequest;
import de.qualadex.qualadex.util.RandomHelper;

import java.util.List;

public class DoellkenGcmListenerService extends FirebaseMessagingService {

    /**
     * Channel used both by createNotification and by the two posting paths; the name passed when
     * it is created is the one users see in system settings.
     */
    public static final String CHANNEL_ID = "my_channel_01";
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            TDLog.i("Message data payload: " + remoteMessage.getData());
            ObjectMapper objectMapper;
            objectMapper = new ObjectMapper();
            // Payload keys the wrapper has no property for are skipped instead of failing the
            // whole message.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            try {
                // The data map is first turned into a JSON string with a plain mapper and then
                // read back, which maps its string keys and values onto the wrapper's properties.
                String json = new ObjectMapper().writeValueAsString(remoteMessage.getData());
                TDLog.i(json);
                NotificationDataWrapper notificationDataWrapper = objectMapper.readValue(json,
                        new TypeReference<NotificationDataWrapper>() {
                        });
                handleMessageReceived(notificationDataWrapper);
            } catch (Exception e){
                // Any failure while converting or handling is logged and ends processing here, so
                // the notification-payload check below is skipped for that message.
                TDLog.e("error while converting response in " + getClass().getSimpleName() + " " + e.toString());
                return;
            }


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            TDLog.i("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void handleMessageReceived(NotificationDataWrapper notificationDataWrapper) {
        // each type of receiver method for the differnt types. For the moment we pass all types in a general fashion to handleReceivedStandardMessage
        String notificationType = null;
        if (notificationDataWrapper.getNotificationType() != null) {
            notificationType = notificationDataWrapper.getNotificationType();
        }
        // A null or unrecognised type goes to the standard path, just like "chat" and "instant".
        if ("news".equals(notificationType)) {
            handleReceivedNewsMessage(notificationDataWrapper);
        } else if ("chat".equals(notificationType)) {
            handleReceivedStandardMessage(notificationDataWrapper);
        } else if ("instant".equals(notificationType)) {
            handleReceivedStandardMessage(notificationDataWrapper);
        } else {
            handleReceivedStandardMessage(notificationDataWrapper);
        }
    }

    private void handleReceivedStandardMessage(NotificationDataWrapper notificationDataWrapper) {
        Notification notification = createNotification(notificationDataWrapper);
        NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; creating one with an existing id does not add a
        // second channel, so calling this before every post just keeps the channel present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "Doellken Profiles Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A fresh random id per message means a new notification normally appears beside earlier
        // ones; only a repeated id would replace an earlier notification.
        int notificationId = RandomHelper.getInstance().randomInt(Integer.MAX_VALUE);
        notificationManager.notify(notificationId, notification);
    }

    private void handleReceivedNewsMessage(final NotificationDataWrapper notificationDataWrapper) {

        // The pushed title and message are only logged here; if a notification is shown, they are
        // replaced with text built from the badge count.
        String title = notificationDataWrapper.getTitle();
        String message = notificationDataWrapper.getMessage();
        TDLog.i("Received title: " + title + " message: " + (message == null ? "" : message));

        // While the app is in the foreground, news pushes are dropped entirely and the badge count
        // is not synced at all.
        if (isAppRunningInForeground()) {
            TDLog.i("App is running, so no news notifications will be displayed");
            return;
        }

        final SyncManager syncManager = SyncManager.getInstance(getApplicationContext());
        // Everything past the foreground check runs in this responder once syncNewsBadgeInfo
        // reports back; the wrapper is final so the callback can overwrite its title and message.
        NetworkControllerResponder networkControllerResponder = new NetworkControllerResponder() {

            @Override
            public void requestDidFinish(NetworkController networkController, AbstractNetworkRequest networkRequest) {
                if (networkRequest instanceof NewsBadgeInformationNetworkRequest) {
                    TDLog.i("handling NewsBadgeInformationNetworkRequest");
                    syncManager.handleNewsBadgeInformationNetworkRequest((NewsBadgeInformationNetworkRequest) networkRequest);
                    UserDataManager userDataManager = UserDataManager.getInstance(getApplicationContext());
                    // The count is read only after the request has been passed to the sync
                    // manager; a missing "badgeNumber" reads as "0", which suppresses the
                    // notification.
                    String stringNewsBadgeNumber = userDataManager.getString("badgeNumber", "0");

                    // If no new news exist, we dont want to create a notification
                    if ("0".equals(stringNewsBadgeNumber)) {
                        TDLog.i("No new newsItems found");
                        return;
                    }

                    // A count of "3" gives "3 " followed by the plural title string; only exactly
                    // "1" takes the singular. The count is compared as text, so "01" would take
                    // the plural form.
                    String newsTitle = "1".equals(stringNewsBadgeNumber) ? stringNewsBadgeNumber + " " + getString(R.string.notification_news_title_single)
                            : stringNewsBadgeNumber + " " + getString(R.string.notification_news_title_multiple);
                    String newsMessage = getString(R.string.notification__news_message);
                    notificationDataWrapper.setTitle(newsTitle);
                    notificationDataWrapper.setMessage(newsMessage);
                    Notification notification = createNotification(notificationDataWrapper);
                    NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // As on the standard path, the notification is only shown on an existing channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                                "Doellken Profiles Notification", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    int notificationId = RandomHelper.getInstance().randomInt(Integer.MAX_VALUE);
                    notificationManager.notify(notificationId, notification);
                } else {
                    TDLog.i("Other Request types are not supported");
                }
            }
        };
        // This method returns once the sync is started; the notification, if any, comes from the
        // responder above.
        syncManager.syncNewsBadgeInfo(networkControllerResponder);
    }

    /**
     * Builds an auto-cancelling notification from the wrapper's title and message, repeating the
     * message as expanded big text, with the app icon decoded as the large icon.
     */
    private Notification createNotification(NotificationDataWrapper notificationDataWrapper) {
        Context context = getBaseContext();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_notifications_news)
                .setLargeIcon(icon)
                .setContentTitle(notificationDataWrapper.getTitle())
                .setContentText(notificationDataWrapper.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationDataWrapper.getMessage()))
                .setChannelId(CHANNEL_ID)
                .setAutoCancel(true)
                .build();
        // The content intent is set on the built Notification directly; FLAG_IMMUTABLE is passed
        // only from Android M on, where the flag exists.
        notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return notification;
    }

    @Override
    public void onDeletedMessages() {
        TDLog.i("Deleted messages on server");
    }

    @Override
    public void onMessageSent(String msgId) {
        TDLog.i("Upstream message sent. Id=" + msgId);
    }

    //--------------------------------------------------------------------
    //| PRIVATE HELPERS ------------------------------------------------|
    //--------------------------------------------------------------------

    private boolean isAppRunningInForeground() {
        Context context = getApplicationContext();
        ActivityManager am = (ActivityManager) getApplication().getSystemService(ACTIVITY_SERVICE);
        // A null process list leaves the loop unrun, so the app then counts as not in the
        // foreground.
        List<ActivityManager.RunningAppProcessInfo> processesInfo = am.getRunningAppProcesses();

        // The app counts as foreground only when its own process has foreground importance, i.e.
        // shows an activity; a task left in the background does not count. The process and
        // package names are compared ignoring case.
        if (processesInfo != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processesInfo) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.processName.equalsIgnoreCase(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
