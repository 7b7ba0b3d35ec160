/*
 * Exercises Tips & tricks (category lists, item lists and grids) with downloading, updating and
 * deleting their documents, the FAQ and in-app web pages, and the web app container with its
 * JavaScript bridge, all through the real activities. Screens are reached by opening the category
 * list and tapping names in turn, and rows are found in whichever list the current screen has. A
 * row's download state is read from which buttons it shows, coded as letters. Web behaviour is
 * driven by calling the WebViewClient callbacks as the web engine would and reading what the
 * WebView last loaded; tests that change backend data restore it in finally.
 */
package de.qualadex.qualadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import de.qualadex.qualadex.activities.RootActivity;
import de.qualadex.qualadex.activities.WebAppWebViewActivity;
import de.qualadex.qualadex.activities.download.DownloadCategoryGridActivity;
import de.qualadex.qualadex.activities.download.DownloadCategoryListActivity;
import de.qualadex.qualadex.activities.download.DownloadItemListActivity;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.manager.downloading.SyncManager;
import de.qualadex.qualadex.model.doellken.UserInformation;
import de.qualadex.qualadex.model.doellken.entities.DownloadCategory;
import de.qualadex.qualadex.util.FilePathHelper;
import de.qualadex.qualadex.viewmodels.DownloadItemViewModel;
import de.qualadex.qualadex.web.WebAppInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Tips & tricks (categories, FAQ, documents) and the web views with their JavaScript bridge,
 * through the real screens against the backend stand-in.
 */
@Config(qualifiers = "de")
public class DocumentsWebTest extends AppTest {
    /**
     * Base URL of the backend, from a system property; the FAQ and page URLs the tests expect are
     * built on it.
     */
    private static final String BASE = System.getProperty("qualadex.baseUrl");
    /**
     * Category path to the catalogue list: Produktinformationen, then Kataloge.
     */
    private static final String[] CATALOGUES = {"Produktinformationen", "Kataloge"};
    private static final String CATALOGUE = "Katalog 2026";
    private static final String LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The screens differ in their list: a grid, a download item list or a category list, checked
     * in that order; the first id present wins.
     */
    private static AbsListView list(Activity activity) {
        View grid = activity.findViewById(R.id.gridItemView), items = activity.findViewById(R.id.downloadItemListView);
        return (AbsListView) (grid != null ? grid : items != null ? items : activity.findViewById(R.id.downloadCategoryListView));
    }

