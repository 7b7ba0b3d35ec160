/*
 * Sends screen-view and event hits to Google Analytics, gated by an on/off flag kept in user
 * preferences. The public track methods pick a page-name or event-category constant and, where
 * needed, a map of custom dimensions keyed by the DIMENSION_KEY constants. They pass through
 * trackPageImpression or trackEvent, which check the flag, log, and hand off to the Google
 * Analytics builders. The builders merge the default dimensions with the caller's map, send the
 * hit, and clear the tracker's screen name. The singleton builds its tracker in the constructor.
 * Hits are queued on the device and sent every 1800 seconds, unless sendAllData flushes them
 * sooner.
 */
package de.qualadex.qualadex.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.util.LocaleHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One process-wide instance holds a single Tracker; every hit, page or event, goes through it, so
 * the screen name set on it is shared state that each send must reset.
 */
public class TrackingManager {

    /**
     * Rebuilt only when null or holding a null context; otherwise the existing instance is
     * returned and the context passed to getInstance is ignored, so the first caller's context is
     * kept.
     */
    private static TrackingManager INSTANCE;

    /**
     * Used both to reach the preference store through UserDataManager and to obtain the
     * GoogleAnalytics singleton in setupGoogleAnalytics.
     */
    private Context context;

    /**
     * Property id handed to newTracker; every hit this class sends is recorded under this one id.
     */
    private static final String googleAnalyticsTrackingId = "UA-000000000-0";
    private GoogleAnalytics googleAnalytics;
    private Tracker googleAnalyticsTracker;

    /**
     * Preference key for the flag; reads default to true, so tracking is on until
     * setTrackingDisabled has stored false.
     */
    private static final String PREFERENCES_TRACKING_ENABLED = "PREFERENCES_TRACKING_ENABLED";

    private TrackingManager(Context context) {
        this.context = context;

        // Runs before the instance is returned, so googleAnalytics and googleAnalyticsTracker are
        // non-null whenever any track or send method runs.
        setupGoogleAnalytics();
    }

