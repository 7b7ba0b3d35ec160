package de.qualadex.qualadex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import de.qualadex.qualadex.database.helper.impl.OrmDatabaseHelper;
import de.qualadex.qualadex.manager.downloading.AssetsDownloadManager;
import de.qualadex.qualadex.manager.downloading.DocumentsDownloadManager;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.util.DoellkenExecutors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rx.Observable;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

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
            "de.qualadex.qualadex.util.SkirtingProductPropertyUtil",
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

    /** Lets the main looper, the app's worker thread and the image loads run for a moment. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Observable.just(0).observeOn(DoellkenExecutors.DOELLKEN_QUEUED_EXECUTOR).toBlocking().single();
            Thread.sleep(10);
        }
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** The host's part of a start: the activity the app asked for comes to the screen. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup().visible();
        CONTROLLERS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /**
     * Launches the activity that the given one started last, with the intent it built; the starting
     * activity goes to the background meanwhile and comes back afterwards, as after "back".
     */
    public static Activity follow(Activity from) throws Exception {
        settle();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        CONTROLLERS.get(from).pause().stop();
        Activity next = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        CONTROLLERS.get(from).restart().resume();
        settle();
        return next;
    }

    /** The activity comes back to the front, as after the screen or app it started is left. */
    public static void comeBack(Activity activity) throws InterruptedException {
        CONTROLLERS.get(activity).pause().stop().restart().resume();
        settle();
    }

    /** The user leaves the activity (back): it stops and goes. */
    public static void leave(Activity activity) throws InterruptedException {
        CONTROLLERS.get(activity).pause().stop().destroy();
        settle();
    }

    /** A string resource of the app. */
    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The list (or grid) with the id; a sticky-headers list gives the list it wraps. */
    public static AbsListView list(Activity activity, int listId) {
        View view = activity.findViewById(listId);
        return view instanceof StickyListHeadersListView ? ((StickyListHeadersListView) view).getWrappedList() : (AbsListView) view;
    }

    public static void tapItem(Activity activity, int listId, int position) throws InterruptedException {
        Shadows.shadowOf(list(activity, listId)).performItemClick(position);
        settle();
    }

    /** Taps the list row that shows the text. */
    public static void tapItem(Activity activity, int listId, String text) throws InterruptedException {
        AbsListView list = list(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                tapItem(activity, listId, list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /** An app on the device that handles the intent. */
    public static void installAppFor(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "viewer";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Taps the control that shows the text, as a user would. */
    public static void tapText(Activity activity, String text) throws InterruptedException {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Registers a new, verified account on the stand-in's registration page. */
    public static void registerAccount(String email, String password) throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL(System.getProperty("qualadex.baseUrl") + "/de/user/register/form.html").openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("email=" + email + "&password=" + password + "&firstName=Dora&lastName=Test").getBytes());
        if (form.getResponseCode() != 303) {
            throw new AssertionError("registration refused");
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

    /** The stand-in takes the change, and the app syncs it. */
    public void sync(String change) throws Exception {
        postToStandIn("/stub/change", change.replace('\'', '"'));
        SyncManager.getInstance(RuntimeEnvironment.getApplication()).startSyncing();
        waitUntil(() -> !SyncManager.getInstance(RuntimeEnvironment.getApplication()).isSyncingWithServer());
    }

    /** Downloads a test started finish before the next test: their callbacks need this app. */
    @After
    public void finishDownloads() throws Exception {
        for (Class<?> manager : new Class<?>[]{AssetsDownloadManager.class, DocumentsDownloadManager.class}) {
            Object instance = ReflectionHelpers.getStaticField(manager, "INSTANCE");
            long end = System.currentTimeMillis() + 20000;
            while (instance != null && (Boolean) ReflectionHelpers.getField(instance, "isDownloading") && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        resetSingletons();
    }

    public void resetSingletons() throws Exception {
        CONTROLLERS.clear();
        // a database dropped unclosed would be reported by a debug build's StrictMode, which ends the process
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
