/*
 * Robolectric tests that drive the real dashboard, login, account, web-page and chat screens
 * against the backend at BASE, and check what each screen shows, which screen or URL it opens next
 * and what it stores in the user-data store. Each test sets the network state first, then launches
 * activities through the AppTest helpers and waits or settles before asserting, because logins,
 * syncs and dialog fragments finish asynchronously. State carries across screens within a test
 * through the singleton managers, so a login or sync done on one screen shows up on a dashboard
 * created afterwards.
 */
package de.qualadex.qualadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import de.qualadex.qualadex.activities.AccountActivity;
import de.qualadex.qualadex.activities.DoellkenChatActivity;
import de.qualadex.qualadex.activities.DoellkenWebViewActivity;
import de.qualadex.qualadex.activities.LoginActivity;
import de.qualadex.qualadex.activities.RootActivity;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.entities.SkirtingDecor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The dashboard, the account screens and the app-wide jobs, through the real screens against the
 * backend stand-in.
 */
@Config(qualifiers = "de")
public class DashboardAccountTest extends AppTest {
    /**
     * Root of every expected URL; the build passes it as a system property, and URLs are compared
     * as BASE plus locale plus path, e.g. BASE + "/de/user/passwordLost".
     */
    private static final String BASE = System.getProperty("qualadex.baseUrl");
    /**
     * The Robolectric application; later cast to DoellkenApplication to rerun its onCreate as a
     * fresh start.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private RootActivity dashboard() throws Exception {
        return launch(RootActivity.class, new Intent(context, RootActivity.class));
    }

    /** The app registers its app user at the stand-in when it comes to the foreground. */
    private String appUserUuid() throws Exception {
        // Polls until a registration is stored and then reads it again for its app-user UUID,
        // which the loaner, event and repair URLs embed.
        AppUserRegistrationInformationManager registrations = AppUserRegistrationInformationManager.getInstance(context);
        waitUntil(() -> registrations.readAppUserRegistrationInformation() != null);
        return registrations.readAppUserRegistrationInformation().getAppUser().getUuid();
    }

    /**
     * Two screens name their web view differently: the news, legal and register pages use
     * R.id.webview, while the loaner, event, repair and chat pages use R.id.webView.
     */
    private static String loadedUrl(Activity activity, int webViewId) {
        return Shadows.shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static String informationDialogMessage(AppCompatActivity activity) throws InterruptedException {
        // Settling first lets the pending fragment transaction commit, so the "InformationDialog"
        // tag can be found; the text is read from the platform message view of its dialog.
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InformationDialog");
        assertNotNull(dialog);
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Logs in through the login screen, as the user does. */
    private void logInOnTheLoginScreen(String email, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(context, LoginActivity.class));
        // Called only for its wait, so the login button is tapped after the app user exists; the
        // returned UUID is discarded.
        appUserUuid();
        ((EditText) login.findViewById(R.id.login_user_name_editText)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_editText)).setText(password);
        login.findViewById(R.id.login_login_button).performClick();
        // The login screen finishing is taken as the sign of a successful login; a rejected login
        // keeps it open, as theLoginScreen shows.
        waitUntil(login::isFinishing);
    }

    @Test
    public void englishHidesTheGermanOnlyRows() throws Exception {
        // Both the resource qualifier and the saved "lastLocale" are set to "en", so the dashboard
        // and the stored locale agree and no locale-change handling is triggered.
        RuntimeEnvironment.setQualifiers("en");
        UserDataManager.getInstance(context).saveString("lastLocale", "en");
        setNetwork(true);
        RootActivity root = dashboard();
        assertNotNull(findText(root.getWindow().getDecorView(), text(R.string.section_products)));
        assertNotNull(findText(root.getWindow().getDecorView(), text(R.string.section_glue_calculator)));
        assertNull(findText(root.getWindow().getDecorView(), text(R.string.section_loaner)));
        assertNull(findText(root.getWindow().getDecorView(), text(R.string.section_request_sample)));
        // Besides the two German-only rows, the whole news row is hidden in English.
        assertEquals(android.view.View.GONE, root.findViewById(R.id.llNews).getVisibility());
    }

