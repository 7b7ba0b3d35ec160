/*
 * Shows one level of a download category tree as a list. The parent category's uid and name come
 * from the launching intent's extras and stay null for the top level. The categories are loaded
 * through the download item manager and delivered on the main thread, then reordered by a fixed
 * list of names for each language and poured into a lazily created adapter that was bound to the
 * list view before any data arrived. Tapping a row starts the video grid, this same activity one
 * level deeper, or the plain item list, each with the tapped category's uid and name as extras.
 */
package de.qualadex.qualadex.activities.download;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.BaseDoellkenActivity;
import de.qualadex.qualadex.activities.DoellkenWebViewActivity;
import de.qualadex.qualadex.adapter.DownloadCategoriesAdapter;
import de.qualadex.qualadex.events.WebPageNoInternetConnectionDialogEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.DownloadItemManager;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.model.doellken.entities.DownloadCategory;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.LocaleHelper;
import de.qualadex.qualadex.util.networking.NetworkingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Download categories overview activity.
 * Shows the tips&tricks overview on the first call. After selecting a category,
 * a new activity {@link DownloadCategoryGridActivity}, {@link DownloadItemListActivity}
 * or another {@link DownloadCategoryListActivity} is opened.
 */
public class DownloadCategoryListActivity extends BaseDoellkenActivity {


    // fields

    public static final String KEY_DOWNLOAD_CATEGORY_UID = "downloadCategoryUid";
    public static final String KEY_DOWNLOAD_CATEGORY_NAME = "downloadCategoryName";

    /**
     * Maps the API locale to the localized name of the application videos category, which
     * categoryShouldUseVideoGrid compares parent names against. A locale missing here yields null,
     * so no category gets the grid in that locale.
     */
    private static final HashMap<String, String> APPLICATION_VIDEOS_DOWNLOAD_CATEGORY = new HashMap<String, String>() {{
       put("en", "Application videos");
       put("de", "Verarbeitungsvideos");
    }};



    /**
     * Both stay null when the activity is opened without extras; that null pair is what onResume
     * uses to tell the top level from a subcategory, and the null uid is passed on as-is when
     * loading categories.
     */
    private String downloadCategoryUid = null;
    private String downloadCategoryName = null;

    private ListView downloadCategoriesListView;
    private DownloadCategoriesAdapter downloadCategoriesAdapter;

