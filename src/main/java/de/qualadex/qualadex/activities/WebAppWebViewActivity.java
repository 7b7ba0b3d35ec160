/*
 * Hosts a WebView that shows either a remote page or an HTML string passed in the launching
 * intent, and exposes a JavaScript bridge named "NativeApp" whose calls become method handlers
 * through handleWebCallback. onCreate sets up the view. Its WebViewClient hands mail, phone and
 * foreign-host links to other apps and watches for stalled loads, and its WebChromeClient drives
 * the progress bar. Load state lives in shared fields: loadWebViewContent reads url and
 * htmlContent, the page callbacks set timeout, checkConnectivityStatus sets isDeviceOnline, and
 * updateReloadVisibility reads the last two to choose between the web view and the reload panel.
 * Permission requests made through the activity keep their permission and result listener in
 * fields until the system result comes back.
 */
package de.qualadex.qualadex.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.PermissionUtil;
import de.qualadex.qualadex.util.networking.NetworkingHelper;
import de.qualadex.qualadex.web.AbstractMethodsHandler;
import de.qualadex.qualadex.web.WebAppInterface;
import de.qualadex.qualadex.web.WebAppInterfaceCallObject;
import de.qualadex.qualadex.web.WebAppInterfaceListener;
import de.qualadex.qualadex.web.impl.CloseThisWebViewMethodHandler;
import de.qualadex.qualadex.web.impl.ExampleMethodHandler;
import de.qualadex.qualadex.web.impl.GetConfigMethodHandler;
import de.qualadex.qualadex.web.impl.GetLocationMethodHandler;
import de.qualadex.qualadex.web.impl.LogMethodHandler;
import de.qualadex.qualadex.web.impl.OpenMapMethodHandler;
import de.qualadex.qualadex.web.impl.ReportErrorMethodHandler;
import de.qualadex.qualadex.web.impl.SetLoanerFilterMethodHandler;

import java.net.URI;
import java.net.URISyntaxException;

public class WebAppWebViewActivity extends BaseDoellkenActivity implements WebAppInterfaceListener {

    /**
     * Time after a page starts loading before an unfinished load is stopped and the timeout panel
     * is shown: 20000 ms, that is 20 seconds.
     */
    private static final int TIMEOUT_TIME_MS = 20000;

    /**
     * Starts true so the reload panel stays hidden until a connectivity check says otherwise; only
     * checkConnectivityStatus changes it.
     */
    private boolean isDeviceOnline = true;
    /**
     * Set in onPageStarted and cleared in onPageFinished; the delayed runnable and
     * updateReloadVisibility read it to detect a load that never finished.
     */
    private boolean timeout = false;
    private boolean navigationButtonsEnabled = false;
    private boolean isUsingCustomHeadersForUrlCall = true;
    private long downloadStartId = -1;

    /**
     * Bridge object that page scripts reach as NativeApp; every handler built in handleWebCallback
     * receives it.
     */
    private WebAppInterface webAppInterface;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Inline HTML source; onCreate rejects an intent that sets both this and a target url.
     */
    private String htmlContent;
    /**
     * Remote source; a main-frame load error overwrites it with the failing url, so the reload
     * button retries that address.
     */
    private String url;
    private String uid;