    @Test
    public void theNewsBadgeAndTheNewsPage() throws Exception {
        UserDataManager userData = UserDataManager.getInstance(context);
        // A stored count of 150 is shown as "99", so the badge caps what it displays.
        userData.saveString("badgeNumber", "150");
        userData.saveDate("lastReadAt", new Date(1700000000000L));
        userData.saveDate("lastNewsUpdateAt", new Date(1765500000000L));
        setNetwork(false);
        RootActivity root = dashboard();
        assertEquals("99", ((TextView) root.findViewById(R.id.tvBadgeNumber)).getText().toString());

        root.findViewById(R.id.llNews).performClick();
        // Offline, the tap only shows the no-connection message and leaves the badge count at
        // "150".
        assertEquals(text(R.string.no_connection_news_message), informationDialogMessage(root));
        assertEquals("150", userData.getString("badgeNumber", null));

        setNetwork(true);
        root.findViewById(R.id.llNews).performClick();
        DoellkenWebViewActivity news = (DoellkenWebViewActivity) follow(root);
        // The news URL carries lastReadAt in seconds: 1700000000000 ms becomes 1700000000.
        assertEquals(BASE + "/de/rss/index/1700000000", loadedUrl(news, R.id.webview));
        assertEquals("0", userData.getString("badgeNumber", null));
        // Opening the news copies lastNewsUpdateAt into lastReadAt and resets the badge to "0".
        assertEquals(new Date(1765500000000L), userData.getDate("lastReadAt", new Date(0)));
        assertEquals(android.view.View.INVISIBLE, root.findViewById(R.id.llNewsTopLayer).getVisibility());
        // A freshly created dashboard also hides the news top layer, so the read state is
        // persisted rather than held only by the first screen.
        assertEquals(android.view.View.INVISIBLE, dashboard().findViewById(R.id.llNewsTopLayer).getVisibility());
    }

    @Test
    public void theServiceRowsAreBehindTheLoginGate() throws Exception {
        setNetwork(true);
        RootActivity root = dashboard();
        tapText(root, text(R.string.section_loaner));
        // Without a login, the loaner row leads to the login screen instead of its page.
        assertEquals(LoginActivity.class, follow(root).getClass());

        logInOnTheLoginScreen("anna@example.com", "anna-secret");
        String uuid = appUserUuid();
        // a dashboard made after the sync stored the next event
        root = dashboard();
        tapText(root, text(R.string.section_loaner));
        assertEquals(BASE + "/de/loaners/" + uuid + "/index.html", loadedUrl(follow(root), R.id.webView));
        // "Bodenmesse" is an event row that only appears once the sync after login has stored it.
        tapText(root, "Bodenmesse");
        assertEquals(BASE + "/de/events/" + uuid + "/index.html", loadedUrl(follow(root), R.id.webView));
        tapText(root, text(R.string.section_repairs));
        assertEquals(BASE + "/de/repairservice/" + uuid + "/index.html", loadedUrl(follow(root), R.id.webView));
    }

