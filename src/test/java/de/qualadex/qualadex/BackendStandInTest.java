package de.qualadex.qualadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.google.firebase.messaging.RemoteMessage;

import de.qualadex.qualadex.activities.RootActivity;

import de.qualadex.qualadex.error.Error;
import de.qualadex.qualadex.initialization.AppVersionUpdater;
import de.qualadex.qualadex.events.OnAllAssetsDownloadedEvent;
import de.qualadex.qualadex.events.OnDatabaseUpdatedEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.manager.downloading.AssetsDownloadManager;
import de.qualadex.qualadex.manager.downloading.DocumentsDownloadManager;
import de.qualadex.qualadex.manager.downloading.IAssetsDownloadListener;
import de.qualadex.qualadex.manager.downloading.IDocumentDownloadListener;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProduct;
import de.qualadex.qualadex.model.doellken.helper.UserDeleteResponseDataWrapper;
import de.qualadex.qualadex.model.doellken.helper.UserLoginResponseDataWrapper;
import de.qualadex.qualadex.model.doellken.relations.SkirtingProductSkirtingProductImageRelation;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.network.NetworkController;
import de.qualadex.qualadex.network.NetworkControllerResponder;
import de.qualadex.qualadex.network.NetworkRequestAPIType;
import de.qualadex.qualadex.network.NetworkRequestMetaData;
import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;
import de.qualadex.qualadex.network.requests.UserDeleteNetworkRequest;
import de.qualadex.qualadex.network.requests.UserLoginNetworkRequest;
import de.qualadex.qualadex.network.requests.UserLogoutNetworkRequest;
import de.qualadex.qualadex.notifications.DoellkenGcmListenerService;
import de.qualadex.qualadex.util.DoellkenExecutors;
import de.qualadex.qualadex.util.FilePathHelper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The sync, news, app-user and account calls through the app's own classes against the running
 * backend stand-in (stubs/backend).
 */
@Config(qualifiers = "de")
public class BackendStandInTest extends AppTest {

    /** Counts what the app posts on its event bus. */
    public static class Recorder {
        /**
         * Volatile because the bus may count on another thread than the one polling in waitUntil;
         * tests compare with exact values, so an unexpected extra run makes a condition like == 1
         * never hold.
         */
        public volatile int databaseUpdates;
        public volatile int assetRuns;

        /**
         * One handler per event type; each only counts, so the tests see how many sync and asset
         * runs finished, not what they contained.
         */
        public void onEvent(OnDatabaseUpdatedEvent event) {
            databaseUpdates++;
        }

        public void onEvent(OnAllAssetsDownloadedEvent event) {
            assetRuns++;
        }
    }

    /**
     * JUnit makes a new test instance per test, so this is the application Robolectric created for
     * the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    /** The user opens the app: its first activity comes to the foreground. */
    private ActivityController<Activity> openApp(boolean online) {
        // The network is set before the activity starts, so whatever the app does on start already
        // sees it online or offline.
        setNetwork(online);
        DoellkenEventbus.getInstance().register(recorder);
        // A plain platform Activity, not one of the app's screens; the tests rely on the app
        // reacting to an activity reaching the foreground, and the returned controller lets them
        // send it to the background and back.
        return Robolectric.buildActivity(Activity.class).setup();
    }

    private String appUserUuid() {
        // Needs the app user the start registers; tests that log in first wait until this
        // information is non-null, or getAppUser would fail.
        return AppUserRegistrationInformationManager.getInstance(context).readAppUserRegistrationInformation().getAppUser().getUuid();
    }

    /**
     * The responder completes the future with the finished request, and the test thread waits at
     * most 20 s, after which get throws. The cast is unchecked: R comes from the assignment
     * target, so naming the wrong request type fails only there, with a ClassCastException.
     */
    private static <R extends AbstractNetworkRequest> R call(Consumer<NetworkControllerResponder> start) throws Exception {
        CompletableFuture<AbstractNetworkRequest> done = new CompletableFuture<>();
        start.accept((controller, request) -> done.complete(request));
        return (R) done.get(20, TimeUnit.SECONDS);
    }

