/*
 * Builds the app's start screen: a news entry with an unread badge, a list of feature entries, an
 * avatar button and two bottom sheets for support and further pages. onCreate sets the bar colours
 * and window flags, fills the screen through init, then may open the registration page once. Each
 * visible feature is controlled by ContentHelper.shouldDisplayContent, and each tap turns into an
 * Intent for another activity, usually a web view with a URL from UrlBuilder.buildLocalizedUrl.
 * The news badge count and the read markers for news live in UserDataManager under the keys
 * "badgeNumber", "lastReadAt" and "lastNewsUpdateAt". Entries that need an account go through
 * UserInformationManager.performLoggedInAction, and most online targets check the network first
 * and show the no-connection dialog instead.
 */
package de.qualadex.qualadex.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.decor.DecorFilterActivity;
import de.qualadex.qualadex.activities.download.DownloadCategoryListActivity;
import de.qualadex.qualadex.activities.product.ProductFloorFilterActivity;
import de.qualadex.qualadex.dialogs.InformationDialog;
import de.qualadex.qualadex.events.WebPageNoInternetConnectionDialogEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.AppUserRegistrationInformationManager;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.manager.UserInformationManager;
import de.qualadex.qualadex.manager.user.UserDataManager;
import de.qualadex.qualadex.model.doellken.AppUser;
import de.qualadex.qualadex.model.doellken.AppUserRegistrationInformation;
import de.qualadex.qualadex.model.doellken.helper.DoellkenEvent;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.ContentHelper;
import de.qualadex.qualadex.util.networking.NetworkingHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RootActivity extends BaseDoellkenActivity
{

	/**
	 * Order matters here: the layout must be set before any findViewById, and init must run before
	 * openRegisterScreenIfNeeded so the screen is filled even when a registration page is started
	 * on top of it.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);

		setStandardActionBarAndStatusBarColor();

		// The news block is a fixed part of the layout, not built by initContent, so it is hidden
		// here by visibility; initNews applies the same check again.
		if (!ContentHelper.shouldDisplayContent(ContentHelper.Content.News)) {
			findViewById(R.id.llNews).setVisibility(View.GONE);
		}

		// On API 23 and up the light-status-bar flag is added so status icons are drawn dark; on
		// API 21 to 22 only the fullscreen-layout flags are set, which let the content extend
		// under the status bar. Below API 21 nothing changes.
		View rootView = findViewById(R.id.rootView);
		if( rootView != null )
		{
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				rootView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
			}
			else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			{
				rootView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
			}
		}

		init();

		openRegisterScreenIfNeeded();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/*
	 * Initializes the news section, the news badge, the content items and the avatar icon.
	 */
	private void init()
	{
		initNews();
		initNewsBadge();
		initContent();
		initAvatarIcon();
	}

	/**
	 * Inflates one list entry without a parent, so the caller must add it to a container.
	 * drawableId, textId and hintTextId must be resource ids, because setImageResource and
	 * setText(int) resolve them.
	 */
	private ConstraintLayout getSectionItem(int drawableId, int textId, int hintTextId, boolean showNewBadge, View.OnClickListener clickListener)
	{
		ConstraintLayout sectionItem = (ConstraintLayout) getLayoutInflater().inflate(R.layout.root_section_item, null, false);
		ImageView iconImageView = sectionItem.findViewById(R.id.iconImageView);
		TextView titleTextView = sectionItem.findViewById(R.id.titleTextView);
		TextView hintTextView = sectionItem.findViewById(R.id.hintTextView);
		ConstraintLayout newBadgeContainer = sectionItem.findViewById(R.id.newBadgeContainer);

		iconImageView.setImageResource(drawableId);
		titleTextView.setText(textId);
		hintTextView.setText(hintTextId);

		// INVISIBLE rather than GONE keeps the badge's space, so entries with and without a badge
		// line up the same.
		if( showNewBadge )
			newBadgeContainer.setVisibility(View.VISIBLE);
		else
			newBadgeContainer.setVisibility(View.INVISIBLE);

		sectionItem.setOnClickListener(clickListener);

		return sectionItem;
	}

	/**
	 * The divider, end section and services headline are static layouts; each call returns a new
	 * instance because a view can only have one parent.
	 */
	private ConstraintLayout getSectionDivider()
	{
		return (ConstraintLayout) getLayoutInflater().inflate(R.layout.root_section_divider, null, false);
	}

	private ConstraintLayout getEndSection()
	{
		return (ConstraintLayout) getLayoutInflater().inflate(R.layout.root_end_section, null, false);
	}

	private ConstraintLayout getServicesHeadline()
	{
		return (ConstraintLayout) getLayoutInflater().inflate(R.layout.root_section_services_headline, null, false);
	}

	/**
	 * Builds the entry for the next event, or returns null when UserDataManager has none; the
	 * layout is inflated before that check and is dropped in the null case.
	 */
	private ConstraintLayout getEventItem(boolean showNewBadge, View.OnClickListener clickListener)
	{
		ConstraintLayout sectionItem = (ConstraintLayout) getLayoutInflater().inflate(R.layout.root_section_event_item, null, false);
		TextView eventTitleTextView = sectionItem.findViewById(R.id.eventTitleTextView);
		TextView eventDateAndLocationTextView = sectionItem.findViewById(R.id.eventDateAndLocationTextView);
		ConstraintLayout eventNewBadgeContainer = sectionItem.findViewById(R.id.eventNewBadgeContainer);
		DoellkenEvent nextEvent = UserDataManager.getInstance(this).getNextEvent();

		if( nextEvent == null )
			return null;

		// Missing title, start date or city each become an empty string, so the hint below still
		// formats; with only a city set, the date slot in the hint is simply empty.
		String title = nextEvent.getTitle() != null ? nextEvent.getTitle() : "";
		// The date pattern comes from a string resource, so its format can differ per locale; the
		// first %s of the hint resource receives this date and the second the city.
		String startDate = nextEvent.getStartDate() != null ? new SimpleDateFormat(getString(R.string.events_next_event_hint_date_format)).format(nextEvent.getStartDate()) : "";
		String location = nextEvent.getCity() != null ? nextEvent.getCity() : "";
		String date = String.format(getString(R.string.events_next_event_hint), startDate, location);

		eventTitleTextView.setText(title);
		eventDateAndLocationTextView.setText(date);

		if( showNewBadge )
			eventNewBadgeContainer.setVisibility(View.VISIBLE);
		else
			eventNewBadgeContainer.setVisibility(View.INVISIBLE);

		sectionItem.setOnClickListener(clickListener);

		return sectionItem;
	}

	/**
	 * init the navigation items
	 */
	private void initContent()
	{
		View sectionItem;
		// removeAllViews makes this method safe to call again: the list is rebuilt from scratch
		// rather than appended to.
		LinearLayout contentContainer = findViewById(R.id.contentContainer);

		contentContainer.removeAllViews();

		// Each enabled feature adds its entry followed by a divider, in this fixed order. The
		// event entry adds no divider of its own, and the glue calculator, when shown, is closed
		// by the end section instead of a divider.
		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.Products)) {
			sectionItem = getSectionItem(R.drawable.icon_products, R.string.section_products, R.string.section_products_hint, false, getProductsOnClickListener());
			contentContainer.addView(sectionItem);
			sectionItem = getSectionDivider();
			contentContainer.addView(sectionItem);
		}

		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.Decors)) {
			sectionItem = getSectionItem(R.drawable.icon_decor, R.string.section_decor, R.string.section_decor_hint, false, getDecorsOnClickListener());
			contentContainer.addView(sectionItem);
			sectionItem = getSectionDivider();
			contentContainer.addView(sectionItem);
		}

		// The services headline is added whatever the content flags say, so it appears even if no
		// service entry below is shown.
		sectionItem = getServicesHeadline();
		contentContainer.addView(sectionItem);

		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.Events)) {
			// The event entry is asked for with the new-badge flag on and is skipped when there is
			// no next event.
			ConstraintLayout eventItem = getEventItem(true, getEventsOnClickListener());

			if( eventItem != null )
				contentContainer.addView(eventItem);
		}

		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.Loaners)) {
			sectionItem = getSectionItem(R.drawable.ic_dashboard_leihgeraete, R.string.section_loaner, R.string.section_loaner_hint, true, getLoanerOnClickListener());
			contentContainer.addView(sectionItem);
			sectionItem = getSectionDivider();
			contentContainer.addView(sectionItem);
		}

		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.SampleRequest)) {
			sectionItem = getSectionItem(R.drawable.ic_dashboard_muster_anfordern, R.string.section_request_sample, R.string.section_request_sample_hint, false, getRequestSampleOnClickListener());
			contentContainer.addView(sectionItem);
			sectionItem = getSectionDivider();
			contentContainer.addView(sectionItem);
		}

		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.Repairservice)) {
			sectionItem = getSectionItem(R.drawable.ic_dashboard_reparaturservice, R.string.section_repairs, R.string.section_repairs_hint, true, getRepairServiceOnClickListener());
			contentContainer.addView(sectionItem);
			sectionItem = getSectionDivider();
			contentContainer.addView(sectionItem);
		}

		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.TipsAndTricks)) {
			sectionItem = getSectionItem(R.drawable.ic_dashboard_tipps_tricks, R.string.section_tipsandtricks, R.string.section_tipsandtricks_hint, false, getTippsAndTricksOnClickListener());
			contentContainer.addView(sectionItem);
			sectionItem = getSectionDivider();
			contentContainer.addView(sectionItem);
		}

		if (ContentHelper.shouldDisplayContent(ContentHelper.Content.GlueCalculator)) {
			sectionItem = getSectionItem(R.drawable.ic_dashboard_klebstoffrechner, R.string.section_glue_calculator, R.string.section_glue_calculator_hint, true, getGlueCalculatorOnClickListener());
			contentContainer.addView(sectionItem);
			sectionItem = getEndSection();
			contentContainer.addView(sectionItem);
		}
	}

	private void initAvatarIcon()
	{
		// The account screen opens only through the logged-in callback of performLoggedInAction.
		findViewById(R.id.ivAvatar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserInformationManager.getInstance(RootActivity.this).performLoggedInAction(new UserInformationManager.UserLoggedInListener()
				{
					@Override
					public void userIsLoggedIn()
					{
						startActivity(new Intent(RootActivity.this, AccountActivity.class));
					}
				});
			}
		});
	}

	/**
	 * Initialize the newsFeed section.
	 */
	private void initNews()
	{
		// Tapping the news block runs the listener from getNewsOnClickListener, which also clears
		// the badge.
		View view = findViewById(R.id.llNews);
		view.setOnClickListener(getNewsOnClickListener());

		if (!ContentHelper.shouldDisplayContent(ContentHelper.Content.News))
			view.setVisibility(View.GONE);
	}

	/**
	 * Refresh the News badge with the stored number
	 */
	private void initNewsBadge()
	{
		// The count is stored as a string with "0" as default, so a missing value hides the badge;
		// the stored text must be a decimal integer for Integer.valueOf to parse it.
		String badgeNumberString = UserDataManager.getInstance(this).getString("badgeNumber", "0");
		setNumberBadge(Integer.valueOf(badgeNumberString));
	}


	private View.OnClickListener getProductsOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RootActivity.this.getApplicationContext(), ProductFloorFilterActivity.class);
				RootActivity.this.startActivity(intent);
			}
		};
	}

	private View.OnClickListener getDecorsOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RootActivity.this.getApplicationContext(), DecorFilterActivity.class);
				RootActivity.this.startActivity(intent);
			}
		};
	}

	/**
	 * Tips and tricks open the download category list, not a page of their own.
	 */
	private View.OnClickListener getTippsAndTricksOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(RootActivity.this.getApplicationContext(), DownloadCategoryListActivity.class);
				RootActivity.this.startActivity(i);
			}
		};
	}

	private View.OnClickListener getLoanerOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The body runs only as the userIsLoggedIn callback, so the network check and URL
				// building below happen after the login gate.
				UserInformationManager.getInstance(RootActivity.this).performLoggedInAction(new UserInformationManager.UserLoggedInListener()
				{
					@Override
					public void userIsLoggedIn()
					{
						// Without a network the no-connection dialog is shown and nothing is
						// opened.
						if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
						{
							showNoInternetConnectionDialog();
							return;
						}

						// The user's uuid forms part of the URL, so a missing registration record
						// or missing app user ends the tap silently with no message.
						AppUserRegistrationInformation appUserRegistrationInformation = AppUserRegistrationInformationManager.getInstance(RootActivity.this.getApplicationContext()).readAppUserRegistrationInformation();

						if( appUserRegistrationInformation == null )
							return;

						AppUser appUser = appUserRegistrationInformation.getAppUser();

						if( appUser == null )
							return;

						// For uuid abc the relative path is "loaners/abc/index.html", which
						// UrlBuilder then turns into the full localized URL.
						String url = UrlBuilder.buildLocalizedUrl("loaners/" + appUser.getUuid() + "/index.html");
						String title = RootActivity.this.getString(R.string.webview_title_loaners);

						// This web view reads capitalised keys such as "Title" and "TargetUrl",
						// unlike the other web view in this class, which gets lowercase "url" and
						// "title"; the keys have to match the activity being started.
						Intent intent = new Intent(RootActivity.this.getApplicationContext(), WebAppWebViewActivity.class);
						intent.putExtra("Title", title);
						intent.putExtra("TargetUrl", url);
						intent.putExtra("NavigationBackAndForward", false);
						intent.putExtra("BackNavigationButtonWithCloseIcon", false);
						intent.putExtra("TRACK_PAGE_IMPRESSION_KEY", "Loaners");
						RootActivity.this.startActivity(intent);
					}
				});
			}
		};
	}

	/**
	 * Same flow as the loaner entry with the path "events/<uuid>/index.html" and the tracking key
	 * "Events".
	 */
	private View.OnClickListener getEventsOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserInformationManager.getInstance(RootActivity.this).performLoggedInAction(new UserInformationManager.UserLoggedInListener()
				{
					@Override
					public void userIsLoggedIn()
					{
						if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
						{
							showNoInternetConnectionDialog();
							return;
						}

						AppUserRegistrationInformation appUserRegistrationInformation = AppUserRegistrationInformationManager.getInstance(RootActivity.this.getApplicationContext()).readAppUserRegistrationInformation();

						if( appUserRegistrationInformation == null )
							return;

						AppUser appUser = appUserRegistrationInformation.getAppUser();

						if( appUser == null )
							return;

						String url = UrlBuilder.buildLocalizedUrl("events/" + appUser.getUuid() + "/index.html");
						String title = RootActivity.this.getString(R.string.webview_title_events);

						Intent intent = new Intent(RootActivity.this.getApplicationContext(), WebAppWebViewActivity.class);
						intent.putExtra("Title", title);
						intent.putExtra("TargetUrl", url);
						intent.putExtra("NavigationBackAndForward", false);
						intent.putExtra("BackNavigationButtonWithCloseIcon", false);
						intent.putExtra("TRACK_PAGE_IMPRESSION_KEY", "Events");
						RootActivity.this.startActivity(intent);
					}
				});
			}
		};
	}

	private View.OnClickListener getRequestSampleOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RootActivity.this.getApplicationContext(), RequestSampleHelpActivity.class);
				RootActivity.this.startActivity(intent);
			}
		};
	}

	private View.OnClickListener getRepairServiceOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same flow as the loaner entry with the path "repairservice/<uuid>/index.html"
				// and the tracking key "RepairService".
				UserInformationManager.getInstance(RootActivity.this).performLoggedInAction(new UserInformationManager.UserLoggedInListener()
				{
					@Override
					public void userIsLoggedIn()
					{
						if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
						{
							showNoInternetConnectionDialog();
							return;
						}

						AppUserRegistrationInformation appUserRegistrationInformation = AppUserRegistrationInformationManager.getInstance(RootActivity.this.getApplicationContext()).readAppUserRegistrationInformation();

						if( appUserRegistrationInformation == null )
							return;

						AppUser appUser = appUserRegistrationInformation.getAppUser();

						if( appUser == null )
							return;

						String url = UrlBuilder.buildLocalizedUrl("repairservice/" + appUser.getUuid() + "/index.html");
						String title = RootActivity.this.getString(R.string.webview_title_repair_service);

						Intent intent = new Intent(RootActivity.this.getApplicationContext(), WebAppWebViewActivity.class);
						intent.putExtra("Title", title);
						intent.putExtra("TargetUrl", url);
						intent.putExtra("NavigationBackAndForward", false);
						intent.putExtra("BackNavigationButtonWithCloseIcon", false);
						intent.putExtra("TRACK_PAGE_IMPRESSION_KEY", "RepairService");
						RootActivity.this.startActivity(intent);
					}
				});
			}
		};
	}

	private View.OnClickListener getGlueCalculatorOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RootActivity.this.getApplicationContext(), GlueCalculatorActivity.class);
				RootActivity.this.startActivity(intent);
			}
		};
	}

	/**
	 * Opens the news list and marks news as read; the news entry has no login gate.
	 */
	private View.OnClickListener getNewsOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When offline, a sticky WebPageNoInternetConnectionDialogEvent carrying title and
				// message is posted on the event bus instead of a dialog being shown here, and the
				// stored read state stays unchanged.
				if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
				{
					String title = getResources().getString(R.string.connection_lost);
					String message = getResources().getString(R.string.no_connection_news_message);
					DoellkenEventbus.getInstance()
							.postSticky(new WebPageNoInternetConnectionDialogEvent(true, title, message));
				}
				else
				{
					UserDataManager userDataManager = UserDataManager.getInstance(RootActivity.this);

					Intent intent = new Intent(RootActivity.this.getApplicationContext(), DoellkenWebViewActivity.class);
					// This web view gets lowercase keys ("navigationBackandForward", "url",
					// "title", "trackPageImpressionKey").
					intent.putExtra("navigationBackandForward", true);

					UrlBuilder.buildLocalizedUrl("rss");
					// The URL ends in the previous read time in whole seconds: Date.getTime()
					// gives milliseconds and integer division by 1000 drops the rest, so 90,500 ms
					// becomes "rss/index/90", and with no stored value Date(0) gives
					// "rss/index/0". It has to be built before lastReadAt is overwritten below, or
					// it would carry the new time.
					String targetUrlWithTimestamp = UrlBuilder.buildLocalizedUrl("rss/index/" + String.valueOf(userDataManager.getDate("lastReadAt", new Date(0)).getTime() / 1000));
					String title = getString(R.string.webview_title_news);

					intent.putExtra("url", targetUrlWithTimestamp);
					intent.putExtra("title", title);
					intent.putExtra("trackPageImpressionKey", "Newslist");

					// Marks everything up to the last known news update as read, clears the stored
					// count and hides the on-screen badge before opening the list.
					userDataManager.saveDate("lastReadAt", userDataManager.getDate("lastNewsUpdateAt", new Date(0)));
					userDataManager.saveString("badgeNumber", "0");
					resetNumberBadge();
					RootActivity.this.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Open the support bottom sheet
	 */
	public void openSupportBottomSheet(View v){

		/**
		 * Sheet view
		 */
		View sheetView = getLayoutInflater().inflate(R.layout.support_bottom_sheet, null);

		//UI view
		TextView tvCallHotline = sheetView.findViewById(R.id.call_hotline_button);
		TextView tvMailSupport = sheetView.findViewById(R.id.email_support_button);


		// A plain Dialog shaped as a bottom sheet: the style sets its look, and the width fills
		// the screen, the height wraps the content and gravity pins it to the bottom. It is shown
		// first and its buttons get their handlers afterwards.
		final Dialog mBottomSheetDialog = new Dialog (RootActivity.this, R.style.MaterialDialogSheet);
		mBottomSheetDialog.setContentView (sheetView);
		mBottomSheetDialog.setCancelable (true);
		mBottomSheetDialog.getWindow ().setLayout (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.getWindow ().setGravity (Gravity.BOTTOM);
		mBottomSheetDialog.show();

		// A hidden button gets no listener; a visible one closes the sheet before starting the
		// mail or dial action.
		if (!ContentHelper.shouldDisplayContent(ContentHelper.Content.SupportEmail))
			tvMailSupport.setVisibility(View.GONE);
		else
			tvMailSupport.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					mBottomSheetDialog.dismiss();
					onEmailContactClickListener(v);
				}
			});
		if (!ContentHelper.shouldDisplayContent(ContentHelper.Content.CallHotline))
			tvCallHotline.setVisibility(View.GONE);
		else
			tvCallHotline.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					mBottomSheetDialog.dismiss();
					onTelContactClickListener(v);
				}
			});
		}

	/**
	 * Open the more bottom sheet
	 */
	public void openMoreBottomSheet(View v){

		/**
		 * Sheet view
		 */
		View sheetView = getLayoutInflater().inflate(R.layout.more_bottom_sheet, null);

		//UI view
		TextView tvVorteile = sheetView.findViewById(R.id.vorteileButton);
		TextView tvImpressum = sheetView.findViewById(R.id.impressumButton);
		TextView tvInformationObligation = sheetView.findViewById(R.id.informationObligationButton);
		TextView tvAgb = sheetView.findViewById(R.id.AGBButton);
		TextView tvDatenschutz = sheetView.findViewById(R.id.privacy_button);

		// A logged-in user does not get the benefits button, because that button leads to the
		// registration page.
		if( true == UserInformationManager.getInstance(this).isUserLoggedIn() )
		{
			//The user has allready regsitered, so hide empty the space.
			tvVorteile.setVisibility(View.GONE);
		}
		// Same bottom-sheet setup as the support sheet.
		final Dialog mBottomSheetDialog = new Dialog (RootActivity.this, R.style.MaterialDialogSheet);
		mBottomSheetDialog.setContentView (sheetView);
		mBottomSheetDialog.setCancelable (true);
		mBottomSheetDialog.getWindow ().setLayout (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.getWindow ().setGravity (Gravity.BOTTOM);
		mBottomSheetDialog.show();

		// Every button in this sheet first closes the sheet and then checks the network, so when
		// offline the sheet is gone and only the no-connection dialog stays.
		tvVorteile.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				mBottomSheetDialog.dismiss();
				if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
				{
					showNoInternetConnectionDialog();
					return;
				}
				// openRegisterActivity checks the network again on its own, because it is also
				// called from openRegisterScreenIfNeeded.
				openRegisterActivity();
			}
		});
		tvImpressum.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				mBottomSheetDialog.dismiss();
				if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
				{
					showNoInternetConnectionDialog();
					return;
				}

				// The imprint, information-obligation, terms and privacy buttons differ only in
				// their relative page path and title resource; none sets a tracking key, and
				// back-and-forward navigation is turned off.
				Intent intent = new Intent(RootActivity.this.getApplicationContext(), DoellkenWebViewActivity.class);
				intent.putExtra("navigationBackandForward", false);

				String targetUrl = UrlBuilder.buildLocalizedUrl("htmlpage/imprint.html");
				String title = getString(R.string.webview_title_imprint);

				intent.putExtra("url", targetUrl);
				intent.putExtra("title", title);
				RootActivity.this.startActivity(intent);
			}
		});
		tvInformationObligation.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				mBottomSheetDialog.dismiss();
				if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
				{
					showNoInternetConnectionDialog();
					return;
				}

				Intent intent = new Intent(RootActivity.this.getApplicationContext(), DoellkenWebViewActivity.class);
				intent.putExtra("navigationBackandForward", false);

				String targetUrl = UrlBuilder.buildLocalizedUrl("htmlpage/information_obligation.html");
				String title = getString(R.string.webview_title_information_obligation);

				intent.putExtra("url", targetUrl);
				intent.putExtra("title", title);
				RootActivity.this.startActivity(intent);
			}
		});
		tvAgb.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				mBottomSheetDialog.dismiss();
				if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
				{
					showNoInternetConnectionDialog();
					return;
				}

				Intent intent = new Intent(RootActivity.this.getApplicationContext(), DoellkenWebViewActivity.class);
				intent.putExtra("navigationBackandForward", false);

				String targetUrl = UrlBuilder.buildLocalizedUrl("htmlpage/terms.html");
				String title = getString(R.string.webview_title_terms);

				intent.putExtra("url", targetUrl);
				intent.putExtra("title", title);
				RootActivity.this.startActivity(intent);
			}
		});
		tvDatenschutz.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				mBottomSheetDialog.dismiss();
				if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
				{
					showNoInternetConnectionDialog();
					return;
				}

				Intent intent = new Intent(RootActivity.this.getApplicationContext(), DoellkenWebViewActivity.class);
				intent.putExtra("navigationBackandForward", false);

				String targetUrl = UrlBuilder.buildLocalizedUrl("htmlpage/privacy.html");
				String title = getString(R.string.webview_title_privacy);

				intent.putExtra("url", targetUrl);
				intent.putExtra("title", title);
				RootActivity.this.startActivity(intent);
			}
		});
	}


	/**
	 * Handle the chatbutton click
	 */
	public void onChatClickListener(View v)
	{
		onSupportChatClicked();
	}

	/**
	 * Open DoellkenChatActivity
	 */
	private void onSupportChatClicked()
	{		
		// The chat opens only after the login gate and a network check, in that order.
		UserInformationManager.getInstance(this).performLoggedInAction(new UserInformationManager.UserLoggedInListener()
		{
			@Override
			public void userIsLoggedIn()
			{
				if(!NetworkingHelper.haveNetworkConnection(RootActivity.this))
				{
					showNoInternetConnectionDialog();
					return;
				}

				Intent intent = new Intent(RootActivity.this, DoellkenChatActivity.class);
				startActivity(intent);
			}
		});
	}

	/***
	 * Handle the phonebutton click
	 */
	public void onTelContactClickListener(View v)
	{
		// The number is fixed in code rather than read from resources, and the "tel:" scheme makes
		// Uri.parse give a telephone URI.
		String strUri = "tel:" + "+49 30/1234567";

		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strUri));
		startActivity(intent);
	}

	/**
	 * Handle the emailbutton click
	 */
	public void onEmailContactClickListener(View v)
	{
		String emailSubject = getResources().getString(R.string.email_subject);
		String emailBody = getResources().getString(R.string.email_body);
		String emailAddress = getResources().getString(R.string.doellken_email);

		// ACTION_SENDTO with a mailto URI asks for mail apps only; subject and body come from
		// string resources.
		Intent emailIntent = new Intent (Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + emailAddress));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

		// If no installed app can take the intent, an information dialog explains this instead of
		// startActivity being called, which would otherwise fail.
		if (emailIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(emailIntent);
		}
		else
		{
			String title = getString(R.string.dialog_no_mail_app_installed_title);
			String message = getString(R.string.dialog_no_mail_app_installed_message);

			InformationDialog informationDialog = new InformationDialog();
			informationDialog.setTitle(title);
			informationDialog.setMessage(message);
			informationDialog.show(getSupportFragmentManager(), InformationDialog.class.getSimpleName());
		}

		// The contact impression is tracked in both branches, even when no mail app was found.
		TrackingManager.getInstance(this).trackContactPageImpression();
	}

	/**
	 * Sets the number badge to 0 to hide it in the UI.
	 */
	public void resetNumberBadge()
	{
		setNumberBadge(0);
	}

	/**
	 * Sets the number of the number badge, which displays the newsletterCount. 0 hides the badge.
	 */
	public void setNumberBadge(int newsletterCount){
		// Both views are looked up on every call. The error is only logged and the method carries
		// on, so both views must exist in the current layout.
		LinearLayout llNewsTopLayer = findViewById(R.id.llNewsTopLayer);
		TextView tvBadgeNumber = findViewById(R.id.tvBadgeNumber);
		if(llNewsTopLayer == null || tvBadgeNumber == null){
			TDLog.e("Could not find either llNewsTopLayer or tvBadgeNumber. So it is not possible to set NumberBadge ");
		}
		// Counts above 99 show as "99", so 150 shows "99" and 5 shows "5".
		String value = "" + newsletterCount;
		if(newsletterCount > 99) {
			value = "99";
		}
		// Zero or a negative count hides the top layer with INVISIBLE, keeping its layout space.
		if(newsletterCount > 0) {
			tvBadgeNumber.setText(value);
			llNewsTopLayer.setVisibility(View.VISIBLE);
		}
		else
		{
			llNewsTopLayer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the Doellken-Vorteile activity
	 */
	private void openRegisterActivity(){
		/**
		 * First check for Internet connecten
		 */
		if(!NetworkingHelper.haveNetworkConnection(this))
		{
			showNoInternetConnectionDialog();
			return;
		}
		Intent intent = new Intent(RootActivity.this.getApplicationContext(), DoellkenWebViewActivity.class);
		intent.putExtra("navigationBackandForward", false);
		intent.putExtra("disableAutoSuggestionsInFormKey", true);

		String targetUrl = UrlBuilder.buildLocalizedUrl("user/register/index.html");
		intent.putExtra("url", targetUrl);
		intent.putExtra("trackPageImpressionKey", "DoellkenBenefits");

		RootActivity.this.startActivity(intent);
	}


	/***
	 * Opens the Doellken-Vorteile screen if it is required.
	 */
	public void openRegisterScreenIfNeeded(){
		// With no network nothing is read or stored, so the first-start flag stays set until a
		// start with a connection.
		if(!NetworkingHelper.haveNetworkConnection(this))
		{
			return;
		}
		UserDataManager userDataManager = UserDataManager.getInstance(this);
		// On the first start with a network only the flag is cleared. On the next start with a
		// network the registration page opens once and "didShowDoellkenVorteile" is set first, so
		// it never opens again; it is set even though openRegisterActivity could still stop at its
		// own network check.
		if (userDataManager.getBoolean("isFirstStart", true)) {
			//is first start
			userDataManager.saveBoolean("isFirstStart", false);			
		}
		else
		{
			if(userDataManager.getBoolean("didShowDoellkenVorteile", false) == false) {
				userDataManager.saveBoolean("didShowDoellkenVorteile", true);
				openRegisterActivity();
			}
		}

	}

	private void setStandardActionBarAndStatusBarColor()
	{
		// The action bar and the status bar get the same orange_100 colour; the action bar is
		// skipped when the theme has none.
		ActionBar actionBar = getSupportActionBar();

		// default orange status bar
		if( actionBar != null )
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.orange_100)));

		changeStatusBarColor(R.color.orange_100);
	}

	private void changeStatusBarColor(int statusBarColor)
	{
		// Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
		// status bar colour.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			Window window = this.getWindow();

			if( window != null )
				window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), statusBarColor));
		}
	}
}