    /**
     * Resumes the web view and reports a page impression each time the activity comes to the
     * foreground, not only on first creation; for example the key "Loaners" calls
     * trackLoanersPageImpression.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String page = extras.getString(Extra.TRACK_PAGE_IMPRESSION_KEY);

        // A switch on a null String throws NullPointerException, so a missing key must return here
        // before the switch.
        if (page == null) {
            return;
        }

        switch (page) {
            case "Events":
                TrackingManager.getInstance(this).trackEventsPageImpression();
                break;
            case "Loaners":
                TrackingManager.getInstance(this).trackLoanersPageImpression();
                break;
            case "RepairService":
                TrackingManager.getInstance(this).trackRepairServicePageImpression();
                break;
            // Any other non-empty key is logged as an error and nothing is tracked.
            default:
                if (page != null && !page.isEmpty()) {
                    TDLog.e("MISSING PAGE IMPRESSION");
                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the web view pause its own processing while the activity is in the background;
        // onResume undoes it.
        webView.onPause();
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webapp_webview);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressbar);
        // The bar starts at zero and hidden; onProgressChanged makes it visible once progress
        // below 100 arrives.
        progressBar.setProgress(0);
        hideProgressBar();

        // Connectivity is checked first and the content is loaded only when online; the reload
        // panel is hidden later, when onPageFinished calls updateReloadVisibility.
        findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnectivityStatus();
                if (isDeviceOnline) {
                    loadWebViewContent();
                }
            }
        });

        // Required both by the page's own scripts and by the NativeApp bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        // Enable communication between web view and local files or URLs
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // Enable local storage on web view
        webView.getSettings().setDomStorageEnabled(true);

        // The mixed-content setting exists only from API 21; it lets pages loaded over HTTPS load
        // HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Disable long click for text selection
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the default text-selection action never
            // starts.
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        // This static call exists only from API 19 and applies to every WebView in the process,
        // not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Both overloads delegate to one method, so older and newer API levels take the same
        // routing decision.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return createShouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return createShouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            /**
             * Runs every handler on the url; true if any of them handled it.
             */
            private boolean createShouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                boolean openWebViewInNewActivity = false;

                // Custom implementation
                openWebViewInNewActivity = openWebViewInNewActivity | customShouldOverrideUrlLoading(webView, uri);

                // Determine how to proceed
                openWebViewInNewActivity = openWebViewInNewActivity | shouldOverrideMailToLink(webView, url);
                openWebViewInNewActivity = openWebViewInNewActivity | shouldOverrideTelLink(webView, url);
                openWebViewInNewActivity = openWebViewInNewActivity | shouldOverrideOpenExternalLink(url);

