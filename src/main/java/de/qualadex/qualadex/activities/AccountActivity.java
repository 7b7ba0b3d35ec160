/*
 * Shows the signed-in user's name and email address and offers two account actions, deleting the
 * account and logging out. Each action first checks for a network connection, then reads the
 * stored registration record to get the user's uuid. Delete asks for confirmation in a dialog
 * before deleteUserAction sends its request; logout sends its request at once. Both give
 * NetworkController an anonymous responder that, on success, clears the stored user information
 * and moves to another screen, and otherwise shows the API error code in a dialog. A hidden tap
 * counter on the version label copies diagnostic details to the clipboard.
 */
package de.qualadex.qualadex.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import de.qualadex.qualadex.model.doellken.helper.UserDeleteResponseDataWrapper;
import de.qualadex.qualadex.model.doellken.helper.UserLogoutResponseDataWrapper;
import de.qualadex.qualadex.network.NetworkController;
import de.qualadex.qualadex.network.NetworkControllerResponder;
import de.qualadex.qualadex.network.requests.AbstractNetworkRequest;
import de.qualadex.qualadex.network.requests.UserDeleteNetworkRequest;
import de.qualadex.qualadex.network.requests.UserLogoutNetworkRequest;
import de.qualadex.qualadex.util.AppHelper;
import de.qualadex.qualadex.util.networking.NetworkingHelper;

import java.util.HashMap;

