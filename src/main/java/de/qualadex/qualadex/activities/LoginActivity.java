/*
 * Drives the login screen: user name and password fields, a login button that sends the
 * credentials together with the stored app user's UUID through the shared network controller, and
 * links that open the password-recovery and registration pages in a web view activity. A
 * successful login response is copied into a UserInformation record and saved, a flag is stored in
 * the user data store, and the screen closes. A failed login shows an API error dialog. Network
 * callbacks may arrive off the UI thread, so saving and dialogs are posted back with
 * runOnUiThread. The user name is refilled from stored data on every resume, and a hidden nine-tap
 * gesture on the version label copies diagnostic data to the clipboard.
 */
package de.qualadex.qualadex.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.dialogs.DialogHelper;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.AppUser;
import de.qualadex.qualadex.model.doellken.AppUserRegistrationInformation;
import de.qualadex.qualadex.model.doellken.UserInformation;
import de.qualadex.qualadex.model.doellken.helper.UserLoginResponseDataWrapper;
import de.qualadex.qualadex.network.NetworkController;
import de.qualadex.qualadex.network.NetworkControllerResponder;
import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;
import de.qualadex.qualadex.network.requests.UserLoginNetworkRequest;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.AppHelper;
import de.qualadex.qualadex.util.networking.NetworkingHelper;

import java.util.HashMap;

public class LoginActivity extends BaseDoellkenActivity {