    /**
     * Scans the list's laid-out rows and returns the first one containing the text, failing the
     * test otherwise.
     */
    private static View row(Activity activity, String text) {
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            if (findText(list(activity).getChildAt(i), text) != null) {
                return list(activity).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Children index only laid-out rows, while clicks and items need adapter positions, so the row
     * view is mapped to its position.
     */
    private static int position(Activity activity, String text) {
        return list(activity).getPositionForView(row(activity, text));
    }

    /**
     * Read anew on each call, so polling loops see the current view model.
     */
    private static DownloadItemViewModel item(Activity activity, String title) {
        return (DownloadItemViewModel) list(activity).getItemAtPosition(position(activity, title));
    }

    /**
     * Performs the list's item click at that position, as a tap would, then settles.
     */
    private static void tapItem(Activity activity, String text) throws InterruptedException {
        shadowOf(list(activity)).performItemClick(position(activity, text));
        settle();
    }

    /** The host's part of a long press on a row. */
    private static void longPress(Activity activity, String text) throws InterruptedException {
        // performLongPress isn't public, so it's called by reflection with the row, its position
        // and id 0, and the list's own long-press handling runs.
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list(activity), "performLongPress",
                ClassParameter.from(View.class, row(activity, text)), ClassParameter.from(int.class, position(activity, text)),
                ClassParameter.from(long.class, 0L));
        settle();
    }

    /** Opens Tips & tricks and follows the category names. */
    private Activity open(String... names) throws Exception {
        // Always starts from a new category list; each name is tapped and the screen it opened
        // becomes the current one, so open() with no names returns the category list itself.
        Activity screen = launch(DownloadCategoryListActivity.class, new Intent(context, DownloadCategoryListActivity.class));
        for (String name : names) {
            tapItem(screen, name);
            screen = follow(screen);
        }
        return screen;
    }

    /** The next start of the app, which syncs. */
    private void restartApp() throws Exception {
        // Clears the singletons and runs the application's onCreate again, as on a fresh start,
        // before showing the category list.
        resetSingletons();
        ((DoellkenApplication) context).onCreate();
        open();
    }

    /** Which of the download (d), progress (p) and update (u) buttons the row shows. */
    private static String buttons(Activity activity, String title) {
        // For example "d" is only the download button, "p" only the progress, "u" only the update,
        // and "" none, a current file.
        View row = row(activity, title);
        return (row.findViewById(R.id.flDownloadButton).getVisibility() == View.VISIBLE ? "d" : "")
                + (row.findViewById(R.id.flprogressView).getVisibility() == View.VISIBLE ? "p" : "")
                + (row.findViewById(R.id.flDownloadUpdatedButton).getVisibility() == View.VISIBLE ? "u" : "");
    }

    /** The colour (RGB) of the first opaque pixel of the row's button picture; white for none. */
    private static int colour(Activity activity, String title, int imageId) throws Exception {
        ImageView image = row(activity, title).findViewById(imageId);
        // The drawable's source resource is decoded by ImageIO; null means a format ImageIO can't
        // read, such as a vector drawable.
        BufferedImage picture = ImageIO.read(image.getResources().openRawResource(shadowOf(image.getDrawable()).getCreatedFromResId()));
        assertNotNull("the picture is the project's bitmap art", picture);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Alpha is the top byte, so >>> 24 == 255 finds the first fully opaque pixel,
                // scanning row by row; & 0xffffff drops the alpha.
                if (picture.getRGB(x, y) >>> 24 == 255) {
                    return picture.getRGB(x, y) & 0xffffff;
                }
            }
        }
        // With no opaque pixel the colour counts as white, which fails the caller's contrast
        // check.
        return 0xffffff;
    }

    /** Taps the row's download or update button: the progress shows, then the file as current. */
    private static void download(Activity activity, String title, int button) throws InterruptedException {
        // The progress must show at once; then polling waits until no button shows and the item is
        // downloaded and not marked as updated on the server.
        row(activity, title).findViewById(button).performClick();
        assertEquals("p", buttons(activity, title));
        waitUntil(() -> buttons(activity, title).isEmpty() && item(activity, title).isDownloadItemAlreadyDownloaded()
                && !item(activity, title).isDownloadItemUpdatedOnServer());
    }

    private static File document(String name) {
        return new File(FilePathHelper.getDocumentsDirectory(RuntimeEnvironment.getApplication()), "download_item/" + name);
    }

    /** "title: message" of the information dialog, which is then closed. */
    private static String dialog(Activity activity) throws InterruptedException {
        // Settles first so the fragment is shown; closing it keeps it from covering later checks.
        settle();
        DialogFragment shown = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("InformationDialog");
        String text = ((TextView) shown.getDialog().findViewById(R.id.alertTitle)).getText() + ": "
                + ((TextView) shown.getDialog().findViewById(android.R.id.message)).getText();
        shown.dismiss();
        return text;
    }

    private static String loadedUrl(Activity activity) {
        // The screens use either the id webview or webView; whichever exists is read.
        View webView = activity.findViewById(R.id.webview);
        return shadowOf((WebView) (webView != null ? webView : activity.findViewById(R.id.webView))).getLastLoadedUrl();
    }

    private static boolean started(Activity activity, Intent expected) {
        // filterEquals compares action, data, type, class, package and categories but not extras;
        // the shadow hands out each started intent once, so each check looks at the next one.
        return expected.filterEquals(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theCategoriesInTheirOrderOpenTheirScreens() throws Exception {
        Activity categories = open();
        String names = "";
        // Names come from the adapter, so rows out of view count too.
        for (int i = 0; i < list(categories).getCount(); i++) {
            names += ((DownloadCategory) list(categories).getItemAtPosition(i)).getName() + ",";
        }
        // "Ausschreibungstexte" has one child, which takes its place
        assertEquals("Produktinformationen,Verarbeitungsvideos,Standardsockelleisten,", names);
        // Each tap checks which kind of screen the category opens: an item list, another category
        // list, or a grid.
        tapItem(categories, "Standardsockelleisten");
        assertEquals(DownloadItemListActivity.class, follow(categories).getClass());
        tapItem(categories, "Produktinformationen");
        assertEquals(DownloadCategoryListActivity.class, follow(categories).getClass());
        tapItem(categories, "Verarbeitungsvideos");
        Activity videos = follow(categories);
        tapItem(videos, "Systemsockelleisten");
        assertEquals(DownloadCategoryGridActivity.class, follow(videos).getClass());
    }

    @Test
    public void theFaqOnEachTipsScreen() throws Exception {
        // Three screens: the top list, an item list, and a subcategory under the videos.
        for (String[] path : new String[][]{{}, {"Standardsockelleisten"}, {"Verarbeitungsvideos", "Kernsockelleisten"}}) {
            // Offline, the FAQ shows the connection-lost dialog instead of opening; online it
            // loads the FAQ page under BASE with its title.
            setNetwork(false);
            Activity screen = open(path);
            tapText(screen, "FAQ");
            assertEquals(text(R.string.connection_lost) + ": " + text(R.string.no_connection_faq_message), dialog(screen));
            setNetwork(true);
            tapText(screen, "FAQ");
            Activity faq = follow(screen);
            assertEquals(BASE + "/de/redirect/faq.html", loadedUrl(faq));
            assertEquals(text(R.string.webview_title_faq), faq.getTitle().toString());
        }
    }

    @Test
    public void aDocumentOpens() throws Exception {
        // Offline, a tap on the catalogue shows the no-internet dialog.
        setNetwork(false);
        AppCompatActivity catalogues = (AppCompatActivity) open(CATALOGUES);
        tapItem(catalogues, CATALOGUE);
        assertNotNull(catalogues.getSupportFragmentManager().findFragmentByTag("NoInternetConnectionDialog"));
        setNetwork(true);
        // Online, a PDF not yet downloaded opens in a web view through an online viewer, with the
        // file's URL appended.
        tapItem(catalogues, CATALOGUE);
        String pdfUrl = item(catalogues, CATALOGUE).getDownloadItem().getDownloadUrl();
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + pdfUrl, loadedUrl(follow(catalogues)));

        Activity texts = open("Standardsockelleisten");
        String docUrl = item(texts, "Ausschreibungstext SL 60").getDownloadItem().getDownloadUrl();
        // A Word document opens through ACTION_VIEW with the msword type once an app for that
        // intent exists.
        Intent word = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(docUrl), "application/msword");
        installAppFor(word);
        tapItem(texts, "Ausschreibungstext SL 60");
        assertTrue(started(texts, word));

        // After the download the local file is opened: with no app for PDFs an information dialog
        // shows, and once an app handles the file URI with application/pdf, that intent starts.
        download(catalogues, CATALOGUE, R.id.flDownloadButton);
        tapItem(catalogues, CATALOGUE);
        assertEquals(text(R.string.dialog_no_pdf_app_installed_title) + ": " + text(R.string.dialog_no_pdf_app_installed_message), dialog(catalogues));
        Intent pdf = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(document("katalog_2026.pdf")), "application/pdf");
        installAppFor(pdf);
        tapItem(catalogues, CATALOGUE);
        assertTrue(started(catalogues, pdf));
    }

    @Test
    public void aDocumentDownloadsStopsAndUpdates() throws Exception {
        setNetwork(true);
        Activity catalogues = open(CATALOGUES);
        // the buttons' pictures show on the white row, in two colours
        int download = colour(catalogues, CATALOGUE, R.id.ivDownloadButton);
        int update = colour(catalogues, CATALOGUE, R.id.ivDownloadUpdatedButton);
        for (int rgb : new int[] {download, update}) {
            // R, G and B summing below 600 keeps each colour clearly darker than white, which sums
            // to 765; a mid grey 0x808080 sums to 384.
            assertTrue((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255) < 600);
        }
        assertNotEquals(download, update);
        // Tapping the progress right after starting cancels the download: only the download button
        // shows and no file is left.
        row(catalogues, CATALOGUE).findViewById(R.id.flDownloadButton).performClick();
        row(catalogues, CATALOGUE).findViewById(R.id.flprogressView).performClick();
        settle();
        assertEquals("d", buttons(catalogues, CATALOGUE));
        assertFalse(document("katalog_2026.pdf").exists());

        download(catalogues, CATALOGUE, R.id.flDownloadButton);
        assertTrue(document("katalog_2026.pdf").exists());
        // Single quotes keep the record readable; replace turns them into JSON double quotes.
        // Posted first with the file renamed to _v2 as a new server version, and in finally
        // unchanged.
        String change = ("{'locale': 'de', 'list': 'downloadItems', 'put': {'uid': 1, 'locale': 'de', 'title': 'Katalog 2026', "
                + "'downloadCategoryUid': 'dc-1a', 'thumbnailImageUrl': '/files/item_1_thumb.png', 'downloadMimeType': "
                + "'application/pdf', 'downloadUrl': '/files/katalog_2026.pdf'}}").replace('\'', '"');
        try {
            postToStandIn("/stub/change", change.replace("2026.pdf", "2026_v2.pdf"));
            // The restart syncs; the list is reopened only once syncing has ended.
            restartApp();
            waitUntil(() -> !SyncManager.getInstance(context).isSyncingWithServer());
            Activity again = open(CATALOGUES);
            // The row offers only the update, which fetches the _v2 file.
            assertEquals("u", buttons(again, CATALOGUE));
            download(again, CATALOGUE, R.id.flDownloadUpdatedButton);
            assertTrue(document("katalog_2026_v2.pdf").exists());
        } finally {
            postToStandIn("/stub/change", change);
        }
    }

    @Test
    public void downloadedDocumentsAreDeleted() throws Exception {
        setNetwork(true);
        Activity catalogues = open(CATALOGUES);
        AbsListView list = list(catalogues);
        // a row without a file can't be checked, and with nothing checked the selection ends
        longPress(catalogues, CATALOGUE);
        // Position 0 is the catalogue; the list's action mode, read from its private field, was
        // never started.
        assertFalse(list.isItemChecked(0));
        assertNull(ReflectionHelpers.getField(list, "mChoiceActionMode"));

        download(catalogues, CATALOGUE, R.id.flDownloadButton);
        longPress(catalogues, CATALOGUE);
        // After the download, the long press checks the row and starts the action mode, titled
        // with the count.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(list.isItemChecked(0));
        assertEquals("1 " + text(R.string.download_delete_selected), mode.getTitle().toString());
        // The delete action asks first; its title is checked word for word.
        mode.getMenu().performIdentifierAction(R.id.deleteItems, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete 1 file?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming brings back the download button, yet the file stays until the next start,
        // checked at the end.
        waitUntil(() -> buttons(catalogues, CATALOGUE).equals("d"));
        assertTrue(document("katalog_2026.pdf").exists());

        Activity videos = open("Verarbeitungsvideos", "Kernsockelleisten");
        download(videos, "Video: Kleben", R.id.flDownloadButton);
        // the question left with "back" leaves the videos to open as before
        longPress(videos, "Video: Kleben");
        // Cancelling acts as back; the video then opens as before, here ending in the no-app
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        settle();
        tapItem(videos, "Video: Kleben");
        assertTrue(dialog(videos).startsWith(text(R.string.dialog_no_app_installed_title)));
        // The second long press confirms the delete.
        longPress(videos, "Video: Kleben");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> buttons(videos, "Video: Kleben").equals("d"));

        restartApp();
        // After the restart both deleted files are gone.
        assertFalse(document("katalog_2026.pdf").exists());
        assertFalse(document("video_kleben.mp4").exists());
    }

    @Test
    public void aRowRecycledForAnotherItemShowsOnlyThatItemsDownload() throws Exception {
        // %d is the uid, the first %s the title, the second %s the file name, all in category
        // dc-1a.
        String item = "{'locale': 'de', 'list': 'downloadItems', 'put': {'uid': %d, 'locale': 'de', 'title': '%s', 'downloadCategoryUid': 'dc-1a', "
                + "'thumbnailImageUrl': '/files/item_1_thumb.png', 'downloadMimeType': 'application/pdf', 'downloadUrl': '/files/%s'}}";
        setNetwork(true);
        try {
            // Item 1 is the catalogue and is downloaded; then item 6, Katalog 2025, joins the same
            // category.
            sync(String.format(item, 1, CATALOGUE, "katalog_2026.pdf"));
            Activity catalogues = open(CATALOGUES);
            download(catalogues, CATALOGUE, R.id.flDownloadButton);
            sync(String.format(item, 6, "Katalog 2025", "katalog_2025.pdf"));
            // deleting the file reloads the list, where the new item takes the first row
            longPress(catalogues, CATALOGUE);
            ReflectionHelpers.<ActionMode>getField(list(catalogues), "mChoiceActionMode").getMenu().performIdentifierAction(R.id.deleteItems, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the delete the catalogue has moved to position 1 and shows the download button
            // again.
            waitUntil(() -> position(catalogues, CATALOGUE) == 1 && buttons(catalogues, CATALOGUE).equals("d"));
            row(catalogues, CATALOGUE).findViewById(R.id.flDownloadButton).performClick();
            // one message of the main thread at a time, so that each state of the other row is seen
            List<String> shown = new ArrayList<>();
            // Runs one main-looper task per step, for at most 30 s, until the catalogue's row
            // shows no button, recording the other row's buttons after each task.
            for (long end = System.currentTimeMillis() + 30000; !buttons(catalogues, CATALOGUE).isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5)) {
                ShadowLooper.runMainLooperOneTask();
                shown.add(buttons(catalogues, "Katalog 2025"));
            }
            assertEquals("", buttons(catalogues, CATALOGUE));
            // Every recorded state of Katalog 2025 is just "d": the progress of the catalogue's
            // download never shows on its row.
            assertEquals(Set.of("d"), new HashSet<>(shown));
        } finally {
            // Removes item 6 again in finally.
            postToStandIn("/stub/change", "{\"locale\": \"de\", \"list\": \"downloadItems\", \"delete\": 6}");
        }
    }

    /** The host's part: the web engine loads the page and tells the client. */
    private static void pageLoads(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView loads the URL itself; the history entry gives back navigation a
        // page to return to.
        assertFalse(client.shouldOverrideUrlLoading(webView, url));
        shadowOf(webView).pushEntryToHistory(url);
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    /** Whether the menu that the screen makes shows the item. */
    private static boolean menuShows(Activity activity, int item) {
        // A new MenuBuilder filled by the activity's own onCreateOptionsMenu shows the back and
        // forward state at this moment.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(item) != null && menu.findItem(item).isVisible();
    }

    /** The mailto: and tel: links of the stand-in's pages. */
    private static void mailAndTelLinksOpenTheirApps(Activity activity, WebView webView) throws InterruptedException {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the app took the link; the mail intent is SENDTO with the address in
        // EXTRA_EMAIL, and the phone link starts ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:support@app.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        comeBack(activity);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+49301234567"));
        assertTrue(started(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+49301234567"))));
        comeBack(activity);
    }

    @Test
    public void theInAppWebPage() throws Exception {
        setNetwork(true);
        RootActivity root = launch(RootActivity.class, new Intent(context, RootActivity.class));
        // The More sheet's terms button opens the terms page.
        root.openMoreBottomSheet(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.AGBButton).performClick();
        Activity terms = follow(root);
        WebView webView = terms.findViewById(R.id.webview);
        // The URL the screen loaded is played to the client as a finished page.
        pageLoads(webView, loadedUrl(terms));
        assertEquals(text(R.string.webview_title_terms), terms.getTitle().toString());
        mailAndTelLinksOpenTheirApps(terms, webView);
        // "Next legal page", then back goes back in the page
        pageLoads(webView, BASE + "/de/htmlpage/privacy.html");
        terms.onBackPressed();
        // With a page in history, back goes back once in the WebView and the screen stays open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(terms.isFinishing());

        Activity categories = open();
        tapText(categories, "FAQ");
        Activity faq = follow(categories);
        WebView faqView = faq.findViewById(R.id.webview);
        pageLoads(faqView, loadedUrl(faq));
        // On the first FAQ page neither back nor forward shows; after an in-page jump only back;
        // after going back only forward; then back closes the screen.
        assertFalse(menuShows(faq, R.id.goBack) || menuShows(faq, R.id.goForward));
        pageLoads(faqView, BASE + "/de/redirect/faq.html#glue");
        assertTrue(menuShows(faq, R.id.goBack) && !menuShows(faq, R.id.goForward));
        shadowOf(faq).clickMenuItem(R.id.goBack);
        assertTrue(!menuShows(faq, R.id.goBack) && menuShows(faq, R.id.goForward));
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
    }

    private Activity loaners() throws Exception {
        setNetwork(true);
        // Saved user information and the app user's registration, awaited until readable, come
        // before the loaner section opens.
        UserInformationManager.getInstance(context).saveUserInformation(new UserInformation());
        RootActivity root = launch(RootActivity.class, new Intent(context, RootActivity.class));
        waitUntil(() -> AppUserRegistrationInformationManager.getInstance(context).readAppUserRegistrationInformation() != null);
        tapText(root, text(R.string.section_loaner));
        return follow(root);
    }

    @Test
    public void theWebAppContainer() throws Exception {
        Activity loaners = loaners();
        WebView webView = loaners.findViewById(R.id.webView);
        String url = loadedUrl(loaners);
        // The custom action bar title shows the loaners title, and the app name appears nowhere in
        // the window.
        assertEquals(text(R.string.webview_title_loaners), ((TextView) loaners.findViewById(R.id.actionbar_title_textView)).getText().toString());
        assertNull(findText(loaners.getWindow().getDecorView(), text(R.string.app_name)));
        View reload = loaners.findViewById(R.id.reload_layout);
        TextView reloadText = loaners.findViewById(R.id.reload_textView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // the connection goes, and the page fails
        setNetwork(false);
        // A host-lookup error while offline shows the reload layout with the offline text.
        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(text(R.string.reload_text_offline), reloadText.getText().toString());
        setNetwork(true);
        // Loading about:blank changes the last loaded URL, so the check after the reload proves
        // the page URL was loaded again.
        webView.loadUrl("about:blank");
        loaners.findViewById(R.id.reload_button).performClick();
        assertEquals(url, loadedUrl(loaners));
        // A finished page hides the reload layout.
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, reload.getVisibility());
        // an image of the page fails: the reload loads the page again
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(BASE + "/files/missing.png") : false);
        client.onReceivedError(webView, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        });
        // A failed image still lets the reload load the page URL again.
        loaners.findViewById(R.id.reload_button).performClick();
        assertEquals(url, loadedUrl(loaners));

        // a page that never finishes
        client.onPageStarted(webView, url, null);
        // 19 s pass without the layout and the 20th second shows it with the timeout text, so the
        // timeout lies between 19 and 20 s.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertEquals(View.GONE, reload.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(text(R.string.reload_text_timeout), reloadText.getText().toString());

        mailAndTelLinksOpenTheirApps(loaners, webView);
        // A download started from the page opens the PDF URL with ACTION_VIEW.
        shadowOf(webView).getDownloadListener().onDownloadStart(BASE + "/files/liste.pdf", "", "", "application/pdf", 100);
        assertTrue(started(loaners, new Intent(Intent.ACTION_VIEW, Uri.parse(BASE + "/files/liste.pdf"))));
        comeBack(loaners);
        // a link to another site opens in the browser, without the native bridge
        assertFalse(client.shouldOverrideUrlLoading(webView, BASE + "/de/events/index.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/"));
        assertTrue(started(loaners, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/"))));

        // Given HTML content, the screen loads it as data with a base URL rather than from a URL.
        Activity html = launch(WebAppWebViewActivity.class, new Intent(context, WebAppWebViewActivity.class)
                .putExtra(WebAppWebViewActivity.Extra.HTML_CONTENT_STRING, "<p>Hallo</p>"));
        assertNotNull("the HTML content loads", shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
        assertEquals("<p>Hallo</p>", shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theJavaScriptBridge() throws Exception {
        Activity loaners = loaners();
        // the calls that the stand-in's page makes, with their parameters
        Map<String, String> calls = new HashMap<>(Map.of("NoSuchMethod", "{}", "BadJson", "{not json"));
        // Scans the loaded page's HTML for callNative("Name", &quot;params&quot;) and keeps each
        // method's parameters, turning escaped \&quot; into quotes.
        Matcher call = Pattern.compile("callNative\\(\"(\\w+)\", &quot;(.*?)&quot;\\)")
                .matcher(new String(new URL(loadedUrl(loaners)).openStream().readAllBytes()));
        while (call.find()) {
            calls.put(call.group(1), call.group(2).replace("\\&quot;", "\""));
        }
        WebAppInterface nativeApp = (WebAppInterface) shadowOf((WebView) loaners.findViewById(R.id.webView)).getJavascriptInterface("NativeApp");
        // Calls the bridge with callback id "call-<method>", sending BadJson as GetConfig with
        // broken parameters; after the looper runs, the last loaded URL is the javascript:
        // callback, shown without its prefix, e.g. (false, "call-GetConfig", {}).
        Function<String, String> answer = method -> {
            nativeApp.call("call-" + method, method.replace("BadJson", "GetConfig"), calls.get(method));
            ShadowLooper.idleMainLooper();
            return loadedUrl(loaners).replace("javascript: window.nativeCallback", "");
        };
        assertEquals("(false, \"call-GetConfig\", {})", answer.apply("GetConfig"));
        String example = answer.apply("example");
        assertEquals("(false, \"call-example\", {\"data\":{\"Hallo\":\"Welt\"}})", example);
        // Log sends no callback, so the last URL is still the one from example.
        assertEquals(example, answer.apply("Log")); // no answer

        LocationManager locations = context.getSystemService(LocationManager.class);
        // A GPS fix with known coordinates, the provider enabled and the permission granted, so
        // GetLocation answers with them.
        Location weimar = new Location(LocationManager.GPS_PROVIDER);
        weimar.setLatitude(50.98);
        weimar.setLongitude(11.33);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, weimar);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        String location = answer.apply("GetLocation");
        assertTrue(location, location.startsWith("(false, \"call-GetLocation\", {") && location.contains("\"latitude\":50.98")
                && location.contains("\"longitude\":11.33"));
        // the user denies the permission in the system's dialog
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        // With the permission denied and the rationale on, GetLocation requests the permission;
        // the denied result, -1 (PERMISSION_DENIED), sends onPermissionDenied with that call's id.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        answer.apply("GetLocation");
        assertEquals(LOCATION, shadowOf(loaners).getLastRequestedPermission().requestedPermissions[0]);
        loaners.onRequestPermissionsResult(1234, new String[]{LOCATION}, new int[]{-1});
        assertEquals("(\"onPermissionDenied\", \"call-GetLocation\")", answer.apply("Log"));

        // OpenMap starts a geo: intent with the coordinates and a label.
        answer.apply("OpenMap");
        assertTrue(started(loaners, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=50.98,11.33(Weimar)"))));
        comeBack(loaners);
        // no map app on the device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("(\"No app to open the map\", \"call-OpenMap\")", answer.apply("OpenMap"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // ReportError shows the information dialog with the page's message.
        answer.apply("ReportError");
        assertEquals("Error: Something went wrong on the loaners page", dialog(loaners));
        // SetLoanerFilter sends an analytics hit; the "cd" field of the last local hit is checked.
        answer.apply("SetLoanerFilter");
        List<Map<String, String>> hits = ReflectionHelpers.getField(com.google.android.gms.analytics.GoogleAnalytics.getInstance(context), "localHits");
        assertEquals("LoanersFilter", hits.get(hits.size() - 1).get("cd"));
        // Unknown methods and unparsable parameters each end in an error dialog.
        answer.apply("NoSuchMethod");
        assertEquals("Error: Unknown method call: NoSuchMethod", dialog(loaners));
        answer.apply("BadJson");
        assertEquals("Error: Could not parse parameters", dialog(loaners));
        // CloseThisWebView finishes the screen.
        answer.apply("CloseThisWebView");
        assertTrue(loaners.isFinishing());
    }
}
