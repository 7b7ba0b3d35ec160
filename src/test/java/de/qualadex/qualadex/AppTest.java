package de.qualadex.qualadex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import de.qualadex.qualadex.database.helper.impl.OrmDatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: the app keeps its managers, database helper and event bus in
 * static fields, which outlive one test's application; each test leaves them empty for the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[] SINGLETON_HOLDERS = {
            "de.qualadex.qualadex.DoellkenApplication",
            "de.qualadex.qualadex.controller.MainController",
            "de.qualadex.qualadex.database.helper.impl.OrmDatabaseHelper",
            "de.qualadex.qualadex.events.bus.impl.DoellkenEventbus",
            "de.qualadex.qualadex.manager.core.CoreManager",
            "de.qualadex.qualadex.manager.AppUserRegistrationInformationManager",
            "de.qualadex.qualadex.manager.DownloadItemManager",
            "de.qualadex.qualadex.manager.FavoritesManager",
            "de.qualadex.qualadex.manager.FloorCoveringProductManager",
            "de.qualadex.qualadex.manager.SkirtingDecorManager",
            "de.qualadex.qualadex.manager.SkirtingProductManager",
            "de.qualadex.qualadex.manager.SkirtingProductPropertyManager",
            "de.qualadex.qualadex.manager.TrackingManager",
            "de.qualadex.qualadex.manager.downloading.AssetsDownloadManager",
            "de.qualadex.qualadex.manager.downloading.DocumentsDownloadManager",
            "de.qualadex.qualadex.manager.downloading.SyncManager",
            "de.qualadex.qualadex.manager.user.UserDataManager",
            "de.qualadex.qualadex.network.NetworkController",
            "de.qualadex.qualadex.util.FilePathHelper",
            "de.qualadex.qualadex.util.RandomHelper",
            "de.qualadex.qualadex.util.LocaleHelper",
            "de.qualadex.qualadex.util.SkirtingProductPropertyUtil2",
    };

    /** Static fields that cache what belongs to one application, beside the instances. */
    private static final List<String> CACHES = Arrays.asList(
            "context", "appDataRootPath", "currentDatabaseLocale", "DAO_SERVICES_MAP", "DATABASE_HELPER");

    /** The device's network as the system reports it: connected Wi-Fi, or none. */
    public static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = Shadows.shadowOf(manager);
        shadow.clearAllNetworks();
        shadow.setActiveNetworkInfo(null);
        if (connected) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadow.addNetwork(ShadowNetwork.newInstance(1), wifi);
            shadow.setActiveNetworkInfo(wifi);
        }
    }

    /** Runs the main looper, as the device would, until the condition holds (at most 30 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Posts JSON to the backend stand-in (stubs/backend) at the app's base URL. */
    public static JSONObject postToStandIn(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("qualadex.baseUrl") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @After
    public void resetSingletons() throws Exception {
        // a database dropped unclosed would be reported by the app's StrictMode, which ends the process
        Field helper = OrmDatabaseHelper.class.getDeclaredField("INSTANCE");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((OrmDatabaseHelper) helper.get(null)).close();
        }
        for (String className : SINGLETON_HOLDERS) {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                boolean cache = field.getType() == field.getDeclaringClass() || CACHES.contains(field.getName());
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && cache) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