    private UserLoginResponseDataWrapper login(String email, String password) throws Exception {
        UserLoginNetworkRequest request = call(r -> NetworkController.getInstance(context).startUserLogin(r, appUserUuid(), email, password));
        return request.getUserLoginResponseDataWrapper();
    }

    /**
     * Linear scan of every product in the "de" database; returns null when the uid is absent, so a
     * sync that missed product 61 shows up as a NullPointerException on getName.
     */
    private SkirtingProduct product(int uid) throws Exception {
        for (SkirtingProduct product : CoreManager.getInstance("de").queryForAll(SkirtingProduct.class)) {
            if (product.getUid() == uid) {
                return product;
            }
        }
        return null;
    }

    @Test
    public void syncTakesTheChangesAndDownloadsTheImages() throws Exception {
        try {
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProducts\", \"put\": {\"uid\": 61, \"name\": \"SL 61\", \"descriptionText\": \"\", \"sortingIndex\": 61}}");
            JSONObject change = postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProductImages\", \"put\": {\"uuid\": \"pi-61-detail\", \"skirtingProductUid\": 61, \"type\": \"detail\", \"url\": \"/files/product_61_detail.png\"}}");
            ActivityController<Activity> app = openApp(true);
            // Both counts must reach exactly one: a single database update, then a single asset
            // run that fetched the images.
            waitUntil(() -> recorder.databaseUpdates == 1 && recorder.assetRuns == 1);

