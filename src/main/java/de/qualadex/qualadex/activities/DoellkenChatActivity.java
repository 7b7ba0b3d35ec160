package de.qualadex.qualadex.activities;

import android.os.Bundle;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.model.doellken.UserInformation;
import de.qualadex.qualadex.network.util.UrlBuilder;

/**
 * The support chat: the backend's chat page for the chat token that the login stored, shown in the
 * web-app container like the loaners, events and repair service pages.
 */
public class DoellkenChatActivity extends WebAppWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UserInformation userInformation = UserInformationManager.getInstance(this).readUserInformation();
        String chatToken = userInformation == null ? null : userInformation.getChatToken();
        getIntent().putExtra(Extra.TITLE, getString(R.string.webview_title_chat));
        getIntent().putExtra(Extra.TARGET_URL, UrlBuilder.buildLocalizedUrl("chat/" + chatToken + "/index.html"));
        super.onCreate(savedInstanceState);
    }
}
