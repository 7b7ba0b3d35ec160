/*
 * Keeps app-wide user settings in one private SharedPreferences file, reached through one lazily
 * created instance. Strings and booleans are stored as they are, dates as millisecond longs, and
 * the next event as a JSON string written and read with Jackson. Every write gets a fresh editor
 * from getEditor, applies one change and commits it before returning.
 */
package de.qualadex.qualadex.manager.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.doellken.helper.DoellkenEvent;

import java.util.Date;

public class UserDataManager
        implements IUserDataManager {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static UserDataManager INSTANCE = null;

    /**
     * Name of the preferences file; another value would open another file, so values saved under
     * this name would no longer be found.
     */
    private static final String SHARED_PREFERENCES_NAME = "de.doellken_weimar.doellken_weimar";

    /**
     * Key strings under which values are stored; changing one leaves earlier saved values under
     * the old key.
     */
    public static final String USER_DATA_KEY_DEVICE_ID = "deviceId";
    public static final String USER_DATA_KEY_FIRST_START = "isFirstStart";
    public static final String USER_DATA_KEY_LAST_DATA_UPDATE_AT = "lastDataUpdateAt";
    public static final String USER_DATA_KEY_LAST_LOCALE = "lastLocale";
    public static final String USER_DATA_KEY_LAST_NEWS_UPDATE_AT = "lastNewsUpdateAt";
    public static final String USER_DATA_KEY_LAST_READ_AT = "lastReadAt";
    public static final String USER_DATA_KEY_LAST_STARTED_APP_VERSION_NAME = "lastStartedAppVersion";
    public static final String USER_DATA_KEY_NEWS_BADGE_NUMBER = "badgeNumber";

    public static final String USER_DATA_KEY_DID_SHOW_DOELLKEN_VORTEILE = "didShowDoellkenVorteile";

    public static final String USER_DATA_KEY_GCM_PUSH_TOKEN = "googleCloudMessagingPushToken";
    public static final String USER_DATA_KEY_NEXT_EVENT = "nextEvent";

    public static final String USER_DATA_KEY_USER_EMAIL_ADDRESS = "USER_DATA_KEY_USER_EMAIL_ADDRESS";

    private SharedPreferences sharedPreferences;

    public static UserDataManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UserDataManager(context);
        }

        return INSTANCE;
    }

    private UserDataManager(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void remove(String key) {
        SharedPreferences.Editor editor = getEditor();

        editor.remove(key);

        // commit writes synchronously instead of in the background.
        editor.commit();
    }

    @Override
    public void saveString(String name, String data) {
        SharedPreferences.Editor editor = getEditor();

        editor.putString(name, data);

        editor.commit();
    }

    @Override
    public String getString(String name, String defValue) {
        return sharedPreferences.getString(name, defValue);
    }

    /**
     * The date must not be null, since its getTime is read; only the millisecond value is kept.
     */
    @Override
    public void saveDate(String key, Date date) {
        long timestamp = date.getTime();

        SharedPreferences.Editor editor = getEditor();

        editor.putLong(key, timestamp);

        editor.commit();
    }

    /**
     * defValue must not be null, because its timestamp is the stored default; a missing key gives
     * a new Date equal to it, e.g. new Date(0) returns Date(0).
     */
    @Override
    public Date getDate(String name, Date defValue) {
        long defaultTimestamp = defValue.getTime();

        long timestamp = sharedPreferences.getLong(name, defaultTimestamp);

        return new Date(timestamp);
    }

    /**
     * The Boolean is unboxed when stored, so a null value throws; getBoolean likewise needs a
     * non-null default.
     */
    @Override
    public void saveBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getEditor();

        editor.putBoolean(key, value);

        editor.commit();
    }

    @Override
    public Boolean getBoolean(String name, Boolean defValue) {
        return sharedPreferences.getBoolean(name, defValue);
    }

    /**
     * Returns null when nothing is stored, when the stored text is the JSON literal null, or when
     * Jackson cannot parse it into a DoellkenEvent.
     */
    public DoellkenEvent getNextEvent() {
        String jsonObjectString = getString(USER_DATA_KEY_NEXT_EVENT, null);

        if (jsonObjectString == null) {
            return null;
        }

        // saveNextEvent(null) stores the text null, because Jackson writes a null value that way,
        // so this check returns null instead of parsing.
        if (jsonObjectString.equals("null")) {
            return null;
        }

        ObjectMapper objectMapper = new ObjectMapper();
        // Same settings as saveNextEvent; unknown JSON fields are skipped instead of failing the
        // read.
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        DoellkenEvent nextEvent = null;

        try {
            nextEvent = objectMapper.readValue(jsonObjectString, DoellkenEvent.class);
        } catch (Exception e) {
            TDLog.i("Cannot load nextEvent object from shared preferences");
        }

        return nextEvent;
    }

    public void saveNextEvent(DoellkenEvent nextEvent) {

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            String jsonObjectString = objectMapper.writeValueAsString(nextEvent);

            if (jsonObjectString == null) {
                jsonObjectString = "";
            }

            saveString(USER_DATA_KEY_NEXT_EVENT, jsonObjectString);

        } catch (Exception e) {
            // On a serialization failure nothing is written, so the previously stored event stays.
            TDLog.i("Cannot save nextEvent into shared preferences");
        }
    }

    private SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }
}