            assertEquals("SL 61", product(61).getName());
            assertEquals(new Date(change.getLong("lastDataUpdateAt") * 1000), UserDataManager.getInstance(context).getDate("lastDataUpdateAt", new Date(0)));
            // every image the catalogue names: 7 decors x 3, 15 properties, 6 floor covering properties, 5 thumbnails, 6 product images
            assertEquals(53, CoreManager.getInstance("de").queryForAll(DownloadAsset.class).size());
            // The image is stored under the documents directory, in a subdirectory for skirting
            // products, under the file name taken from its URL.
            File image = new File(FilePathHelper.getDocumentsDirectory(context), "skirting_product/product_61_detail.png");
            // The first four bytes of the PNG signature show the file holds the served image, not
            // an error page.
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(image.toPath()), 4));

            SkirtingProduct local = product(1);
            local.setName("changed here");
            CoreManager.getInstance("de").insertOrUpdate(local);
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProducts\", \"put\": {\"uid\": 61, \"name\": \"SL 61 neu\", \"descriptionText\": \"\", \"sortingIndex\": 61}}");
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProductImages\", \"delete\": \"pi-61-detail\"}");
            // Pausing, stopping and starting the activity again is the app coming back to the
            // foreground, which starts the second sync counted below.
            app.pause().stop();
            app.start();
            waitUntil(() -> recorder.databaseUpdates == 2);

            assertEquals("SL 61 neu", product(61).getName());
            assertEquals("changed here", product(1).getName());
            assertEquals(5, CoreManager.getInstance("de").queryForAll(SkirtingProductSkirtingProductImageRelation.class).size());
        } finally {
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"skirtingProducts\", \"delete\": 61}");
        }
    }

    @Test
    public void theStartStoresTheNewsBadgeTheAppUserAndTheNextEvent() throws Exception {
        ActivityController<Activity> app = openApp(true);
        UserDataManager userData = UserDataManager.getInstance(context);
        waitUntil(() -> userData.getNextEvent() != null && userData.getString("badgeNumber", null) != null);

        assertEquals("3", userData.getString("badgeNumber", null));
        assertEquals(new Date(1765500000000L), userData.getDate("lastNewsUpdateAt", new Date(0)));
        assertEquals("Bodenmesse", userData.getNextEvent().getTitle());
        assertEquals(new Date(1900000000000L), userData.getNextEvent().getStartDate());
        String uuid = appUserUuid();

        // Without this removal the wait below would pass at once; with it, only a fresh fetch by
        // the restarted app ends it.
        userData.remove("nextEvent");
        app.pause().stop();
        app.start();
        waitUntil(() -> userData.getNextEvent() != null);
        // The same uuid after the restart shows the second start reuses the stored app user
        // instead of registering a new one.
        assertEquals(uuid, appUserUuid());
    }

    @Test
    public void loginLogoutAndDeleteAsTheAccountScreensCallThem() throws Exception {
        openApp(true);
        waitUntil(() -> AppUserRegistrationInformationManager.getInstance(context).readAppUserRegistrationInformation() != null);

        UserLoginResponseDataWrapper refused = login("anna@example.com", "wrong");
        assertFalse(refused.isSuccess());
        assertEquals("ERROR_LOGIN_UNAUTHORIZED", refused.getErrorCode());
        // A known but unverified account is refused with its own error code, separate from a wrong
        // password.
        assertEquals("ERROR_LOGIN_EMAIL_NOT_VERFIFIED", login("ben@example.com", "ben-secret").getErrorCode());

        UserLoginResponseDataWrapper anna = login("anna@example.com", "anna-secret");
        assertTrue(anna.isSuccess());
        assertEquals("Schmidt", anna.getLastName());
        assertNotNull(anna.getChatToken());
        UserLogoutNetworkRequest logout = call(r -> NetworkController.getInstance(context).startUserLogout(r, appUserUuid()));
        assertTrue(logout.getUserLogoutResponseDataWrapper().isSuccess());
        UserLogoutNetworkRequest unknown = call(r -> NetworkController.getInstance(context).startUserLogout(r, "no-such-app-user"));
        assertEquals("ERROR_LOGOUT_NO_APP_USER_FOUND", unknown.getUserLogoutResponseDataWrapper().getErrorCode());

        // a new account, registered on the stand-in's registration page, is the one deleted
        String email = "delete-" + System.nanoTime() + "@example.com";
        registerAccount(email, "secret");
        assertTrue(login(email, "secret").isSuccess());
        UserDeleteNetworkRequest delete = call(r -> NetworkController.getInstance(context).startUserDelete(r, appUserUuid()));
        UserDeleteResponseDataWrapper deleted = delete.getUserDeleteResponseDataWrapper();
        assertTrue(deleted.isSuccess());
        // After the delete the account's login is refused like a wrong password.
        assertEquals("ERROR_LOGIN_UNAUTHORIZED", login(email, "secret").getErrorCode());
    }

    @Test
    public void aServerErrorStatusIsAnApiRequestError() throws Exception {
        openApp(true);
        waitUntil(() -> AppUserRegistrationInformationManager.getInstance(context).readAppUserRegistrationInformation() != null);
        String baseUrl = System.getProperty("qualadex.baseUrl");
        System.setProperty("qualadex.baseUrl", baseUrl + "/no-such-path");
        try {
            UserLoginNetworkRequest request = call(r -> NetworkController.getInstance(context).startUserLogin(r, appUserUuid(), "anna@example.com", "anna-secret"));
            assertEquals(Error.Code.ApiRequestError, request.getError().getCode());
            assertNull(request.getUserLoginResponseDataWrapper());
        } finally {
            System.setProperty("qualadex.baseUrl", baseUrl);
        }
    }

    @Test
    public void aCanceledRequestGetsNoErrorOfItsOwn() throws Exception {
        setNetwork(true);
        // the app's worker is busy meanwhile, so each request is canceled before its answer is read
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the app's single queued worker until the latch opens, so nothing a request
        // schedules there can run before cancel.
        DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR.createWorker().schedule(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        List<AbstractNetworkRequest> requests = new ArrayList<>();
        for (NetworkRequestAPIType type : NetworkRequestAPIType.values()) {
            NetworkRequestMetaData metaData = NetworkRequestMetaData.metaDataForAPIType(type);
            AbstractNetworkRequest request = metaData.getRequestClass().newInstance();
            // Ids count up from 1; each request gets an empty parameter map and a null responder.
            request.setup(requests.size() + 1, context, metaData, new HashMap<>(), null);
            request.start();
            request.cancel();
            requests.add(request);
        }
        // Releasing the worker and settling lets every canceled request finish its queued work;
        // none may have recorded an error.
        busy.countDown();
        settle();
        for (AbstractNetworkRequest request : requests) {
            assertNull(request.getClass().getSimpleName(), request.getError());
        }
    }

    /** Firebase hands a push message's data payload to the app's messaging service. */
    private void push(String type) {
        Bundle data = new Bundle();
        // The keys match the notificationType, title and message properties of
        // NotificationDataWrapper.
        data.putString("notificationType", type);
        data.putString("title", "Neu");
        data.putString("message", "Neues im Katalog");
        // The service is created by Robolectric, and the message is handed to it directly, as
        // Firebase would.
        Robolectric.buildService(DoellkenGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void aNewsPushWhileTheAppIsInTheBackgroundShowsTheNewsCount() throws Exception {
        setNetwork(true);
        // the app's task is still listed, but its process shows no activity
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The task still lists the app's RootActivity, but a cached process importance marks the
        // app as not in the foreground.
        task.topActivity = new ComponentName(context, RootActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);

        push("news");
        waitUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals("3 " + text(R.string.notification_news_title_multiple), shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Android 8 and later post notifications only to an existing channel, so the app must
        // create it.
        assertNotNull("no channel", notifications.getNotificationChannel(DoellkenGcmListenerService.CHANNEL_ID));
    }

    @Test
    public void aDocumentIsDownloadedIntoTheDocuments() throws Exception {
        openApp(true);
        DownloadItem catalogue = null;
        // Keeps the last item with uid 1; if there is none, null goes to the queue below.
        for (DownloadItem item : CoreManager.getInstance("de").queryForAll(DownloadItem.class)) {
            if (item.getUid() == 1) {
                catalogue = item;
            }
        }
        CompletableFuture<String> finished = new CompletableFuture<>();
        IDocumentDownloadListener listener = new IDocumentDownloadListener() {
            public void onDownloadProgressUpdate(String fileName, int progress) {
            }

            public void onDownloadFinished(String fileName) {
                finished.complete(fileName);
            }

            public void onDownloadFailed(String fileName) {
                finished.completeExceptionally(new AssertionError("failed: " + fileName));
            }

            public void onDownloadCanceled(String fileName) {
            }
        };
        DocumentsDownloadManager.getInstance(context).addListener(listener);
        DocumentsDownloadManager.getInstance(context).addDownloadItemToQueue(catalogue);
        File pdf = new File(FilePathHelper.getDocumentsDirectory(context), "download_item/katalog_2026.pdf");
        // the row is written on the app's worker thread, after the listeners hear of the file
        waitUntil(() -> finished.isDone() && assetFileName("DownloadItem_1_downloadUrl") != null);

        // The listener receives the asset's entity file id, not a path.
        assertEquals("DownloadItem_1_downloadUrl", finished.get());
        assertEquals(pdf.getAbsolutePath(), assetFileName("DownloadItem_1_downloadUrl"));
        assertEquals("%PDF", new String(Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 4)));
    }

    @Test
    public void aDocumentAnsweredWithARedirectIsNotSaved() throws Exception {
        // the document has moved to https, where the connection does not follow
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 in create lets the system pick a free port, which the URL below reads back; every
        // request gets a 302 to https.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://127.0.0.1:1/katalog_2026.pdf");
            // The length 5 is the byte count of "Moved", written as the body.
            exchange.sendResponseHeaders(302, 5);
            exchange.getResponseBody().write("Moved".getBytes());
            exchange.close();
        });
        server.start();
        try {
            openApp(true);
            DownloadItem catalogue = CoreManager.getInstance("de").queryForAll(DownloadItem.class).iterator().next();
            catalogue.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/katalog_2026.pdf");
            CompletableFuture<String> outcome = new CompletableFuture<>();
            IDocumentDownloadListener listener = new IDocumentDownloadListener() {
                public void onDownloadProgressUpdate(String fileName, int progress) {
                }

                public void onDownloadFinished(String fileName) {
                    outcome.complete("finished");
                }

                public void onDownloadFailed(String fileName) {
                    outcome.complete("failed");
                }

                public void onDownloadCanceled(String fileName) {
                }
            };
            DocumentsDownloadManager.getInstance(context).addListener(listener);
            DocumentsDownloadManager.getInstance(context).addDownloadItemToQueue(catalogue);
            // the retries wait on the main looper's clock
            waitUntil(() -> {
                // Each poll moves the main looper's clock on by a second, so the retry delays pass
                // without real waiting.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
                return outcome.isDone();
            });

            assertEquals("failed", outcome.get());
            // The failure must leave no partial file at the path the document would have had.
            assertFalse(new File(FilePathHelper.getDocumentsDirectory(context), "download_item/katalog_2026.pdf").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void imagesMissedOfflineAreQueuedOnceWhenOnline() throws Exception {
        openApp(false);
        AssetsDownloadManager assets = AssetsDownloadManager.getInstance(context, "de");
        // An array so the anonymous listener can write the latest maxFiles it reports.
        int[] total = {0};
        assets.setListener(new IAssetsDownloadListener() {
            public void onAssetsDownloadProgress(int files, int maxFiles) {
                total[0] = maxFiles;
            }

            public void onAllAssetsDownloaded() {
            }

            public void onAllAssetsCanceled() {
            }
        });
        // the images are looked for while the network is gone, then after a full sync once it is back
        assets.downloadNecessaryFiles();
        setNetwork(true);
        UserDataManager.getInstance(context).saveDate("lastDataUpdateAt", new Date(0));
        SyncManager.getInstance(context).startSyncing();
        // failed downloads are retried on the main looper's clock
        waitUntil(() -> {
            // Five seconds of looper time per poll lets the retry timers of failed downloads fire.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            return recorder.assetRuns == 1;
        });
        settle();

        // The last reported total must equal the stored asset rows, so images missed offline are
        // not counted again on top of the new run.
        assertEquals(CoreManager.getInstance("de").queryForAll(DownloadAsset.class).size(), total[0]);
    }

    @Test
    public void theFirstStartOf130DeletesTheEarlierDocuments() throws Exception {
        // The installed version becomes 1.3.0 while the last started one is 1.2.9, which is the
        // upgrade the updater acts on.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.3.0";
        UserDataManager.getInstance(context).saveString("lastStartedAppVersion", "1.2.9");
        File document = new File(FilePathHelper.getDocumentsDirectory(context), "download_item/katalog_2025.pdf");
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), "%PDF".getBytes());

        AppVersionUpdater.deleteAssetsIfNeeded(context);

        assertFalse(document.exists());
    }

    private static String assetFileName(String entityFileId) {
        // Checked exceptions become AssertionError so this can run inside a waitUntil condition,
        // whose BooleanSupplier cannot throw them; null means the row is not written yet.
        try {
            for (DownloadAsset asset : CoreManager.getInstance("de").queryForAll(DownloadAsset.class)) {
                if (asset.getEntityFileId().equals(entityFileId)) {
                    return asset.getFileName();
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFirstStartOfflineShowsTheBundledCatalogue() throws Exception {
        openApp(false);
        // Runs the tasks the start posted to the main looper, with the network off.
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(FilePathHelper.getDatabaseDirectory(context, "de"), "database.db").exists());
        assertEquals(5, CoreManager.getInstance("de").queryForAll(SkirtingProduct.class).size());
        assertEquals("SL 40", product(1).getName());
        assertEquals(new Date(1765000000000L), UserDataManager.getInstance(context).getDate("lastDataUpdateAt", new Date(0)));
        // Zero database update events: offline, no sync ran, and the five products and their date
        // come from the database shipped with the app.
        assertEquals(0, recorder.databaseUpdates);
    }
}