    /**
     * Remains null until the first result arrives, and initDownloadCategoriesAdapter ignores it
     * while null.
     */
    private List<DownloadCategory> downloadCategories;











    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_category_list);



        // Must run before init, because the action bar title and the category request both read
        // the fields set here.
        getExtras();

        bindViews();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // With neither uid nor name, the top-level overview impression is tracked; otherwise the
        // category impression gets both values, even if only one of them was supplied.
        if(downloadCategoryName == null && downloadCategoryUid == null)
            TrackingManager.getInstance(this).trackTippsAndTricksPageImpression();
        else
            TrackingManager.getInstance(this).trackTippsAndTricksCategoryPageImpression(downloadCategoryName,downloadCategoryUid);
    }






    private void getExtras() {
        Bundle extras = getIntent().getExtras();

        if(extras == null)
            return;

        // A missing key leaves the field at its previous value instead of overwriting it with
        // null.
        String downloadCategoryUidFromExtras = extras.getString(KEY_DOWNLOAD_CATEGORY_UID);

        if(downloadCategoryUidFromExtras != null)
            downloadCategoryUid = downloadCategoryUidFromExtras;


        String downloadCategoryNameFromExtras = extras.getString(KEY_DOWNLOAD_CATEGORY_NAME);
        if(downloadCategoryNameFromExtras != null)
            downloadCategoryName = downloadCategoryNameFromExtras;
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // home button: go back
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }









    public ListView getDownloadCategoriesListView() {
        return downloadCategoriesListView;
    }

    public void setDownloadCategoriesListView(ListView downloadCategoriesListView) {
        this.downloadCategoriesListView = downloadCategoriesListView;
    }




    // private methods / views

    private void bindViews() {
        this.downloadCategoriesListView = (ListView)findViewById(R.id.downloadCategoryListView);

        LinearLayout faqLayout = (LinearLayout)findViewById(R.id.faqLayout);
        faqLayout.setOnClickListener(getFaqOnClickListener());
    }



    /**
     * Without a network connection, posts a no-connection dialog event carrying localized title
     * and message and returns without opening anything. Otherwise it starts the web view on the
     * localized FAQ redirect URL, with back and forward navigation enabled and a tracking key.
     */
    private View.OnClickListener getFaqOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open faq
                TDLog.w("TODO: open FAQ web page (downloadCategories)");

                if(!NetworkingHelper.haveNetworkConnection(DownloadCategoryListActivity.this)) {
                    String noConnectionTitle = getResources().getString(R.string.connection_lost);
                    String noConnectionMessage = getResources().getString(R.string.no_connection_faq_message);
                    DoellkenEventbus.getInstance().postSticky(new WebPageNoInternetConnectionDialogEvent(true, noConnectionTitle, noConnectionMessage));
                    return;
                }

                //open
                Intent intentFaqWebView = new Intent(getApplicationContext(), DoellkenWebViewActivity.class);
                intentFaqWebView.putExtra("navigationBackandForward", true);
                String url = UrlBuilder.buildLocalizedUrl("redirect/faq.html");
                String title = DownloadCategoryListActivity.this.getString(R.string.webview_title_faq);
                intentFaqWebView.putExtra("url", url);
                intentFaqWebView.putExtra("title", title);
                intentFaqWebView.putExtra("trackPageImpressionKey", "TipsAndTricksFAQ");

                startActivity(intentFaqWebView);
            }
        };
    }




    private void init() {
        initListView();
        initActionBar();

        // The request completes later on the main thread, so the adapter call right after it
        // usually finds no categories yet and does nothing; onNext fills the adapter once the data
        // is in.
        initDownloadCategories();
        initDownloadCategoriesAdapter();
    }

    private void initDownloadCategories() {
        DownloadItemManager
                .getInstance()
                .getDownloadCategoriesThreaded(downloadCategoryUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DownloadCategory>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Errors are swallowed, so a failed load leaves the list as it was, which is
                    // empty on first display.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<DownloadCategory> loadedCategories) {
                        downloadCategories = sortDownloadCategoriesByCustomerDefines(loadedCategories);
                        initDownloadCategoriesAdapter();
                    }
                });

    }

    /**
     * Moves categories whose name matches the localized list to the front in that list's order and
     * appends the rest in their original order. Example: names list [A, B], loaded [B, X, A] gives
     * [A, B, X]. Each listed name takes only the first match, so a second category named A stays
     * among the rest. Matches are removed from the list that was passed in, so the caller's list
     * is changed. An empty input is returned as the same object.
     */
    private List<DownloadCategory> sortDownloadCategoriesByCustomerDefines(List<DownloadCategory> orderlessCategories) {
        if(orderlessCategories.size() == 0)
            return orderlessCategories;

        List<DownloadCategory> orderedCategories = new ArrayList<>();

        List<String> customerCategories = getLocalizedCustomerCategories();
        for(String customerCategory : customerCategories) {
            Iterator<DownloadCategory> categoriesIt = orderlessCategories.iterator();

            while(categoriesIt.hasNext()) {
                DownloadCategory category = categoriesIt.next();

                if(customerCategory.equals(category.getName())) {
                    orderedCategories.add(category);
                    categoriesIt.remove();

                    break;
                }
            }
        }

        for(DownloadCategory orderlessCategory : orderlessCategories)
            orderedCategories.add(orderlessCategory);

        return orderedCategories;
    }

    private List<String> getLocalizedCustomerCategories() {
        List<String> sortedCategories = null;

        // Only "de" selects the German names; every other locale, including unknown ones, falls
        // through to the English list.
        switch (LocaleHelper.getInstance().getLocaleForApi()) {
            case "de":
                sortedCategories = new ArrayList<>(Arrays.asList(
                        "Produktinformationen",
                        "Verarbeitungsvideos",
                        "Produktvideos",
                        "Verlegeanleitungen",
                        "Ausschreibungstexte",
                        "Kataloge",
                        "Kernsockelleisten",
                        "Systemsockelleisten",
                        "Standardsockelleisten",
                        "Weichsockelleisten",
                        "Fu\u00dfboden- und Spezialprofile",
                        "Werkzeuge und Klebesysteme"
                ));
                break;
            case "en":
            default:
                sortedCategories = new ArrayList<>(Arrays.asList(
                        "Catalogues and Brochures",
                        "Application videos",
                        "Movies",
                        "Fitting instructions",
                        "Invitations to Tender",
                        "Catalogs",
                        "Solidcore Skirtings",
                        "Skirting Board System",
                        "Standard Skirting Boards",
                        "Flexible Skirtings",
                        "Floor and special profiles",
                        "Tools"
                ));
                break;
        }

        return sortedCategories;
    }



    // list view

    private void initListView() {
        setListViewAdapter();


        // on selection of an item (in a list) the background should always be the same selector
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getDownloadCategoriesListView().setSelector(R.drawable.default_list_selector);
        }

        getDownloadCategoriesListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter directly, which holds the sorted
                // categories.
                DownloadCategory downloadCategory = (DownloadCategory)getDownloadCategoriesAdapter().getItem(position);
                Intent intent = null;

                // The video grid check comes first, so a category under application videos opens
                // the grid even when it has child categories of its own.
                if (categoryShouldUseVideoGrid(downloadCategory)) {
                    intent = new Intent(getApplicationContext(), DownloadCategoryGridActivity.class);
                    intent.putExtra(DownloadCategoryListActivity.KEY_DOWNLOAD_CATEGORY_UID, downloadCategory.getUid());
                    intent.putExtra(DownloadCategoryListActivity.KEY_DOWNLOAD_CATEGORY_NAME, downloadCategory.getName());
                }
                else if (downloadCategory.hasChildCategories()) { // go deeper inside download category tree
                    // call this type of activity again, to list another container for downloadContainer categories
                    intent = new Intent(getApplicationContext(), DownloadCategoryListActivity.class);
                    intent.putExtra(DownloadCategoryListActivity.KEY_DOWNLOAD_CATEGORY_UID, downloadCategory.getUid());
                    intent.putExtra(DownloadCategoryListActivity.KEY_DOWNLOAD_CATEGORY_NAME, downloadCategory.getName());
                } else { // list category's files!
                    intent = new Intent(getApplicationContext(), DownloadItemListActivity.class);
                    intent.putExtra(DownloadCategoryListActivity.KEY_DOWNLOAD_CATEGORY_UID, downloadCategory.getUid());
                    intent.putExtra(DownloadCategoryListActivity.KEY_DOWNLOAD_CATEGORY_NAME, downloadCategory.getName());
                }

                startActivity(intent);
            }
        });
    }

    /**
     * True only when the direct parent's name equals the application videos name for the current
     * locale. Top-level categories have no parent and never use the grid, and grandchildren of
     * that category do not either.
     */
    private boolean categoryShouldUseVideoGrid(DownloadCategory downloadCategory) {
        DownloadCategory parent = downloadCategory.getParent();
        if (parent == null) {
            return false;
        }

        String applicationVideosCategoryName = APPLICATION_VIDEOS_DOWNLOAD_CATEGORY.get(LocaleHelper.getInstance().getLocaleForApi());
        if (parent.getName().equals(applicationVideosCategoryName)) {
            return true;
        }

        return false;
    }





    private void refreshListView() {
        getDownloadCategoriesAdapter().notifyDataSetChanged();
    }





    // initialization

    private void initActionBar() {
        String fallbackTitle = getString(R.string.action_bar_title_tipps_and_tricks);

        String actionBarTitle;
        // A null or empty name, as on the top level, falls back to the tips and tricks title
        // string.
        if(downloadCategoryName == null ||
           downloadCategoryName.isEmpty())

            actionBarTitle = fallbackTitle;

        else
            actionBarTitle = downloadCategoryName;

        super.initActionbar(actionBarTitle);

        // Enables the up arrow, whose home id onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setListViewAdapter() {
        DownloadCategoriesAdapter adapter = getDownloadCategoriesAdapter();

        // The adapter is created by the getter even when the list view is missing, so the later
        // refills still have an object to work on.
        if(getDownloadCategoriesListView() != null)
            getDownloadCategoriesListView().setAdapter(adapter);
    }

    private void initDownloadCategoriesAdapter() {
        if(downloadCategories != null) {
            // Clearing before adding makes each result replace the shown categories rather than
            // append to them.
            getDownloadCategoriesAdapter().clear();
            getDownloadCategoriesAdapter().addToDownloadCategories(downloadCategories);
        }
    }



    // getters

    public DownloadCategoriesAdapter getDownloadCategoriesAdapter() {
        // Created on first access, so every caller shares one adapter, whichever of them runs
        // first.
        if(downloadCategoriesAdapter == null)
            this.downloadCategoriesAdapter = new DownloadCategoriesAdapter(this);


        return downloadCategoriesAdapter;
    }
}
