package de.qualadex.qualadex.activities.download;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.adapter.DownloadItemViewModelAdapter;
import de.qualadex.qualadex.viewmodels.DownloadItemViewModel;

/**
 * Download category grid view.
 * Is started on selection of a download category inside the {@link DownloadCategoryListActivity}.
 * This view is used for categories below the application videos category.
 */
public class DownloadCategoryGridActivity extends DownloadItemListActivity {

    // member fields

    /**
     * The grid view to be presented inside the {@link DownloadCategoryGridActivity}.
     */
    private GridView gridItemView = null;

    /**
     * Flag indicating, if the currently clicked items should be deleted from the device filesystem.
     */
    private boolean isDeleting = false;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    protected void bindViews() {
        gridItemView = (GridView)findViewById(R.id.gridItemView);



        LinearLayout faqLayout = (LinearLayout)findViewById(R.id.faqLayout);
        faqLayout.setOnClickListener(getFaqOnClickListener());
    }



    @Override
    protected void init() {
        initActionBar();
        initDownloadItems();

        // The grid is wired first, but the adapter is attached to it only in
        // onDownloadItemsAvailable.
        initGridView();
        initDownloadItemsAdapter();
    }

    @Override
    protected void initDownloadItemsAdapter() {
        super.initDownloadItemsAdapter();

        // Set after the base setup so each item uses the grid cell layout.
        getDownloadItemViewModelAdapter().setItemViewID(R.layout.item_download_item_grid);
    }

    @Override
    protected void onDownloadItemsAvailable() {
        DownloadItemViewModelAdapter currentAdapter = getDownloadItemViewModelAdapter();

        // video items get the play icon
        int downloadIconResource = R.drawable.play;
        String itemDownloadType = "video/mp4";
        // Items of type "video/mp4" show the play icon.
        currentAdapter.setIconForType(downloadIconResource, itemDownloadType);
        currentAdapter.setType(DownloadItemViewModelAdapter.Type.Grid);

        gridItemView.setAdapter(currentAdapter);
    }






    /**
     * Trigger the normal intent on item click, if not deleting, else don't.
     */
    @Override
    protected boolean shouldPerformItemSelectionAction(View v, int idx, DownloadItemViewModel downloadItemViewModel) {
        // True from a long press on a downloaded item until onDeletionFinished resets it.
        if(isDeleting)
            return false;

        return super.shouldPerformItemSelectionAction(v, idx, downloadItemViewModel);
    }






    @Override
    protected void onDeletionFinished() { // we come here, after a deletion of downloadItems from the fs was clicked
        // Reset both so the next tap opens items again and the next long press starts with an
        // empty deletion list.
        isDeleting = false;
        clearItemsToDelete();
    }





    // private methods

    private void initGridView() {
        initItemSelection(gridItemView);

        // on long click allow user to delete files
        this.gridItemView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadItemViewModelAdapter adapter = getDownloadItemViewModelAdapter();
                DownloadItemViewModel downloadItemViewModel = (DownloadItemViewModel) adapter.getItem(position);

                // only, if item's downloaded, allow the long press
                if (downloadItemViewModel != null && downloadItemViewModel.isDownloadItemAlreadyDownloaded()) {
                    // Set before the dialog opens so the click following this long press is
                    // skipped by shouldPerformItemSelectionAction.
                    isDeleting = true;
                    addItemToDelete(downloadItemViewModel);

                    showDownloadDeletionDialog(null);
                }

                // Returning false leaves the long press unconsumed, so a normal item click can
                // follow; isDeleting makes that click do nothing.
                return false;
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.content_download_category_grid;
    }
}
