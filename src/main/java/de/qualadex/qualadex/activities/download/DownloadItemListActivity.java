/*
 * Shows the download items of one category in a list, opens a downloaded file in an external app
 * or a not yet downloaded item as an online preview, and lets the user select downloaded items in
 * a contextual action mode to delete their files. onCreate reads the category uid and name from
 * the intent extras and binds the views. init then wires the list view and action bar, loads view
 * models in the background through DownloadItemManager and fills a lazily created adapter on the
 * main thread. The loaded list and the modelsToDelete selection are shared state: the multi-choice
 * listener fills the selection, the dialogs read its size, and ending the action mode clears it.
 * While the activity is started, a document download listener reloads the list when a download of
 * a shown item finishes or is canceled.
 */
package de.qualadex.qualadex.activities.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.activities.BaseDoellkenActivity;
import de.qualadex.qualadex.activities.DoellkenWebViewActivity;
import de.qualadex.qualadex.adapter.DownloadItemViewModelAdapter;
import de.qualadex.qualadex.dialogs.InformationDialog;
import de.qualadex.qualadex.events.InternetConnectionDialogEvent;
import de.qualadex.qualadex.events.WebPageNoInternetConnectionDialogEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.listener.DownloadItemListener;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.DownloadItemManager;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.manager.core.CoreManager;
import de.qualadex.qualadex.manager.downloading.DocumentsDownloadManager;
import de.qualadex.qualadex.manager.downloading.IDocumentDownloadListener;
import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.model.internal.DownloadAsset;
import de.qualadex.qualadex.network.util.UrlBuilder;
import de.qualadex.qualadex.util.MimeTypeHelper;
import de.qualadex.qualadex.util.networking.NetworkingHelper;
import de.qualadex.qualadex.viewmodels.DownloadItemViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Base Activity for displaying a list of
 * {@link de.qualadex.qualadex.model.doellken.entities.DownloadItem} in a ListView.
 */
public class DownloadItemListActivity extends BaseDoellkenActivity implements DownloadItemListener {

    /**
     * Intent extra keys read in onCreate; when a key is missing, only an error is logged and the
     * field below keeps its default.
     */
    public static final String KEY_DOWNLOAD_CATEGORY_UID = "downloadCategoryUid";
    public static final String KEY_DOWNLOAD_CATEGORY_NAME = "downloadCategoryName";

    /**
     * Category whose items are loaded and tracked; stays null when the uid extra is absent, and
     * that null is then passed to DownloadItemManager and to the tracking call.
     */
    protected String downloadCategoryUid = null;
    /**
     * The empty default keeps the action bar title and the tracking name non-null when the name
     * extra is missing.
     */
    protected String downloadCategoryName = "";

    /**
     * Latest list delivered by initDownloadItems; null until the first onNext, so
     * getDownloadItemAt and the download listener check for null before using it.
     */
    private List<DownloadItemViewModel> downloadItemViewModels;

    private ListView downloadItemsListView;
    private DownloadItemViewModelAdapter downloadItemViewModelAdapter;