public class AccountActivity extends BaseDoellkenActivity {
    /**
     * Counts taps on the version label since details were last copied. It is reset to 0 on every
     * ninth tap, and as an instance field a recreated activity starts again at 0.
     */
    private int versionTextTaps = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before Lollipop the theme is swapped for one without action bar elevation. It is set
        // before setContentView so the inflated layout uses it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.AppTheme_NoActionBarElevation);
        }

        setContentView(R.layout.activity_account);

        // The result of getSupportActionBar is used without a null check, so this assumes the
        // theme supplies an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If no user information is stored, the name and email views keep the text the layout
        // gives them.
        UserInformation userInformation = UserInformationManager.getInstance(this).readUserInformation();
        if (userInformation != null) {
            String firstName = userInformation.getFirstName();
            String lastName = userInformation.getLastName();

            // The name is the first name plus a space, then the last name. First "Jan" with no
            // last name gives "Jan " with a trailing space, only "Berg" gives "Berg", and both
            // null give an empty string.
            String name = "";

            if (firstName != null) {
                name += firstName;
                name += " ";
            }

            if (lastName != null) {
                name += lastName;
            }

            TextView nameTextView = findViewById(R.id.account_name_textView);
            nameTextView.setText(name);

            TextView emailTextView = findViewById(R.id.account_email_textView);
            emailTextView.setText(userInformation.getEmailAddress());
        }

        View deleteUserButton = findViewById(R.id.account_delete_button);
        deleteUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection check runs before any dialog, so the user is never asked to
                // confirm a delete that cannot be sent. showNoInternetConnectionDialog posts a
                // sticky event that the base class turns into a dialog.
                if (!NetworkingHelper.haveNetworkConnection(AccountActivity.this)) {
                    showNoInternetConnectionDialog();
                    return;
                }

                AppUserRegistrationInformation appUserRegistrationInformation = AppUserRegistrationInformationManager
                        .getInstance(AccountActivity.this).readAppUserRegistrationInformation();

                // A missing registration record or app user only logs an error, so the tap has no
                // visible effect.
                if (appUserRegistrationInformation == null) {
                    TDLog.e("missing appUserRegistrationInformation");
                    return;
                }

                // Declared final so the positive-button listener below can capture it.
                final AppUser appUser = appUserRegistrationInformation.getAppUser();
                if (appUser == null) {
                    TDLog.e("missing appUser in appUserRegistrationInformation");
                    return;
                }

                String title = AccountActivity.this.getString(R.string.delete_user_dialog_title);
                String descriptionText = AccountActivity.this.getString(R.string.delete_user_dialog_description);

                AlertDialog.Builder builder;
                // Lollipop and newer use the platform Material light alert theme; older versions
                // use the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(AccountActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(AccountActivity.this);
                }

                builder.setTitle(title)
                        .setMessage(descriptionText)
                        .setPositiveButton(R.string.delete_user_dialog_submit_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button starts the delete. The cancel button,
                                // and dismissing via back since the dialog is cancelable, leave
                                // the account untouched.
                                deleteUserAction(appUser);
                            }
                        })
                        .setCancelable(true)
                        .setNegativeButton(R.string.delete_user_dialog_cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TDLog.i("User canceled delete action for account...");
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        View logoutButton = findViewById(R.id.account_logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs the same connection and registration checks as delete, but sends its
                // request without asking for confirmation.
                if (!NetworkingHelper.haveNetworkConnection(AccountActivity.this)) {
                    showNoInternetConnectionDialog();
                    return;
                }

                final AppUserRegistrationInformation appUserRegistrationInformation = AppUserRegistrationInformationManager
                        .getInstance(AccountActivity.this).readAppUserRegistrationInformation();

                if (appUserRegistrationInformation == null) {
                    TDLog.e("missing appUserRegistrationInformation");
                    return;
                }

                final AppUser appUser = appUserRegistrationInformation.getAppUser();
                if (appUser == null) {
                    TDLog.e("missing appUser in appUserRegistrationInformation");
                    return;
                }

                // The stored app user's uuid is the only value passed along with the logout
                // request.
                String uuid = appUser.getUuid();

                NetworkControllerResponder networkControllerResponder =
                        new NetworkControllerResponder() {
                            @Override
                            public void requestDidFinish(NetworkController networkController, AbstractNetworkRequest completedAbstractNetworkRequest) {
                                // The responder ignores any other request type. It also does
                                // nothing once the activity is finishing, so a late response does
                                // not start a screen from an activity that is closing.
                                if (completedAbstractNetworkRequest instanceof UserLogoutNetworkRequest) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    UserLogoutNetworkRequest userLogoutNetworkRequest = (UserLogoutNetworkRequest) completedAbstractNetworkRequest;
                                    final UserLogoutResponseDataWrapper userLogoutResponseDataWrapper = userLogoutNetworkRequest.getUserLogoutResponseDataWrapper();

                                    // A null response wrapper is dropped without navigation or an
                                    // error dialog.
                                    if (userLogoutResponseDataWrapper != null) {
                                        if (userLogoutResponseDataWrapper.isSuccess()) {
                                            // On success the stored user information is cleared
                                            // before LoginActivity starts, and finish removes this
                                            // screen. startActivity here goes through
                                            // BaseDoellkenActivity's override, which skips the
                                            // launch while a start is flagged as in progress.
                                            UserInformationManager.getInstance(AccountActivity.this).clearUserInformation();

                                            Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            TDLog.e("error while logging out. Error code: " + userLogoutResponseDataWrapper.getErrorCode());
                                            // runOnUiThread makes the error dialog run on the UI
                                            // thread, whichever thread delivers this callback.
                                            AccountActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogHelper.showApiErrorDialog(AccountActivity.this, userLogoutResponseDataWrapper.getErrorCode());
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        };

                // The call only starts the request; the result arrives later through the responder
                // above.
                NetworkController.getInstance(AccountActivity.this).startUserLogout(networkControllerResponder, uuid);
            }
        });

        setupVersionTextView();
    }

    /**
     * The label reads "<version_string>: <app version>" and also serves as the hidden trigger for
     * copying details.
     */
    private void setupVersionTextView() {
        TextView versionTextView = findViewById(R.id.versionButton);
        String versionString = getResources().getString(R.string.version_string);
        String appVersion = AppHelper.getAppVersion(this);
        versionTextView.setText(versionString + ": " + appVersion);
        versionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps one to eight only increase the count. The ninth resets it to 0 and copies
                // the details, so every further ninth tap copies again.
                versionTextTaps++;
                if (versionTextTaps < 9) {
                    return;
                }
                versionTextTaps = 0;
                handleVersionTextTap();
            }
        });
    }

    /**
     * Builds the app version, a blank line, then the map's text, such as "{fcmPushToken=abc}". The
     * token comes from UserDataManager under "googleCloudMessagingPushToken" and is an empty
     * string when none is saved. The result goes to the clipboard as plain text labelled "App
     * Info".
     */
    private void handleVersionTextTap() {
        String appVersion = AppHelper.getAppVersion(this);

        UserDataManager userDataManager = UserDataManager.getInstance(this);
        String pushToken = userDataManager.getString("googleCloudMessagingPushToken", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("fcmPushToken", pushToken);
        String details = appVersion + "\n\n" + map.toString();

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("App Info", details);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply finishes this activity. Every other item is
            // passed to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only from the confirmation dialog's positive button. It sends a delete request for
     * the user's uuid. On success it clears the stored user information and opens RootActivity,
     * not LoginActivity as logout does; on failure it shows the API error code.
     */
    private void deleteUserAction(AppUser appUser) {
        String uuid = appUser.getUuid();

        NetworkControllerResponder networkControllerResponder =
                new NetworkControllerResponder() {
                    @Override
                    public void requestDidFinish(NetworkController networkController, AbstractNetworkRequest completedAbstractNetworkRequest) {
                        // Uses the same guards as the logout responder: other request types and a
                        // finishing activity are ignored.
                        if (completedAbstractNetworkRequest instanceof UserDeleteNetworkRequest) {
                            if (isFinishing()) {
                                return;
                            }

                            UserDeleteNetworkRequest userDeleteNetworkRequest = (UserDeleteNetworkRequest) completedAbstractNetworkRequest;
                            final UserDeleteResponseDataWrapper userDeleteResponseDataWrapper = userDeleteNetworkRequest.getUserDeleteResponseDataWrapper();

                            if (userDeleteResponseDataWrapper != null) {
                                if (userDeleteResponseDataWrapper.isSuccess()) {
                                    UserInformationManager.getInstance(AccountActivity.this).clearUserInformation();

                                    Intent intent = new Intent(AccountActivity.this, RootActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    TDLog.e("error while logging out after deleting account. Error code: " + userDeleteResponseDataWrapper.getErrorCode());
                                    AccountActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogHelper.showApiErrorDialog(AccountActivity.this, userDeleteResponseDataWrapper.getErrorCode());
                                        }
                                    });
                                }
                            }
                        }
                    }
                };

        NetworkController.getInstance(this).startUserDelete(networkControllerResponder, uuid);
    }
}