    @Test
    public void theSupportAndMoreSheets() throws Exception {
        setNetwork(true);
        RootActivity root = dashboard();
        root.openSupportBottomSheet(null);
        // With no app handling mailto, the email button reports a missing mail app instead of
        // starting an intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.email_support_button).performClick();
        assertEquals(text(R.string.dialog_no_mail_app_installed_message), informationDialogMessage(root));

        // Registering a handler for the mailto intent lets the same button start ACTION_SENDTO
        // with subject and body extras.
        installAppFor(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:" + text(R.string.doellken_email))));
        root.openSupportBottomSheet(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.email_support_button).performClick();
        Intent sent = Shadows.shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:" + text(R.string.doellken_email), sent.getDataString());
        assertEquals(text(R.string.email_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text(R.string.email_body), sent.getStringExtra(Intent.EXTRA_TEXT));
        comeBack(root);

        root.openSupportBottomSheet(null);
        Dialog support = ShadowDialog.getLatestDialog();
        support.findViewById(R.id.call_hotline_button).performClick();
        Intent dial = Shadows.shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 30/1234567", dial.getDataString());
        // Starting the dial intent also dismisses the support sheet.
        assertFalse(support.isShowing());
        comeBack(root);

        int[] buttons = {R.id.impressumButton, R.id.informationObligationButton, R.id.AGBButton, R.id.privacy_button, R.id.vorteileButton};
        String[] pages = {"htmlpage/imprint.html", "htmlpage/information_obligation.html", "htmlpage/terms.html", "htmlpage/privacy.html", "user/register/index.html"};
        // The more sheet is reopened for each button; buttons and pages are paired by index, e.g.
        // R.id.AGBButton with htmlpage/terms.html.
        for (int i = 0; i < buttons.length; i++) {
            root.openMoreBottomSheet(null);
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(BASE + "/de/" + pages[i], loadedUrl(follow(root), R.id.webview));
        }
        // Once any user information is saved, even an empty object, the more sheet hides
        // vorteileButton.
        UserInformationManager.getInstance(context).saveUserInformation(new de.qualadex.qualadex.model.doellken.UserInformation());
        root.openMoreBottomSheet(null);
        assertEquals(android.view.View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.vorteileButton).getVisibility());
    }

    @Test
    public void theRegisterPageOpensOnTheSecondOnlineStart() throws Exception {
        setNetwork(true);
        RootActivity first = dashboard();
        // Only the second online start opens the register page; the first and third start nothing.
        assertNull(Shadows.shadowOf(first).getNextStartedActivity());
        RootActivity second = dashboard();
        assertEquals(BASE + "/de/user/register/index.html", loadedUrl(follow(second), R.id.webview));
        assertNull(Shadows.shadowOf(dashboard()).getNextStartedActivity());
    }

    @Test
    public void theSupportChat() throws Exception {
        setNetwork(true);
        RootActivity root = dashboard();
        // The chat entry also requires a login before anything else is checked.
        root.onChatClickListener(null);
        assertEquals(LoginActivity.class, follow(root).getClass());

        logInOnTheLoginScreen("anna@example.com", "anna-secret");
        setNetwork(false);
        root.onChatClickListener(null);
        // Logged in but offline, the chat shows the register no-connection message rather than
        // opening.
        assertEquals(text(R.string.no_connection_register_message), informationDialogMessage(root));
        setNetwork(true);
        root.onChatClickListener(null);
        DoellkenChatActivity chat = (DoellkenChatActivity) follow(root);
        String token = UserInformationManager.getInstance(context).readUserInformation().getChatToken();
        // The chat URL embeds the chat token that the login stored with the user information.
        assertEquals(BASE + "/de/chat/" + token + "/index.html", loadedUrl(chat, R.id.webView));
    }

    @Test
    public void theLoginScreen() throws Exception {
        setNetwork(true);
        // An email saved under this key prefills the user-name field of the login screen.
        UserDataManager.getInstance(context).saveString("USER_DATA_KEY_USER_EMAIL_ADDRESS", "anna@example.com");
        LoginActivity login = launch(LoginActivity.class, new Intent(context, LoginActivity.class));
        appUserUuid();
        assertEquals("anna@example.com", ((EditText) login.findViewById(R.id.login_user_name_editText)).getText().toString());

        ((EditText) login.findViewById(R.id.login_password_editText)).setText("wrong");
        login.findViewById(R.id.login_login_button).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("InformationDialog") != null);
        assertEquals(text(R.string.error_login_unauthorized), informationDialogMessage(login));
        // A rejected login shows the unauthorized message and leaves the screen open.
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.login_user_name_editText)).setText("");
        ((EditText) login.findViewById(R.id.login_password_editText)).setText("");
        // The first dialog is removed with commitNow, so the next waitUntil waits for a new dialog
        // instead of passing at once on the old one.
        login.getSupportFragmentManager().findFragmentByTag("InformationDialog").getParentFragmentManager().beginTransaction()
                .remove(login.getSupportFragmentManager().findFragmentByTag("InformationDialog")).commitNow();
        login.findViewById(R.id.login_login_button).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("InformationDialog") != null);
        // Empty fields produce the same unauthorized message as a wrong password.
        assertEquals(text(R.string.error_login_unauthorized), informationDialogMessage(login));

        logInOnTheLoginScreen("anna@example.com", "anna-secret");
        assertTrue(UserInformationManager.getInstance(context).isUserLoggedIn());
        RootActivity root = dashboard();
        root.findViewById(R.id.ivAvatar).performClick();
        AccountActivity account = (AccountActivity) follow(root);
        // The name comes from the backend's account data, since only the email was typed.
        assertEquals("Anna Schmidt", ((TextView) account.findViewById(R.id.account_name_textView)).getText().toString());
        assertEquals("anna@example.com", ((TextView) account.findViewById(R.id.account_email_textView)).getText().toString());
    }

    @Test
    public void thePasswordAndRegisterPages() throws Exception {
        setNetwork(true);
        LoginActivity login = launch(LoginActivity.class, new Intent(context, LoginActivity.class));
        login.findViewById(R.id.login_forgot_password_textView).performClick();
        assertEquals(BASE + "/de/user/passwordLost", loadedUrl(follow(login), R.id.webview));
        login.findViewById(R.id.login_register_button).performClick();
        DoellkenWebViewActivity register = (DoellkenWebViewActivity) follow(login);
        assertEquals(BASE + "/de/user/register/index.html", loadedUrl(register, R.id.webview));

        // the web view reports the page the registration form leads to
        WebView webView = register.findViewById(R.id.webview);
        // Calling the web view client directly with the success URL makes the register page read
        // the email query parameter and save it.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, BASE + "/de/user/register/success.html?email=new@example.com");
        LoginActivity again = launch(LoginActivity.class, new Intent(context, LoginActivity.class));
        // The next login screen prefills the email taken from that URL.
        assertEquals("new@example.com", ((EditText) again.findViewById(R.id.login_user_name_editText)).getText().toString());
    }

    @Test
    public void theAccountScreenLogsOutAndDeletes() throws Exception {
        setNetwork(true);
        // A nanoTime-based address makes each run register an account the backend has not seen, so
        // deleting it cannot affect the shared test user.
        String email = "account-" + System.nanoTime() + "@example.com";
        registerAccount(email, "secret");
        logInOnTheLoginScreen(email, "secret");
        AccountActivity account = launch(AccountActivity.class, new Intent(context, AccountActivity.class));
        account.findViewById(R.id.account_logout_button).performClick();
        waitUntil(account::isFinishing);
        // Logging out finishes the account screen and starts the login screen.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserInformationManager.getInstance(context).isUserLoggedIn());

        logInOnTheLoginScreen(email, "secret");
        AccountActivity again = launch(AccountActivity.class, new Intent(context, AccountActivity.class));
        again.findViewById(R.id.account_delete_button).performClick();
        // Deletion only happens after the positive button of the confirmation alert is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(again::isFinishing);
        // After deletion the app returns to the dashboard instead of the login screen.
        assertEquals(RootActivity.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserInformationManager.getInstance(context).isUserLoggedIn());

        LoginActivity login = launch(LoginActivity.class, new Intent(context, LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_user_name_editText)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_editText)).setText("secret");
        login.findViewById(R.id.login_login_button).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("InformationDialog") != null);
        // Logging in with the deleted account's credentials is rejected, so the deletion reached
        // the backend.
        assertEquals(text(R.string.error_login_unauthorized), informationDialogMessage(login));
    }

    @Test
    public void nineTapsOnTheVersionCopyVersionAndPushToken() throws Exception {
        UserDataManager.getInstance(context).saveString("googleCloudMessagingPushToken", "token-42");
        LoginActivity login = launch(LoginActivity.class, new Intent(context, LoginActivity.class));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Eight taps copy nothing; the ninth puts the version and the stored push token on the
        // clipboard.
        for (int i = 0; i < 8; i++) {
            login.findViewById(R.id.versionButton).performClick();
        }
        assertFalse(clipboard.hasPrimaryClip());
        login.findViewById(R.id.versionButton).performClick();
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with the version string and ends with the token map, e.g.
        // "{fcmPushToken=token-42}".
        assertTrue(copied.startsWith("1.3.4-205"));
        assertTrue(copied.endsWith("{fcmPushToken=token-42}"));
    }

    @Test
    public void goingToTheBackgroundAndBack() throws Exception {
        setNetwork(true);
        org.robolectric.android.controller.ActivityController<RootActivity> app =
                org.robolectric.Robolectric.buildActivity(RootActivity.class).setup();
        // isAppActive follows the activity lifecycle: true after setup, false after pause and
        // stop, true again after restart and resume.
        assertTrue(DoellkenApplication.isAppActive());
        app.pause().stop();
        assertFalse(DoellkenApplication.isAppActive());
        app.restart().resume();
        assertTrue(DoellkenApplication.isAppActive());
    }

    @Test
    public void theReleaseBuildEndsNoProcessOnALeak() throws Exception {
        setNetwork(false);
        dashboard();
        // After the app starts, the VM policy is the lax default, so no penalty that ends the
        // process is installed.
        assertEquals(android.os.StrictMode.VmPolicy.LAX.toString(), android.os.StrictMode.getVmPolicy().toString());
    }

    @Test
    public void theNoInternetDialogFollowsTheConnection() throws Exception {
        setNetwork(true);
        RootActivity root = dashboard();
        setNetwork(false);
        // The dialog reacts to the connectivity broadcast, not to the network change itself, so
        // the broadcast is sent after each change and then settled.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        DialogFragment dialog = (DialogFragment) root.getSupportFragmentManager().findFragmentByTag("NoInternetConnectionDialog");
        assertTrue(dialog.getDialog().isShowing());
        setNetwork(true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // Coming back online removes the dialog fragment entirely instead of just hiding it.
        assertNull(root.getSupportFragmentManager().findFragmentByTag("NoInternetConnectionDialog"));
    }

    @Test
    public void aLocaleChangeShutsDownAndTheNextStartUsesTheOtherCatalogue() throws Exception {
        setNetwork(false);
        RootActivity root = dashboard();
        RuntimeEnvironment.setQualifiers("en");
        // A locale change while running shows a shutdown alert that cannot be cancelled.
        root.onConfigurationChanged(context.getResources().getConfiguration());
        android.app.AlertDialog shutdown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.locale_shutdown_title), Shadows.shadowOf(shutdown).getTitle().toString());
        assertFalse(Shadows.shadowOf(shutdown).isCancelable());

        // the next start of the app, in English
        UserDataManager.getInstance(context).saveDate("lastDataUpdateAt", new Date(1800000000000L));
        // Singletons are reset so that onCreate rebuilds the managers as a new process would.
        resetSingletons();
        ((DoellkenApplication) context).onCreate();
        assertEquals("en", UserDataManager.getInstance(context).getString("lastLocale", null));
        // The stored update date comes from the English data, not from the later value saved
        // above.
        assertEquals(new Date(1765000000000L), UserDataManager.getInstance(context).getDate("lastDataUpdateAt", new Date(0)));
        assertEquals("Oak natural", CoreManager.getInstance().queryForAll(SkirtingDecor.class).iterator().next().getName());
        // The English database now exists in its own directory, and none exists in the German one.
        assertTrue(new java.io.File(de.qualadex.qualadex.util.FilePathHelper.getDatabaseDirectory(context, "en"), "database.db").exists());
        assertFalse(new java.io.File(de.qualadex.qualadex.util.FilePathHelper.getDatabaseDirectory(context, "de"), "database.db").exists());
    }
}