    private IDocumentDownloadListener documentDownloadListener;
    /**
     * Items checked in the contextual action mode. onItemCheckedStateChanged and addItemToDelete
     * add to it, the dialogs and getAssetsFromSelectedItems read it, and onDestroyActionMode
     * clears it.
     */
    private List<DownloadItemViewModel> modelsToDelete = new ArrayList<>();
    /**
     * Holds the single deletion progress dialog; a new one replaces any earlier one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable method so subclasses can supply their own, but
        // bindViews expects it to contain downloadItemListView and faqContainer.
        setContentView(getContentViewLayoutID());

        final String extrasUid = getIntent().getExtras().getString(KEY_DOWNLOAD_CATEGORY_UID);
        if (extrasUid != null) {
            this.downloadCategoryUid = extrasUid;
        } else {
            TDLog.e("Could not find " + KEY_DOWNLOAD_CATEGORY_UID + " in extras!");
        }

        final String extrasName = getIntent().getExtras().getString(KEY_DOWNLOAD_CATEGORY_NAME);
        if (extrasName != null) {
            this.downloadCategoryName = extrasName;
        } else {
            TDLog.e("Could not find " + KEY_DOWNLOAD_CATEGORY_NAME + " in extras!");
        }

        // Views must be bound before init, because initListView sets the adapter and listeners on
        // the list view that bindViews looks up.
        bindViews();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so returning from an opened file, preview or FAQ page records
        // another impression.
        TrackingManager.getInstance(this).trackTippsAndTricksCategoryPageImpression(downloadCategoryName, downloadCategoryUid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop. getDocumentDownloadListener
        // returns the same cached instance each time, so the removal in onStop matches this
        // registration.
        DocumentsDownloadManager.getInstance(getApplicationContext()).addListener(getDocumentDownloadListener());
    }

    @Override
    protected void onStop() {
        DocumentsDownloadManager.getInstance(getApplicationContext()).removeListener(getDocumentDownloadListener());
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initActionBar behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ListView getDownloadItemsListView() {
        return downloadItemsListView;
    }

    public void setDownloadItemsListView(ListView downloadItemsListView) {
        this.downloadItemsListView = downloadItemsListView;
    }

    protected void bindViews() {
        downloadItemsListView = (ListView) findViewById(R.id.downloadItemListView);

        LinearLayout faqContainer = (LinearLayout) findViewById(R.id.faqContainer);
        faqContainer.setOnClickListener(getFaqOnClickListener());
    }

    /**
     * Builds a new listener on each call; subclasses may override it to change what tapping the
     * FAQ container does.
     */
    protected View.OnClickListener getFaqOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TDLog.w("TODO: open FAQ web page (downloadItems)");

                // Without a connection, a sticky dialog event with a FAQ-specific title and
                // message is posted on the app event bus instead of opening the web view.
                if (!NetworkingHelper.haveNetworkConnection(DownloadItemListActivity.this)) {
                    // No network connection
                    String title = getResources().getString(R.string.connection_lost);
                    String message = getResources().getString(R.string.no_connection_faq_message);
                    DoellkenEventbus.getInstance().postSticky(new WebPageNoInternetConnectionDialogEvent(true, title, message));
                    return;
                } else {
                    // The web view receives a localized FAQ URL, its title, a key for page
                    // impression tracking, and a flag enabling back and forward navigation.
                    Intent intent = new Intent(getApplicationContext(), DoellkenWebViewActivity.class);
                    intent.putExtra("navigationBackandForward", true);
                    final String faqUrl = UrlBuilder.buildLocalizedUrl("redirect/faq.html");
                    final String faqTitle = DownloadItemListActivity.this.getString(R.string.webview_title_faq);
                    intent.putExtra("url", faqUrl);
                    intent.putExtra("title", faqTitle);
                    intent.putExtra("trackPageImpressionKey", "TipsAndTricksFAQ");
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Order matters: the list view gets the adapter before any data arrives. The final call fills
     * the adapter only if view models are already present; otherwise onNext fills it when the
     * background load delivers.
     */
    protected void init() {
        initListView();
        initActionBar();
        initDownloadItems();
        initDownloadItemsAdapter();
    }

    /**
     * Loads the view models for the current category off the main thread and handles the result on
     * the main thread. It runs again after deletions and after a relevant download finishes or is
     * canceled, and each run replaces the whole list.
     */
    protected void initDownloadItems() {
        DownloadItemManager.getInstance()
                .getDownloadItemViewModelForDownloadCategoryUidThreaded(downloadCategoryUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DownloadItemViewModel>>() {

                    @Override
                    public void onCompleted() {
                        // Subclass hook that fires once the loaded list has been delivered and the
                        // adapter filled.
                        onDownloadItemsAvailable();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DownloadItemViewModel> downloadItemViewModels) {
                        // The adapter is refilled from this same list, so positions in
                        // getDownloadItemAt match the rows the user sees.
                        DownloadItemListActivity.this.downloadItemViewModels = downloadItemViewModels;
                        initDownloadItemsAdapter();
                    }
                });
    }

    /**
     * Opens the local copy in an external viewer, using the download asset's file name directly as
     * the file path.
     */
    private void openDownloadedDownloadItem(final DownloadItemViewModel downloadItemViewModel) {
        TDLog.w("TODO: open already downloaded file");

        final String fileName = downloadItemViewModel.getDownloadAsset().getFileName();
        final String mimeType = downloadItemViewModel.getDownloadItem().getDownloadMimeType();
        File downloadedFile = new File(fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(downloadedFile), mimeType);
        // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // Try to start Intent, otherwise show a dialog
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            trackTipsAndTricksItemView(downloadItemViewModel.getDownloadItem(), true);
        } else {
            String title = getString(R.string.dialog_no_app_installed_title);
            // The generic message is formatted with the file extension for the mime type; PDF
            // files get their own title and message instead.
            String message = String.format(getString(R.string.dialog_no_app_installed_message),
                                           MimeTypeHelper.getFileExtensionForMimeType(mimeType));
            if ("application/pdf".equals(mimeType)) {
                title = getString(R.string.dialog_no_pdf_app_installed_title);
                message = getString(R.string.dialog_no_pdf_app_installed_message);
            }

            InformationDialog informationDialog = new InformationDialog();
            informationDialog.setTitle(title);
            informationDialog.setMessage(message);
            informationDialog.show(getSupportFragmentManager(), InformationDialog.class.getSimpleName());
        }
    }