                return openWebViewInNewActivity;
            }

            /**
             * Hook for customized url handling; currently handles nothing.
             *
             * @return true if it should be opened in a new browser.
             */
            private boolean customShouldOverrideUrlLoading(final WebView webView, final Uri uri) {
                return false;
            }

            /**
             * @return true if it should be opened in a new browser.
             */
            private boolean shouldOverrideTelLink(final WebView webView, final String url) {
                // For "tel:123", ACTION_DIAL opens the dialer with the number filled in without
                // placing a call; the current page is then reloaded.
                boolean openWebViewInNewActivity = false;

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    WebAppWebViewActivity.this.startActivity(intent);
                    webView.reload();
                    openWebViewInNewActivity = true;
                }

                return openWebViewInNewActivity;
            }

            /**
             * @return true if it should be opened in a new browser.
             */
            private boolean shouldOverrideMailToLink(final WebView webView, final String url) {
                // Shouldn't be opened in new activity.
                boolean openWebViewInNewActivity = false;

                if (url.startsWith("mailto:")) {
                    // MailTo.parse splits the url into recipient, subject, body and cc. The intent
                    // data is a bare "mailto:" so only mail apps match, and the fields travel as
                    // extras instead. A cc is wrapped in an array only when present, so no
                    // one-element array holding null is built.
                    MailTo mailTo = MailTo.parse(url);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                    startActivity(emailIntent);
                    webView.reload();

                    openWebViewInNewActivity = true;
                }

                return openWebViewInNewActivity;
            }

            /**
             * Web links to another host than the backend's open in the browser, so that no other
             * site gets the native bridge.
             *
             * @return true if it should be opened in a new browser.
             */
            private boolean shouldOverrideOpenExternalLink(final String url) {
                boolean openWebViewInNewActivity = false;

                String host = Uri.parse(url).getHost();
                if (URLUtil.isNetworkUrl(url) && host != null && !host.equalsIgnoreCase(Uri.parse(UrlBuilder.baseUrl()).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    openWebViewInNewActivity = true;
                }

                return openWebViewInNewActivity;
            }

            // Each page start posts its own runnable on the current thread's looper and none of
            // them is removed. When a runnable fires it looks only at the shared flag at that
            // moment; if the flag is still set it shows the timeout panel, hides the bar and stops
            // the load.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                timeout = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (timeout) {
                            updateReloadVisibility();
                            hideProgressBar();
                            webView.stopLoading();
                        }
                    }
                };
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(runnable, TIMEOUT_TIME_MS);
            }

            // Clearing timeout makes any pending runnable do nothing. The arrow icons are
            // refreshed from the new history, and the reload panel is hidden if the device is
            // online.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setNavigationIcons();
                timeout = false;
                updateReloadVisibility();
            }

            // Both onReceivedError overloads end in the private method below, so old and new API
            // levels handle an error the same way.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onReceivedError(errorCode, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of sub-resources such as images leave the page and its url as they are
                if (request.isForMainFrame()) {
                    onReceivedError(error.getErrorCode(), request.getUrl().toString());
                }
            }

            // Connectivity is re-checked before the panel is updated. Offline shows the offline
            // text; online while timeout is still set shows the timeout text; otherwise the web
            // view stays visible.
            private void onReceivedError(int errorCode, String failingUrl) {
                checkConnectivityStatus();
                updateReloadVisibility();

                url = failingUrl;

                TDLog.i("WebView could not load, error with errorCode " + errorCode);
            }
        });
        // Progress is ignored for inline HTML, recognised here by a null url. The bar is made
        // visible only when it is hidden and the reload panel is not showing, so it never sits
        // over the offline or timeout panel. Example: 40 shows the bar and sets it to 40; 100 sets
        // it to 100 and hides it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Display progress to user.
                if (url == null && htmlContent != null) {
                    // Ignore progress outputs for HTML activities.
                    return;
                }

                if ((newProgress < 100) && (progressBar.getVisibility() == View.GONE) && (findViewById(R.id.reload_layout).getVisibility() != View.VISIBLE)) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    hideProgressBar();
                }

            }
        });
        webView.getSettings().setGeolocationEnabled(true);
        // Downloads are not saved by the web view; the url is handed to whatever app handles
        // ACTION_VIEW, and the user agent, disposition, type and length are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // The bridge is told which view to answer and is registered before any load, because an
        // object added with addJavascriptInterface appears to pages only from the next page load
        // on.
        webAppInterface = new WebAppInterface(WebAppWebViewActivity.this, this);
        webAppInterface.setActiveWebView(webView);
        webView.addJavascriptInterface(webAppInterface, "NativeApp");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getBoolean(Extra.BACK_NAVIGATION_BUTTON_WITH_CLOSE_ICON);
        }

        // Prepare action bar back navigation pattern
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_webappwebview, null);
        if (actionBar != null) {
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes
            // the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (extras != null) {

            // Exactly one content source, or none, may be passed; setting both fails at launch
            // with this exception.
            if (extras.getString(Extra.TARGET_URL) != null && extras.getString(Extra.HTML_CONTENT_STRING) != null) {
                throw new RuntimeException("Programming Fail. You must not set target url AND content string");
            }

            // Set title
            String title = extras.getString(Extra.TITLE);
            // This title may be replaced right after by the domain title when USE_DOMAIN_TITLE is
            // set.
            if (title != null) {
                setActionBarTitle(title);
            }

            // Show target url
            url = extras.getString(Extra.TARGET_URL);
            // An invalid url is only logged and nothing is loaded, but the field keeps the value,
            // so the reload button would later pass it to loadUrl.
            if (url != null) {
                if (URLUtil.isValidUrl(url)) {
                    TDLog.i("open url: " + url);
                    loadWebViewContent();

                    // Update Action bar title with target url host string
                    if (extras.getBoolean(Extra.USE_DOMAIN_TITLE)) {
                        try {
                            URI uri = new URI(url);
                            String domain = uri.getHost();
                            if (domain != null && domain.startsWith("www.")) {
                                domain = domain.substring(domain.indexOf(".") + 1);
                            }

                            setActionBarTitle(domain);
                        } catch (URISyntaxException ex) {
                            TDLog.w("unable to parse uri from " + url);
                        }
                    }

                    // Check and handle connection state
                    checkConnectivityStatus();
                    updateReloadVisibility();
                } else {
                    TDLog.e("Trying to load invalid URL: " + url);
                }

            }

            // Show given HTML content string
            htmlContent = extras.getString(Extra.HTML_CONTENT_STRING);
            // The HTML path does not check connectivity or touch the reload panel.
            if (htmlContent != null) {
                loadWebViewContent();
            }

            // Preparing back and forward navigation buttons
            navigationButtonsEnabled = extras.getBoolean(Extra.NAVIGATION_BACK_AND_FORWARD);
            // The arrow layouts get listeners that ignore taps when there is no history in that
            // direction. The icons start from the empty history and are refreshed on every
            // onPageFinished.
            if (navigationButtonsEnabled) {
                if (getSupportActionBar() != null) {
                    RelativeLayout backwardLayout = findViewById(R.id.backwardRelativeLayout);
                    RelativeLayout forwardLayout = findViewById(R.id.forwardRelativeLayout);

                    backwardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }
                        }
                    });
                    forwardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (webView.canGoForward()) {
                                webView.goForward();
                            }
                        }
                    });
                    setNavigationIcons();
                }
            } else {
                // With navigation disabled the layouts are only hidden; setNavigationIcons still
                // updates their image views after each page.
                if (getSupportActionBar() != null) {
                    RelativeLayout backwardLayout = findViewById(R.id.backwardRelativeLayout);
                    RelativeLayout forwardLayout = findViewById(R.id.forwardRelativeLayout);

                    backwardLayout.setVisibility(View.GONE);
                    forwardLayout.setVisibility(View.GONE);
                }
            }

            uid = extras.getString(Extra.UID);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handle action bar intention
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void hideProgressBar() {
        // The check lets the method be called before the bar has been looked up without throwing.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkConnectivityStatus() {
        // The only place isDeviceOnline changes; callers run it before updateReloadVisibility so
        // the panel reflects the current network state.
        isDeviceOnline = NetworkingHelper.haveNetworkConnection(this);
    }

    private void updateReloadVisibility() {
        // Offline wins over timeout: if both hold, the offline text is shown. Only when online and
        // not timed out is the panel hidden and the web view shown.
        if (!isDeviceOnline) {
            findViewById(R.id.reload_layout).setVisibility(View.VISIBLE);
            TextView reloadTextTextView = findViewById(R.id.reload_textView);
            reloadTextTextView.setText(getString(R.string.reload_text_offline));
            webView.setVisibility(View.GONE);
        } else if (timeout) {
            findViewById(R.id.reload_layout).setVisibility(View.VISIBLE);
            TextView reloadTextTextView = findViewById(R.id.reload_textView);
            reloadTextTextView.setText(getString(R.string.reload_text_timeout));
            webView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.reload_layout).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the target url into the web view, if one is set, else the HTML content, if one is set.
     */
    private void loadWebViewContent() {
            // url wins over htmlContent. With a null base url the HTML is loaded as about:blank,
            // so relative links in it have no site to resolve against.
            if (url != null) {
                webView.loadUrl(url);
            } else if (htmlContent != null) {
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            }
    }

    @Override
    public void setActionBarTitle(String title) {
        // The built-in title is disabled in onCreate, so the text goes into the custom title view;
        // with no action bar the call does nothing.
        if (getSupportActionBar() != null) {
            TextView titleTextView = findViewById(R.id.actionbar_title_textView);
            titleTextView.setText(title);
        }
    }

    private void setNavigationIcons() {
        // Each arrow shows its enabled or disabled image according to whether the web view has
        // history in that direction.
        ImageView backwardImageView = findViewById(R.id.backwardImageView);
        ImageView forwardImageView = findViewById(R.id.forwardImageView);

        if (webView.canGoBack()) {
            backwardImageView.setImageResource(R.drawable.ic_navigate_backward_enabled);
        } else {
            backwardImageView.setImageResource(R.drawable.ic_navigate_backward_disabled);
        }
        if (webView.canGoForward()) {
            forwardImageView.setImageResource(R.drawable.ic_navigate_forward_enabled);
        } else {
            forwardImageView.setImageResource(R.drawable.ic_navigate_forward_disabled);
        }
    }

    @Override
    public AbstractMethodsHandler handleWebCallback(WebAppInterfaceCallObject callObject) {
        // Bridge method names are matched exactly, including case, so "example" must be lower case
        // while the others start with a capital. An unknown name is reported to the page through
        // showError, and null is returned instead of a handler.
        switch (callObject.getMethodName()) {

            case WebViewCallback.GetConfig:
                return new GetConfigMethodHandler(callObject, webAppInterface, this);
            case WebViewCallback.EXAMPLE:
                return new ExampleMethodHandler(callObject, webAppInterface, this);
            case WebViewCallback.Log:
                return new LogMethodHandler(callObject, webAppInterface, this);
            case WebViewCallback.CloseThisWebView:
                return new CloseThisWebViewMethodHandler(callObject, webAppInterface, this);
            case WebViewCallback.GetLocation:
                return new GetLocationMethodHandler(callObject, webAppInterface, this);
            case WebViewCallback.OpenMap:
                return new OpenMapMethodHandler(callObject, webAppInterface, this);
            case WebViewCallback.ReportError:
                return new ReportErrorMethodHandler(callObject, webAppInterface, this);
            case WebViewCallback.SetLoanerFilter:
                return new SetLoanerFilterMethodHandler(callObject, webAppInterface, this);
        }

        webAppInterface.showError("Unknown method call: " + callObject.getMethodName());
        return null;
    }

    /**
     * @param permission the permission to request
     * @param callbackOnRequestPermission listener passed to the permission check
     * @param callbackOnRequestPermissionResult after the permission has been granted or denied this callback will be executed (with the result, granted or denied, as param)
     *
     * @see PermissionUtil#checkPermissionOnRequestPermissionsResult(android.app.Activity, java.lang.String, de.qualadex.qualadex.util.PermissionUtil.PermissionAskListener)
     */
    public void requestPermission(final String permission, final PermissionUtil.PermissionAskListener callbackOnRequestPermission,
                                  final PermissionUtil.PermissionAskListener callbackOnRequestPermissionResult) {
        // The permission and result listener are kept in fields because the system answer arrives
        // later in onRequestPermissionsResult, which has nothing else to go on. Only one request
        // is held at a time; a second call before the answer replaces the first.
        this.permission = permission;
        this.callbackOnRequestPermissionResult = callbackOnRequestPermissionResult;

        PermissionUtil.checkPermission(this, permission, callbackOnRequestPermission);
    }

    private String permission;
    private PermissionUtil.PermissionAskListener callbackOnRequestPermissionResult;

    /**
     * @see #requestPermission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // requestCode and the result arrays are ignored; the stored permission is checked again
        // through PermissionUtil, which then calls the stored listener.
        PermissionUtil.checkPermissionOnRequestPermissionsResult(this, permission, callbackOnRequestPermissionResult);
    }

    /**
     * Method names a page may pass through the bridge; handleWebCallback compares them with the
     * call object's method name.
     */
    private class WebViewCallback {

        private static final String GetConfig = "GetConfig";
        private static final String EXAMPLE = "example";
        private static final String Log = "Log";
        private static final String CloseThisWebView = "CloseThisWebView";
        private static final String GetLocation = "GetLocation";
        private static final String OpenMap = "OpenMap";
        private static final String ReportError = "ReportError";
        private static final String SetLoanerFilter = "SetLoanerFilter";
    }

    /**
     * This class contains all Extra keys of {@link WebAppWebViewActivity}.
     */
    public static class Extra {

        /**
         * Value currently holds a string value.
         */
        public static final String TITLE = "Title";
        /**
         * Value currently holds a string value.
         */
        public static final String UID = "Uid";

        /**
         * String value
         */
        public static final String TRACK_PAGE_IMPRESSION_KEY = "TRACK_PAGE_IMPRESSION_KEY";

        /**
         * (bool) Indicates if onboarding navigation bar should be used
         */
        public static final String USE_ONBOARDING_STYLE_BOOLEAN = "USE_ONBOARDING_STYLE_BOOLEAN";

        /**
         * Value is set if HTML string should be loaded
         */
        public static final String HTML_CONTENT_STRING = "HtmlContentString";

        /**
         * Value is a string id for HTML content.
         */
        public static final String HTML_CONTENT_UID = "HtmlContentUid";

        /**
         * Value is set if "Online" content string should be loaded.
         */
        public static final String TARGET_URL = "TargetUrl";

        /**
         * Value is set to display the domain title instead of the given title. Boolean is only used in
         * combination with TARGET_URL.
         */
        public static final String USE_DOMAIN_TITLE = "UseDomainTitle";

        /**
         * Value is set to display a close icon instead of the default back navigation icon.
         */
        public static final String BACK_NAVIGATION_BUTTON_WITH_CLOSE_ICON = "BackNavigationButtonWithCloseIcon";

        /**
         * Value is set to true if the menu actions forward and backward should be shown.
         */
        public static final String NAVIGATION_BACK_AND_FORWARD = "NavigationBackAndForward";
    }

}