    /**
     * Counts taps on the version label since the last trigger and is reset to 0 when it reaches 9,
     * so the gesture fires on every ninth tap. It is not persisted, so a recreated activity starts
     * again from 0.
     */
    private int versionTextTaps = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 21 a theme variant without action bar elevation is applied; setTheme runs
        // before setContentView so the layout is inflated with that theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // pre-Lollipop
            setTheme(R.style.AppTheme_NoActionBarElevation);
        }
        setContentView(R.layout.activity_login);

        // Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home
        // and closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((EditText) findViewById(R.id.login_password_editText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard in the password field runs the same handler as
                // tapping the login button, so both paths go through identical checks.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.login_login_button).performClick();
                }
                // Returning false leaves the action unconsumed, so the default handling for the
                // Done action still runs after the simulated click.
                return false;
            }
        });

        findViewById(R.id.login_forgot_password_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before opening the page, so offline the user gets the
                // no-connection dialog instead of a web view that cannot load.
                if (!NetworkingHelper.haveNetworkConnection(LoginActivity.this)) {
                    showNoInternetConnectionDialog();
                    return;
                }

                Intent formIntent = new Intent(getApplicationContext(), DoellkenWebViewActivity.class);
                // The extras are plain string keys, so their spelling must match the lookups in
                // the receiving web view activity.
                formIntent.putExtra("navigationBackandForward", false);
                String url = UrlBuilder.buildLocalizedUrl("user/passwordLost");
                String title = getString(R.string.webview_title_lost_password);
                formIntent.putExtra("url", url);
                formIntent.putExtra("title", title);

                LoginActivity.this.startActivity(formIntent);
            }
        });

        findViewById(R.id.login_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login needs the app user UUID from the stored registration record; if the record
                // or its app user is missing, the click only logs an error and nothing visible
                // happens.
                AppUserRegistrationInformationManager appUserRegistrationInformationManager = AppUserRegistrationInformationManager.getInstance(LoginActivity.this);
                final AppUserRegistrationInformation appUserRegistrationInformation = appUserRegistrationInformationManager.readAppUserRegistrationInformation();
                if (appUserRegistrationInformation == null) {
                    TDLog.e("missing appUserRegistrationInformation");
                    return;
                }

                AppUser appUser = appUserRegistrationInformation.getAppUser();
                if (appUser == null) {
                    TDLog.e("missing appUser in appUserRegistrationInformation");
                    return;
                }

                String appUserUuid = appUser.getUuid();
                // Both fields are read as entered, with no trimming and no empty check, so empty
                // strings are sent to the server as they are.
                String userName = ((EditText) findViewById(R.id.login_user_name_editText)).getText().toString();
                String password = ((EditText) findViewById(R.id.login_password_editText)).getText().toString();

                // The connectivity check comes after the registration checks, so a missing record
                // is logged even when the device is offline.
                if (!NetworkingHelper.haveNetworkConnection(LoginActivity.this)) {
                    showNoInternetConnectionDialog();
                    return;
                }

                NetworkController.getInstance(LoginActivity.this).startUserLogin(new NetworkControllerResponder() {
                    @Override
                    public void requestDidFinish(NetworkController controller, AbstractNetworkRequest request) {
                        // The responder can be handed other request types; only a login request is
                        // handled.
                        if (request instanceof UserLoginNetworkRequest) {
                            // If the activity is already finishing, the response is dropped so no
                            // dialog or finish() is issued on a closing screen.
                            if (LoginActivity.this.isFinishing()) {
                                return;
                            }

                            // The wrapper is dereferenced directly, so a finished login request is
                            // expected to carry one.
                            final UserLoginResponseDataWrapper userLoginResponseDataWrapper = ((UserLoginNetworkRequest) request).getUserLoginResponseDataWrapper();
                            if (userLoginResponseDataWrapper.isSuccess()) {
                                // Only first name, last name, email address and chat token are
                                // copied from the response into the saved record.
                                final UserInformation userInformation = new UserInformation();
                                userInformation.setFirstName(userLoginResponseDataWrapper.getFirstName());
                                userInformation.setLastName(userLoginResponseDataWrapper.getLastName());
                                userInformation.setEmailAddress(userLoginResponseDataWrapper.getEmailAddress());
                                userInformation.setChatToken(userLoginResponseDataWrapper.getChatToken());
                                // Saving and finish() are posted to the UI thread because the
                                // callback may run on another thread.
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserInformationManager userInformationManager = UserInformationManager.getInstance(LoginActivity.this);
                                        userInformationManager.saveUserInformation(userInformation);

                                        // we consider the DoellkenBenefits shown when the user is logged in
                                        UserDataManager userDataManager = UserDataManager.getInstance(LoginActivity.this);
                                        userDataManager.saveBoolean("didShowDoellkenVorteile", true);

                                        // Closes login only after the user data and the flag are
                                        // saved, returning to the previous activity on the back
                                        // stack.
                                        finish();
                                    }
                                });
                            } else {
                                // The same error code is logged and passed to the API error dialog
                                // shown to the user.
                                TDLog.e("error while logging in. Error code: " + userLoginResponseDataWrapper.getErrorCode());
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.showApiErrorDialog(LoginActivity.this, userLoginResponseDataWrapper.getErrorCode());
                                    }
                                });
                            }
                        }
                    }
                }, appUserUuid, userName, password);
            }
        });

        findViewById(R.id.login_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkingHelper.haveNetworkConnection(LoginActivity.this)) {
                    showNoInternetConnectionDialog();
                    return;
                }

                Intent formIntent = new Intent(getApplicationContext(), DoellkenWebViewActivity.class);
                formIntent.putExtra("navigationBackandForward", false);
                // Unlike the password page, registration passes no title, disables auto
                // suggestions in the form and names a page-impression key for tracking.
                formIntent.putExtra("disableAutoSuggestionsInFormKey", true);
                formIntent.putExtra("url", UrlBuilder.buildLocalizedUrl("user/register/index.html"));
                formIntent.putExtra("trackPageImpressionKey", "DoellkenBenefits");

                LoginActivity.this.startActivity(formIntent);
            }
        });

        setupVersionTextView();
    }

    private void setupVersionTextView() {
        TextView versionTextView = findViewById(R.id.versionButton);
        versionTextView.setText(getResources().getString(R.string.version_string) + ": " + AppHelper.getAppVersion(this));
        versionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionTextTaps++;
                // Taps 1 to 8 only count; the ninth reaches 9, resets the counter and copies the
                // data, so taps 10 to 18 count toward the next trigger.
                if (versionTextTaps < 9) {
                    // we need at least 9 clicks for this feature
                    return;
                }
                versionTextTaps = 0;

                handleVersionTextTap();
            }
        });
    }

    private void handleVersionTextTap() {
        // copy the app version and the push token to the clipboard
        String appVersion = AppHelper.getAppVersion(this);
        UserDataManager userDataManager = UserDataManager.getInstance(this);

        // Falls back to an empty string when no push token was stored, so the clipboard then shows
        // fcmPushToken= with no value.
        String fcmPushToken = userDataManager.getString("googleCloudMessagingPushToken", "");
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("fcmPushToken", fcmPushToken);

        // The result is the version, a blank line, then the map's toString; for a token abc the
        // second part reads {fcmPushToken=abc}.
        String clipboardValue = appVersion + "\n\n" + dataMap.toString();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("App Info", clipboardValue);
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // pre-fill the user name
        UserDataManager userDataManager = UserDataManager.getInstance(this);
        // Runs on every resume, including after returning from the web view pages, so the field is
        // reset to the stored email address, or emptied if none is stored, replacing anything
        // typed before leaving.
        String userName = userDataManager.getString("USER_DATA_KEY_USER_EMAIL_ADDRESS", "");
        ((EditText) findViewById(R.id.login_user_name_editText)).setText(userName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up button is handled here; every other item goes to the base activity.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