    /**
     * Reports an item view: true maps to "Offline" when a local file was opened, and false maps to
     * "Online" when a preview was shown.
     */
    private void trackTipsAndTricksItemView(DownloadItem downloadItem, boolean isOfflineDownload) {
        String contentEntryUid = String.valueOf(downloadItem.getUid());
        String contentEntryName = downloadItem.getTitle();
        String contentEntryFormat = downloadItem.getDownloadMimeType();
        String availability;
        if (isOfflineDownload) {
            availability = "Offline";
        } else {
            availability = "Online";
        }
        TrackingManager.getInstance(this).trackTipsAndTricksItemViewPageImpression(contentEntryName, contentEntryUid, contentEntryFormat, availability);
    }

    /**
     * Handles items that are not downloaded. PDFs open in the in-app web view through a preview
     * URL built from the download URL; other types go to an external app with the remote URL and
     * the mime type.
     */
    private void openDownloadItemPreview(final DownloadItemViewModel downloadItemViewModel) {
        DownloadItem downloadItem = downloadItemViewModel.getDownloadItem();
        final String downloadUrl = downloadItem.getDownloadUrl();
        final String mimeType = downloadItem.getDownloadMimeType();
        final String title = downloadItem.getTitle();

        TDLog.w("TODO: open preview for: " + downloadUrl + " and mimeType " + mimeType);

        if ("application/pdf".equals(mimeType)) {
            // PDF files are opened in WebView
            Intent intent = new Intent(getApplicationContext(), DoellkenWebViewActivity.class);
            // Unlike the FAQ page, the PDF preview has back and forward navigation turned off.
            intent.putExtra("navigationBackandForward", false);
            final String url = UrlBuilder.buildPdfPreviewUrl(downloadUrl);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
            trackTipsAndTricksItemView(downloadItemViewModel.getDownloadItem(), false);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(downloadUrl), mimeType);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                trackTipsAndTricksItemView(downloadItemViewModel.getDownloadItem(), false);
            } else {
                String messageTitle = getString(R.string.dialog_no_app_installed_title);
                String message = String.format(getString(R.string.dialog_no_app_installed_message), MimeTypeHelper.getFileExtensionForMimeType(mimeType));

                InformationDialog informationDialog = new InformationDialog();
                informationDialog.setTitle(messageTitle);
                informationDialog.setMessage(message);
                informationDialog.show(getSupportFragmentManager(), InformationDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Subclass hook; returning false skips the default open behaviour for the clicked row. It is
     * called before the null check below, so an override may receive a null view model.
     */
    protected boolean shouldPerformItemSelectionAction(View view, int pos, DownloadItemViewModel downloadItemViewModel){
        return true;
    };

    protected void initItemSelection(AdapterView adapterView) {
        adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                DownloadItemViewModel downloadItemViewModel = (DownloadItemViewModel) getDownloadItemViewModelAdapter().getItem(pos);

                if(!shouldPerformItemSelectionAction(view, pos, downloadItemViewModel)) return;

                if (downloadItemViewModel != null) {
                    TDLog.w("Now trying to open " + downloadItemViewModel.getDownloadItem().getTitle());

                    // A downloaded item opens locally even when offline. Otherwise a connection is
                    // required, and an item without a download URL is only logged.
                    if (downloadItemViewModel.isDownloadItemAlreadyDownloaded()) {
                        // Downloaded file is available => open it in an appropriate application
                        openDownloadedDownloadItem(downloadItemViewModel);
                    } else {
                        // Downloaded file is not available => open a preview of it
                        if (!NetworkingHelper.haveNetworkConnection(DownloadItemListActivity.this)) {
                            // No network connection
                            DoellkenEventbus.getInstance().postSticky(new InternetConnectionDialogEvent(true));
                        } else {
                            // Check that preview of selected item is available
                            if (downloadItemViewModel.getDownloadItem().getDownloadUrl() == null) {
                                // Preview is not available
                                TDLog.i("Preview for " + downloadItemViewModel.getDownloadItem().getTitle() + " is not available!");
                            } else {
                                openDownloadItemPreview(downloadItemViewModel);
                            }
                        }
                    }
                } else {
                    TDLog.e("Clicked  DownloadItemViewModel is null");
                }
            }
        });


    }



    /**
     * Sets the adapter, the modal multiple choice mode in which a long press starts the contextual
     * action mode, the click handling and the listener for checked state changes.
     */
    private void initListView() {
        setListViewAdapter();
        getDownloadItemsListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        initItemSelection(getDownloadItemsListView());

        AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Looks the position up in downloadItemViewModels rather than in the adapter,
                // which relies on the adapter holding that list in the same order.
                final DownloadItemViewModel itemViewModel = getDownloadItemAt(position);
                String toolbarTitleSelected = getString(R.string.download_delete_selected);

                if (itemViewModel == null) {
                    return;
                }

                // Items without a download asset have no downloaded file, so they can't be
                // selected for deletion.
                if (itemViewModel.getDownloadAsset() == null) {
                    // Unchecking the row right away means items without a file never enter
                    // modelsToDelete; the title still shows the unchanged count, e.g. "2 " plus
                    // the selected text.
                    if (checked) {
                        // don't check the item, since it has no download file associated
                        getDownloadItemsListView().setItemChecked(position, false);
                    }
                    mode.setTitle(modelsToDelete.size() + " " + toolbarTitleSelected);
                    return;
                }

                if (checked) {
                    // Example: checking A and then B gives a size of 2 and a title of "2 " plus
                    // the selected text; unchecking A removes one entry and the title shows 1.
                    modelsToDelete.add(itemViewModel);
                } else {
                    if (modelsToDelete.contains(itemViewModel)) {
                        modelsToDelete.remove(itemViewModel);
                    }
                }
                mode.setTitle(modelsToDelete.size() + " " + toolbarTitleSelected);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The adapter shows its selection layout while the action mode is active;
                // onDestroyActionMode switches it back.
                getDownloadItemViewModelAdapter().setViewMode(DownloadItemViewModelAdapter.VIEW_MODE_SELECTING_ITEMS);
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.contextual_mode_menu_delete_items, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.deleteItems:
                        // Deletion waits for confirmation in the dialog; the mode is passed along
                        // so it can be finished once deletion has started.
                        showDownloadDeletionDialog(mode);
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clear all items added for deletion
                clearItemsToDelete();
                // Because the selection is cleared here, each new action mode starts empty; this
                // also runs when handleDeletionOfSelectedDownloads finishes the mode.
                getDownloadItemViewModelAdapter().setViewMode(DownloadItemViewModelAdapter.VIEW_MODE_DEFAULT);
            }
        };
        getDownloadItemsListView().setMultiChoiceModeListener(multiChoiceModeListener);
    }

    /**
     * Order matters: the progress message counts modelsToDelete, and the assets are copied into a
     * new list before mode.finish clears the selection through onDestroyActionMode. The mode is
     * finished right after subscribing, without waiting for the deletion to complete.
     */
    private void handleDeletionOfSelectedDownloads(ActionMode mode) {
        showDeletingProgressDialog();
        List<DownloadAsset> downloadAssets = getAssetsFromSelectedItems();
        CoreManager.getInstance().removeEntityDownloadFilesThreaded(downloadAssets)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // On both success and error, the dialog is closed and the list reloaded so
                        // the rows show which files still exist; only success calls the
                        // onDeletionFinished hook.
                        dismissDeletingProgressDialog();
                        initDownloadItems();

                        onDeletionFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDeletingProgressDialog();
                        initDownloadItems();
                        TDLog.e("Error while deleting files: " + e);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }

                });
        // A null mode is accepted, for example when a subclass calls showDownloadDeletionDialog
        // outside an action mode.
        if (mode != null) {
            mode.finish();
        }
    }

    /**
     * Title and message are quantity strings chosen by the current selection size, with the same
     * number used as the format argument, e.g. 1 selects the singular form and 3 the plural.
     */
    protected void showDownloadDeletionDialog(final ActionMode mode) {
        int numberOfSelectedItems = modelsToDelete.size();
        String title = getResources().getQuantityString(R.plurals.dialog_delete_title_plural, numberOfSelectedItems, numberOfSelectedItems);
        String message = getResources().getQuantityString(R.plurals.dialog_delete_message_plural, numberOfSelectedItems, numberOfSelectedItems);
        String button_positive = getResources().getString(R.string.dialog_delete_positive_button);
        String button_negative = getResources().getString(R.string.dialog_delete_negative_button);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handleDeletionOfSelectedDownloads(mode);
                    }
                })
                .setNegativeButton(button_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both the negative button and cancelling call onDeletionFinished, so
                        // subclasses see the end of the flow even when nothing was deleted; the
                        // action mode stays open in these cases.
                        onDeletionFinished();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        onDeletionFinished();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Lets subclasses add to the selection outside the contextual mode; null is ignored and
     * duplicates are not checked.
     */
    protected void addItemToDelete(DownloadItemViewModel downloadItemViewModel){
        if (downloadItemViewModel == null) return;
        modelsToDelete.add(downloadItemViewModel);
    }

    protected void clearItemsToDelete() {
        modelsToDelete.clear();
    }

    private void refreshListView() {
        getDownloadItemViewModelAdapter().notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing before the first load or when the position is beyond the
     * loaded list.
     */
    private DownloadItemViewModel getDownloadItemAt(int position) {
        if (downloadItemViewModels == null) {
            return null;
        }
        if (downloadItemViewModels.size() <= position) {
            return null;
        }
        return downloadItemViewModels.get(position);
    }

    protected void initActionBar() {
        // The name defaults to an empty string, so the title is set unless a subclass assigns
        // null.
        if (downloadCategoryName != null) {
            super.initActionbar(downloadCategoryName);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void onDeletionFinished() {
    }

    protected void onDownloadItemsAvailable(){
    }

    /**
     * Builds a fresh list, so clearing modelsToDelete afterwards does not affect it. Entries
     * without an asset are skipped, since addItemToDelete can add such models.
     */
    private List<DownloadAsset> getAssetsFromSelectedItems() {
        List<DownloadAsset> assets = new ArrayList<>();
        if (modelsToDelete == null) {
            return assets;
        }
        for (DownloadItemViewModel itemViewModel : modelsToDelete) {
            if (itemViewModel.getDownloadAsset() != null) {
                assets.add(itemViewModel.getDownloadAsset());
            }
        }
        return assets;
    }

    protected int getContentViewLayoutID() {
        return R.layout.activity_download_item_list;
    }

    /**
     * The getter creates the adapter if needed, so it can be attached before any view models
     * exist; nothing is attached when the list view is null.
     */
    private void setListViewAdapter() {
        DownloadItemViewModelAdapter adapter = getDownloadItemViewModelAdapter();
        if (downloadItemsListView != null) {
            downloadItemsListView.setAdapter(adapter);
        }
    }

    /**
     * The dialog cannot be cancelled while files are deleted. Its count comes from modelsToDelete,
     * which must still be filled, so this runs before the action mode is finished.
     */
    private void showDeletingProgressDialog() {
        if (progressDialog != null) {
            dismissDeletingProgressDialog();
        }

        String message = getResources().getQuantityString(R.plurals.dialog_delete_in_progress, modelsToDelete.size(), modelsToDelete.size());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissDeletingProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears and then refills the adapter with the whole list, so each reload replaces the rows
     * instead of appending; it does nothing while the list is null.
     */
    protected void initDownloadItemsAdapter() {
        if (downloadItemViewModels != null) {
            getDownloadItemViewModelAdapter().clear();
            getDownloadItemViewModelAdapter().addToDownloadItemViewModels(downloadItemViewModels);
        }
    }

    /**
     * Created lazily on first access; this activity is passed for both constructor arguments.
     */
    public DownloadItemViewModelAdapter getDownloadItemViewModelAdapter() {
        if (downloadItemViewModelAdapter == null) {
            downloadItemViewModelAdapter = new DownloadItemViewModelAdapter(this, this);
        }
        return downloadItemViewModelAdapter;
    }

    /**
     * Cached so the same instance is added in onStart and removed in onStop.
     */
    private IDocumentDownloadListener getDocumentDownloadListener() {
        if (documentDownloadListener == null) {
            documentDownloadListener = new IDocumentDownloadListener() {
                @Override
                public void onDownloadFinished(String downloadId) {
                    // Reloads only when the finished download belongs to a shown item; the break
                    // ensures that one match triggers a single reload.
                    if(downloadItemViewModels != null){
                        for (DownloadItemViewModel model : downloadItemViewModels) {
                            if (downloadId.equals(model.getDownloadItem().getDownloadId())) {
                                initDownloadItems();
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onDownloadProgressUpdate(String downloadId, int progress) {

                }

                @Override
                public void onDownloadFailed(String downloadId) {

                }

                @Override
                public void onDownloadCanceled(String downloadId) {
                    // A canceled download of a shown item also triggers a reload, so its row
                    // reflects the new state.
                    if(downloadItemViewModels != null){
                        for (DownloadItemViewModel model : downloadItemViewModels) {
                            if (downloadId.equals(model.getDownloadItem().getDownloadId())) {
                                initDownloadItems();
                                break;
                            }
                        }
                    }
                }
            };
        }
        return documentDownloadListener;
    }

    @Override
    public void onDownloadNotAvailable() {
        String title = getString(R.string.dialog_download_not_available_title);
        String message = getString(R.string.dialog_download_not_available_message);

        InformationDialog informationDialog = new InformationDialog();
        informationDialog.setTitle(title);
        informationDialog.setMessage(message);
        informationDialog.show(getSupportFragmentManager(), InformationDialog.class.getSimpleName());
    }
}
