/*
 * Shows a web page in a WebView, loading the URL passed in the launching intent's extras, with an
 * optional fixed title, optional back/forward menu buttons and optionally no saved form data. The
 * WebViewClient hands mailto: and tel: links to other apps and stores the email query parameter
 * when the registration success page is reached. It also records each started page in
 * currentPageUrl and, on page finish, refreshes the title and rebuilds the options menu from the
 * WebView's history. onBackPressed reads currentPageUrl to step back inside the legal pages rather
 * than close the screen. onResume sends a page impression chosen by a key in the intent.
 */
package de.qualadex.qualadex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.network.util.UrlBuilder;

public class DoellkenWebViewActivity extends BaseDoellkenActivity {

    /**
     * Intent extra keys that callers use to configure this screen; all are read with
     * getIntent().getExtras(), so the activity must be started with extras.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    public static final String NAVIGATION_BACK_AND_FORWARD_KEY = "navigationBackandForward";
    public static final String DISABLE_AUTO_SUGGESTIONS_IN_FORM_KEY = "disableAutoSuggestionsInFormKey";
    public static final String TRACK_PAGE_IMPRESSION_KEY = "trackPageImpressionKey";
    private LinearLayout llSpinner;
    private WebView webView;
    private boolean navigationBackandForward;
    private boolean disableAutoSuggestionsInForm;
    /**
     * Null means the title follows each loaded page's own title; otherwise the intent's title is
     * kept for every page.
     */
    private String titleFromIntent = null;
    /**
     * Set in onPageStarted and read by onBackPressed to decide whether back stays inside the
     * WebView.
     */
    private String currentPageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra reads as false, which leaves the options menu empty.
        navigationBackandForward = getIntent().getExtras().getBoolean(NAVIGATION_BACK_AND_FORWARD_KEY);
        disableAutoSuggestionsInForm = getIntent().getExtras().getBoolean(DISABLE_AUTO_SUGGESTIONS_IN_FORM_KEY, false);

        webView = findViewById(R.id.webview);
        llSpinner = findViewById(R.id.llSpinner);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With saving off, the WebView does not store what is typed into forms, so it offers no
        // suggestions from earlier input.
        if (disableAutoSuggestionsInForm) {
            webView.getSettings().setSaveFormData(false);
        }
        // Both the request-based and the string-based callbacks route into the same helper, so
        // link handling is the same whichever one the platform calls.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldCustomOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldCustomOverrideUrlLoading(view, url);
            }

            private boolean shouldCustomOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                // Using |= runs both checks. A true result stops the WebView from loading the URL
                // itself; a URL can start with at most one of the two schemes.
                result |= shouldOverrideMailToLink(view, url);
                result |= shouldOverrideTelLink(view, url);

                if (url.startsWith(UrlBuilder.buildLocalizedUrl("user/register/success.html"))) {
                    String email = Uri.parse(url).getQueryParameter("email");
                    UserDataManager.getInstance(DoellkenWebViewActivity.this).saveString("USER_DATA_KEY_USER_EMAIL_ADDRESS", email);
                }

                return result;
            }

            private boolean shouldOverrideMailToLink(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    // The intent data is set to a bare "mailto:" so that ACTION_SENDTO matches
                    // mail apps. The address, body and subject parsed from the link travel as
                    // extras.
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    // CC is wrapped in an array only when the link has one.
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                    startActivity(i);
                    // After the link is handed off, the current page is reloaded, and true keeps
                    // the WebView from navigating to the mailto URL.
                    view.reload();
                    return true;
                }
                return false;
            }

            private boolean shouldOverrideTelLink(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in; no call is placed
                    // without the user.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(i);
                    view.reload();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentPageUrl = url;
                // An exact match, so the same page with a query string or fragment is not tracked.
                if (url.equals(UrlBuilder.buildLocalizedUrl("user/register/form.html"))) {
                    TrackingManager.getInstance(DoellkenWebViewActivity.this).trackDoellkenBenefitsRegistrationPageImpression();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only when no title came from the intent does the page title replace the action
                // bar title.
                if (titleFromIntent == null) {
                    setTitle(view.getTitle());
                }
                // Forces onCreateOptionsMenu to run again, so the buttons reflect the history
                // after this page.
                invalidateOptionsMenu();
                llSpinner.setVisibility(View.INVISIBLE);
            }
        });

        // The title is read before loadUrl, so onPageFinished already sees whether a fixed title
        // exists.
        String urlForWebview = getIntent().getExtras().getString(URL_KEY);
        titleFromIntent = getIntent().getExtras().getString(TITLE_KEY, null);
        if (titleFromIntent != null) {
            setTitle(titleFromIntent);
        }

        webView.loadUrl(urlForWebview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's pause/resume state on to the WebView.
        if (webView != null) {
            webView.onResume();
        }

        // Runs on every resume, so coming back to this screen sends the impression again.
        String trackPageImpressionKey = getIntent().getExtras().getString(TRACK_PAGE_IMPRESSION_KEY);
        if (trackPageImpressionKey == null) {
            return;
        }

        switch (trackPageImpressionKey) {
            case "TipsAndTricksFAQ":
                TrackingManager.getInstance(this).trackTippsAndTricksFaqPageImpression();
                break;
            case "DoellkenBenefits":
                TrackingManager.getInstance(this).trackDoellkenBenefitsPageImpression();
                break;
            case "Newslist":
                TrackingManager.getInstance(this).trackNewslistPageImpression();
                break;
            default:
                // A null key has already returned above. Any other unknown, non-empty key is only
                // logged.
                if (trackPageImpressionKey != null && !trackPageImpressionKey.isEmpty()) {
                    TDLog.e("MISSING PAGE IMPRESSION");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each of the four combinations of canGoBack and canGoForward maps to one menu resource.
        // The method returns true even when nothing is inflated.
        if (navigationBackandForward) {
            if (!webView.canGoBack() && !webView.canGoForward()) {
                getMenuInflater().inflate(R.menu.hidden_browser_buttons, menu);
            } else if (webView.canGoBack() && webView.canGoForward()) {
                getMenuInflater().inflate(R.menu.activity_web_news, menu);
            } else if (!webView.canGoBack() && webView.canGoForward()) {
                getMenuInflater().inflate(R.menu.hidden_goback, menu);
            } else if (!webView.canGoForward() && webView.canGoBack()) {
                getMenuInflater().inflate(R.menu.hidden_goforward, menu);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts as back, so it also goes through the legal-page logic in
            // onBackPressed.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.goBack:
                // The history may have changed since the menu was built, so each move is checked
                // again.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return true;
            case R.id.goForward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Prefix matches, so "…/htmlpage/privacy.html#cookies" counts as the privacy page. On such
        // a page with history, back goes to the previous page in the WebView; otherwise the
        // activity handles back as usual and closes.
        String termsUrl = UrlBuilder.buildLocalizedUrl("htmlpage/terms.html");
        String privacyUrl = UrlBuilder.buildLocalizedUrl("htmlpage/privacy.html");
        String informationObligationUrl = UrlBuilder.buildLocalizedUrl("htmlpage/information_obligation.html");
        if (currentPageUrl != null &&
                (currentPageUrl.startsWith(termsUrl) || currentPageUrl.startsWith(privacyUrl) || currentPageUrl.startsWith(informationObligationUrl)) &&
                webView.canGoBack()) {
            // handle back navigation when clicking back in terms and conditions screen - only if we came from such a screen and there is something to go back to
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