    public static TrackingManager getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.context == null) {
            INSTANCE = new TrackingManager(context);
        }
        return INSTANCE;
    }

    /**
     * Read from preferences on every call with no caching, so a toggle takes effect on the very
     * next track call.
     */
    public boolean isTrackingEnabled() {
        return UserDataManager.getInstance(context).getBoolean(PREFERENCES_TRACKING_ENABLED, true);
    }

    public void setTrackingEnabled() {
        enableDisableTracking(true);
    }

    public void setTrackingDisabled() {
        enableDisableTracking(false);
    }

    /**
     * Only persists the flag; the GoogleAnalytics instance itself is not told. Gating happens in
     * trackPageImpression and trackEvent, while the public trackEventWithGoogleAnalytics does not
     * consult the flag.
     */
    private void enableDisableTracking(boolean enableTracking) {
        UserDataManager.getInstance(context).saveBoolean(PREFERENCES_TRACKING_ENABLED, enableTracking);
    }

    private void setupGoogleAnalytics() {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        // Dispatch period is in seconds: queued hits go out every 30 minutes unless
        // dispatchLocalHits is called first.
        googleAnalytics.setLocalDispatchPeriod(1800);
        googleAnalyticsTracker = googleAnalytics.newTracker(googleAnalyticsTrackingId);
        // Asks Analytics to drop the last part of the sender's IP address for hits from this
        // tracker.
        googleAnalyticsTracker.setAnonymizeIp(true);
    }

    /**
     * Forces the queued hits out now instead of waiting for the 1800-second dispatch period; safe
     * to call with an empty queue.
     */
    public void sendAllData() {
        sendAllGoogleAnalyticsEvents();
    }

    /**
     * Builds one event hit. Null category, action, label or value are simply not set on the
     * builder. Unlike trackEvent, this method does not check isTrackingEnabled.
     */
    public void trackEventWithGoogleAnalytics(String category, String action, String label, Long value, HashMap<Integer, String> dimensions) {
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        if (category != null) {
            hitBuilder.setCategory(category);
        }
        if (action != null) {
            hitBuilder.setAction(action);
        }
        if (label != null) {
            hitBuilder.setLabel(label);
        }
        if (value != null) {
            hitBuilder.setValue(value);
        }

        // Defaults go in first, so putAll lets the caller override them. For example, a map
        // holding key 2 replaces the app language; keys 1 and 2 are always present either way.
        Map<Integer, String> dimensionsMap = generateDefaultParameters(context);
        if (dimensions != null) {
            dimensionsMap.putAll(dimensions);
        }
        // Each map key becomes the custom-dimension index on the hit, e.g. key 14 sets dimension
        // 14 to the product name. HashMap order is unspecified, which does not matter because each
        // index is set independently.
        Iterator<Integer> iterator = dimensionsMap.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            String dimensionValue = dimensionsMap.get(key);
            hitBuilder.setCustomDimension(key, dimensionValue);
        }

        Map<String, String> event = hitBuilder.build();
        googleAnalyticsTracker.send(event);
        // The screen name persists on the tracker between sends, so it is cleared after every hit
        // to keep a page name from attaching to later hits.
        resetGoogleAnalyticsTracker();
    }

    /**
     * The screen name is set on the tracker rather than the builder; the ScreenView hit picks it
     * up at send time, and resetGoogleAnalyticsTracker clears it afterwards.
     */
    private void trackPageImpressionWithGoogleAnalytics(String pageImpression, HashMap<Integer, String> dimensions) {
        googleAnalyticsTracker.setScreenName(pageImpression);

        HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
        // Same merge as for events: defaults first, caller dimensions override matching keys.
        Map<Integer, String> dimensionsMap = generateDefaultParameters(context);
        if (dimensions != null) {
            dimensionsMap.putAll(dimensions);
        }
        Iterator<Integer> iterator = dimensionsMap.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            String dimensionValue = dimensionsMap.get(key);
            hitBuilder.setCustomDimension(key, dimensionValue);
        }

        Map<String, String> event = hitBuilder.build();
        googleAnalyticsTracker.send(event);
        resetGoogleAnalyticsTracker();
    }


    /**
     * Returns a fresh mutable HashMap on each call, so putAll in one hit never leaks dimensions
     * into another. Key 1 always gets the fixed string below; key 2 gets the locale string from
     * LocaleHelper.
     */
    private Map<Integer, String> generateDefaultParameters(Context context) {
        Map<Integer, String> dimensions = new HashMap<>();

        String pushEnabled = "push enabled";
        dimensions.put(DIMENSION_KEY_PUSH, pushEnabled);

        String language = LocaleHelper.getInstance().getLocaleForApi();
        dimensions.put(DIMENSION_KEY_APP_LANGUAGE, language);

        return dimensions;
    }

    private void resetGoogleAnalyticsTracker() {
        // Passing null removes the screen-name field from the tracker, so later hits carry no
        // screen name unless one is set again.
        googleAnalyticsTracker.setScreenName(null);
    }

    private void sendAllGoogleAnalyticsEvents() {
        // Asks the SDK to send all queued hits now; the log line below is written whether or not
        // anything was queued.
        googleAnalytics.dispatchLocalHits();

        TDLog.i("sending all tracking events");
    }

    //
    // Page Impressions
    //

    // page name
    public static final String PAGE_IMPRESSION_DOELLKEN_BENEFITS = "DoellkenBenefits";
    public static final String PAGE_IMPRESSION_DOELLKEN_BENEFITS_REGISTRATION = "DoellkenBenefitsRegistration";
    public static final String PAGE_IMRESSION_DASHBOARD = "Dashboard";
    public static final String PAGE_IMRESSION_TIPPS_AND_TRICKS = "TipsAndTricks";
    public static final String PAGE_IMRESSION_TIPPS_AND_TRICKS_CATEGORY = "TipsAndTricksCategory";
    public static final String PAGE_IMRESSION_TIPPS_AND_TRICKS_FAQ = "TipsAndTricksFAQ";
    public static final String PAGE_IMRESSION_NEWSLIST = "Newslist";
    public static final String PAGE_IMRESSION_CONTACT = "Contact";
    public static final String PAGE_IMPRESSION_SKIRTING_PRODUCT_LANDING_PAGE = "SkirtingProductLandingPage";
    public static final String PAGE_IMPRESSION_SKIRTING_PRODUCT_LIST = "SkirtingProductList";
    public static final String PAGE_IMPRESSION_FAVORITES_SKIRTING_PRODUCT = "FavoritesSkirtingProduct";
    public static final String PAGE_IMPRESSION_FAVORITES_SKIRTING_DECOR = "FavoritesSkirtingDecor";
    public static final String PAGE_IMPRESSION_SKIRTING_DECOR_LANDING_PAGE_FLOOR_COVERINGS = "SkirtingDecorLandingPageFloorCoverings";
    public static final String PAGE_IMPRESSION_SKIRTING_DECOR_LANDING_PAGE_ALL_DECORS = "SkirtingDecorLandingPageAllDecors";
    public static final String PAGE_IMPRESSION_SKIRTING_PRODUCT_DETAIL_PAGE = "SkirtingProductDetailPage";
    public static final String PAGE_IMPRESSION_SKIRTING_PRODUCT_DETAIL_PAGE_ALL_SKIRTING_DECORS = "SkirtingProductDetailPageAllSkirtingDecors";
    public static final String PAGE_IMPRESSION_SKIRTING_DECOR_GALLERY = "SkirtingDecorGallery";
    public static final String PAGE_IMPRESSION_TIPS_AND_TRICKS_ITEM_VIEW = "TipsAndTricksItemView";
    public static final String PAGE_IMPRESSION_GLUE_CONSUMPTION_CALCULATOR = "GlueConsumptionCalculator";
    public static final String PAGE_IMPRESSION_REPAIR_SERVICE = "RepairService";
    public static final String PAGE_IMPRESSION_LOANERS = "Loaners";
    public static final String PAGE_IMPRESSION_LOANERS_FILTER = "LoanersFilter";
    public static final String PAGE_IMPRESSION_EVENTS = "Events";
    public static final String PAGE_IMPRESSION_REQUEST_SAMPLE_LANDING_PAGE = "RequestSampleLandingPage";
    public static final String PAGE_IMPRESSION_REQUEST_SAMPLE_SKIRTING_PRODUCT = "RequestSampleSkirtingProduct";
    public static final String PAGE_IMPRESSION_REQUEST_SAMPLE_SKIRTING_DECOR = "RequestSampleSkirtingDecor";

    // dimensions keys
    public static final int DIMENSION_KEY_PUSH = 1;
    public static final int DIMENSION_KEY_APP_LANGUAGE = 2;
    public static final int DIMENSION_KEY_DOWNLOAD_CATEGORY_UID = 3;
    public static final int DIMENSION_KEY_DOWNLOAD_CATEGORY_NAME = 4;
    public static final int DIMENSION_KEY_DOWNLOAD_ITEM_TITLE = 5;
    public static final int DIMENSION_KEY_DOWNLOAD_ITEM_UID = 6;
    public static final int DIMENSION_KEY_DOWNLOAD_ITEM_MIME_TYPE = 7;
    public static final int DIMENSION_KEY_DOWNLOAD_ITEM_OPENING_METHOD = 8;
    public static final int DIMENSION_KEY_SKIRTING_PRODUCT_FLOOR_TYPE_PROPERTY_NAME = 9;
    public static final int DIMENSION_KEY_SKIRTING_PRODUCT_FLOOR_TYPE_PROPERTY_UID = 10;
    public static final int DIMENSION_KEY_SKIRTING_PRODUCT_LIST_PROCESSING_PROPERTY_FILTER_NAME = 11;
    public static final int DIMENSION_KEY_SKIRTING_PRODUCT_PROCESSING_PROPERTY_FILTER_UID = 12;
    public static final int DIMENSION_KEY_SKIRTING_PRODUCT_UID = 13;
    public static final int DIMENSION_KEY_SKIRTING_PRODUCT_NAME = 14;
    public static final int DIMENSION_KEY_SKIRTING_DECOR_UID = 15;
    public static final int DIMENSION_KEY_SKIRTING_DECOR_NAME = 16;

    /**
     * Convenience form for pages that need no extra dimensions; the default dimensions are still
     * added downstream.
     */
    private void trackPageImpression(String pageName) {
        trackPageImpression(pageName, null);
    }

    /**
     * Single gate for all page impressions: when tracking is disabled, the method returns before
     * logging, so nothing is queued or sent.
     */
    private void trackPageImpression(String pageName, HashMap<Integer, String> dimensions) {
        // check if tracking is enabled
        if (!isTrackingEnabled()) {
            return;
        }

        TDLog.i("tracking " + pageName);

        trackPageImpressionWithGoogleAnalytics(pageName, dimensions);
    }

    public void trackDoellkenBenefitsPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_DOELLKEN_BENEFITS);
    }

    public void trackDoellkenBenefitsRegistrationPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_DOELLKEN_BENEFITS_REGISTRATION);
    }

    public void trackDashboardPageImpression() {
        trackPageImpression(PAGE_IMRESSION_DASHBOARD);
    }

    public void trackTippsAndTricksPageImpression() {
        trackPageImpression(PAGE_IMRESSION_TIPPS_AND_TRICKS);
    }

    /**
     * The double-brace HashMap is an anonymous subclass filled in its initializer; null arguments
     * are stored as null values under their keys rather than skipped.
     */
    public void trackTippsAndTricksCategoryPageImpression(final String downloadCategoryName, final String downloadCategoryUid) {
        trackPageImpression(PAGE_IMRESSION_TIPPS_AND_TRICKS_CATEGORY,
                new HashMap<Integer, String>() {{
                    put(DIMENSION_KEY_DOWNLOAD_CATEGORY_NAME, downloadCategoryName);
                    put(DIMENSION_KEY_DOWNLOAD_CATEGORY_UID, downloadCategoryUid);
                }}
        );
    }

    public void trackTippsAndTricksFaqPageImpression() {
        trackPageImpression(PAGE_IMRESSION_TIPPS_AND_TRICKS_FAQ);
    }

    public void trackNewslistPageImpression() {
        trackPageImpression(PAGE_IMRESSION_NEWSLIST);
    }

    public void trackContactPageImpression() {
        trackPageImpression(PAGE_IMRESSION_CONTACT);
    }

    public void trackSkirtingProductLandingPagePageImpression() {
        trackPageImpression(PAGE_IMPRESSION_SKIRTING_PRODUCT_LANDING_PAGE);
    }

    /**
     * Sends dimensions 9 and 10 alongside the defaults 1 and 2.
     */
    public void trackSkirtingProductListPageImpression(final String skirtingProductFloorTypePropertyName, final String skirtingProductFloorTypePropertyUid) {
        trackPageImpression(PAGE_IMPRESSION_SKIRTING_PRODUCT_LIST,
                new HashMap<Integer, String>() {{
                    put(DIMENSION_KEY_SKIRTING_PRODUCT_FLOOR_TYPE_PROPERTY_NAME, skirtingProductFloorTypePropertyName);
                    put(DIMENSION_KEY_SKIRTING_PRODUCT_FLOOR_TYPE_PROPERTY_UID, skirtingProductFloorTypePropertyUid);
                }}
        );
    }

    public void trackFavoritesSkirtingProductPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_FAVORITES_SKIRTING_PRODUCT);
    }

    public void trackFavoritesSkirtingDecorPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_FAVORITES_SKIRTING_DECOR);
    }

    public void trackSkirtingDecorLandingPageFloorCoveringsPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_SKIRTING_DECOR_LANDING_PAGE_FLOOR_COVERINGS);
    }

    public void trackSkirtingDecorLandingPageAllDecorsPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_SKIRTING_DECOR_LANDING_PAGE_ALL_DECORS);
    }

    /**
     * Sends dimensions 14 and 13, the same pair as the all-decors detail page below, so both pages
     * can be grouped by product.
     */
    public void trackSkirtingProductDetailPageImpression(final String skirtingProductName, final String skirtingProductUid) {
        trackPageImpression(PAGE_IMPRESSION_SKIRTING_PRODUCT_DETAIL_PAGE,
                new HashMap<Integer, String>() {{
                    put(DIMENSION_KEY_SKIRTING_PRODUCT_NAME, skirtingProductName);
                    put(DIMENSION_KEY_SKIRTING_PRODUCT_UID, skirtingProductUid);
                }}
        );
    }

    public void trackSkirtingProductDetailPageAllSkirtingDecorsPageImpression(final String skirtingProductName, final String skirtingProductUid) {
        trackPageImpression(PAGE_IMPRESSION_SKIRTING_PRODUCT_DETAIL_PAGE_ALL_SKIRTING_DECORS,
                new HashMap<Integer, String>() {{
                    put(DIMENSION_KEY_SKIRTING_PRODUCT_NAME, skirtingProductName);
                    put(DIMENSION_KEY_SKIRTING_PRODUCT_UID, skirtingProductUid);
                }}
        );
    }

    /**
     * Sends dimensions 16 and 15 alongside the defaults 1 and 2.
     */
    public void trackSkirtingDecorGalleryPageImpression(final String skirtingDecorName, final String skirtingDecorUid) {
        trackPageImpression(PAGE_IMPRESSION_SKIRTING_DECOR_GALLERY,
                new HashMap<Integer, String>() {{
                    put(DIMENSION_KEY_SKIRTING_DECOR_NAME, skirtingDecorName);
                    put(DIMENSION_KEY_SKIRTING_DECOR_UID, skirtingDecorUid);
                }}
        );
    }

    /**
     * Carries four item dimensions, 5 to 8, making six dimensions on the hit together with the two
     * defaults.
     */
    public void trackTipsAndTricksItemViewPageImpression(final String downloadItemTitle, final String downloadItemUid, final String downloadItemMimeType, final String downloadItemOpeningMethod) {
        trackPageImpression(PAGE_IMPRESSION_TIPS_AND_TRICKS_ITEM_VIEW,
                new HashMap<Integer, String>() {{
                    put(DIMENSION_KEY_DOWNLOAD_ITEM_TITLE, downloadItemTitle);
                    put(DIMENSION_KEY_DOWNLOAD_ITEM_UID, downloadItemUid);
                    put(DIMENSION_KEY_DOWNLOAD_ITEM_MIME_TYPE, downloadItemMimeType);
                    put(DIMENSION_KEY_DOWNLOAD_ITEM_OPENING_METHOD, downloadItemOpeningMethod);
                }}
        );
    }

    public void trackGlueConsumptionCalculatorPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_GLUE_CONSUMPTION_CALCULATOR);
    }

    public void trackRepairServicePageImpression() {
        trackPageImpression(PAGE_IMPRESSION_REPAIR_SERVICE);
    }

    public void trackLoanersPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_LOANERS);
    }

    public void trackLoanersFilterPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_LOANERS_FILTER);
    }

    public void trackEventsPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_EVENTS);
    }

    public void trackRequestSampleLandingPagePageImpression() {
        trackPageImpression(PAGE_IMPRESSION_REQUEST_SAMPLE_LANDING_PAGE);
    }

    public void trackRequestSampleSkirtingProductPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_REQUEST_SAMPLE_SKIRTING_PRODUCT);
    }

    public void trackRequestSampleSkirtingDecorPageImpression() {
        trackPageImpression(PAGE_IMPRESSION_REQUEST_SAMPLE_SKIRTING_DECOR);
    }

    //
    // Events
    //

    // event categories
    public static final String EVENT_SKIRTING_PRODUCT_LIST_PROCESSING_PROPERTY_FILTER = "SkirtingProductListProcessingPropertyFilter";
    /**
     * Event categories; the action and label are supplied by each public event method.
     */
    public static final String EVENT_TIPS_AND_TRICKS_DOWNLOAD = "TipsAndTricksDownload";

    /**
     * Convenience form without extra dimensions; the default dimensions are still added in
     * trackEventWithGoogleAnalytics.
     */
    private void trackEvent(String category, String action, String label, Long value) {
        trackEvent(category, action, label, value, null);
    }

    /**
     * Gate for events: returns before logging when tracking is disabled. The log line concatenates
     * the raw arguments, so a null shows as "null".
     */
    private void trackEvent(String category, String action, String label, Long value, HashMap<Integer, String> dimensions) {
        // check if tracking is enabled
        if (!isTrackingEnabled()) {
            return;
        }

        TDLog.i("tracking event for... category:" + category + ", action: " + action + ", label: " + label + ", value: " + value);

        trackEventWithGoogleAnalytics(category, action, label, value, dimensions);
    }

    public void trackProductFilterSelectedEvent(String filterName) {
        // Selecting and deselecting share one category and differ only in the action, "enabled"
        // versus "disabled"; the filter name goes in the label, and the value is always 0.
        trackEvent(EVENT_SKIRTING_PRODUCT_LIST_PROCESSING_PROPERTY_FILTER, "enabled", filterName, 0L);
    }

    public void trackProductFilterDeselectedEvent(String filterName) {
        trackEvent(EVENT_SKIRTING_PRODUCT_LIST_PROCESSING_PROPERTY_FILTER, "disabled", filterName, 0L);
    }

    /**
     * The download name goes into the event label rather than a dimension; only the uid (6) and
     * MIME type (7) are sent as dimensions.
     */
    public void trackTipsAndTricksDownloadEvent(String downloadName, final String downloadUid, final String downloadMimeType) {
        trackEvent(EVENT_TIPS_AND_TRICKS_DOWNLOAD, "download", downloadName, 0L,
                new HashMap<Integer, String>() {{
                    put(DIMENSION_KEY_DOWNLOAD_ITEM_UID, downloadUid);
                    put(DIMENSION_KEY_DOWNLOAD_ITEM_MIME_TYPE, downloadMimeType);
                }}
        );
    }

    /**
     * Returns null for null input; otherwise hashes the UTF-8 bytes and renders the digest as
     * lowercase hex. Any exception from getInstance or getBytes propagates to the caller.
     */
    private String md5(String s) throws Exception {
        String result = null;
        if (s != null) {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            // Signum 1 makes the digest read as a positive number, so toString(16) never yields a
            // minus sign even when the first byte's high bit is set.
            BigInteger bigInt = new BigInteger(1, messageDigest);
            String md5 = bigInt.toString(16);
            // toString(16) drops leading zeros. For example, a digest whose first byte is 0x0a
            // renders as 31 hex digits, and the added "0" restores 32.
            if (md5.length() % 2 != 0) {
                md5 = "0" + md5;
            }
            result = md5;
        }
        return result;
    }

}
