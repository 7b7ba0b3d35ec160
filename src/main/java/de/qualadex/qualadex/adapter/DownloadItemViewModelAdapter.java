/*
 * Shows a list of DownloadItemViewModel objects as rows, each with a type icon, a title and one of
 * three controls: a download button, an update button, or a progress ring that stops the download
 * when tapped. getView reuses or inflates a row and caches its child views in a ViewHolder. It
 * then sets the icon, title, control state, download listener, enabled state and grid padding, in
 * that order. Button clicks queue downloads with the shared DocumentsDownloadManager, and the
 * row's listener switches the visible control as the manager reports progress, completion, failure
 * or cancel. In selecting mode the download and update buttons ignore clicks, and rows without a
 * download asset are dimmed by an overlay.
 */
package de.qualadex.qualadex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.events.InternetConnectionDialogEvent;
import de.qualadex.qualadex.events.bus.impl.DoellkenEventbus;
import de.qualadex.qualadex.listener.DownloadItemListener;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.TrackingManager;
import de.qualadex.qualadex.manager.downloading.DocumentsDownloadManager;
import de.qualadex.qualadex.manager.downloading.IDocumentDownloadListener;
import de.qualadex.qualadex.model.doellken.entities.DownloadItem;
import de.qualadex.qualadex.util.networking.NetworkingHelper;
import de.qualadex.qualadex.viewmodels.DownloadItemViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An adapter to show DownloadItems
 *
 */
public class DownloadItemViewModelAdapter extends BaseAdapter {
    /**
     * Used only to read the margin dimension for grid padding.
     */
    private Resources resources;
    /**
     * Created lazily by getDownloadItemViewModels; every other member reads it through that
     * getter, so none of them sees null.
     */
    private List<DownloadItemViewModel> downloadItemViewModels;
    /**
     * Shared manager from the constructor; rows register their listeners with it under each item's
     * download id.
     */
    private DocumentsDownloadManager downloadManager;

    private LayoutInflater layoutInflater;

    private Context context;

    /**
     * Called with onDownloadNotAvailable when a clicked item has no download URL.
     */
    private DownloadItemListener downloadItemListener;

    public static final int VIEW_MODE_DEFAULT = 0;
    public static final int VIEW_MODE_SELECTING_ITEMS = 1;

    /**
     * Changed only through setViewMode; read by initBackgroundByViewMode and by the download and
     * update click handlers.
     */
    private int viewMode = VIEW_MODE_DEFAULT;

    /**
     * Layout inflated for new rows only; recycled rows keep whatever layout they were inflated
     * with, so set this before any row is created.
     */
    private int itemViewID = R.layout.item_download_item;

    // Enum for different Layouts
    public enum Type {
        List,
        Grid
    }
    /**
     * Only Grid has an effect: initViewPaddings sets padding for it, while List leaves the
     * layout's own padding as it is.
     */
    private Type type = Type.List;

    /**
     * Maps an exact MIME type string to a drawable id; filled by initIcons in the constructor and
     * extendable through setIconForType.
     */
    private HashMap<String, Integer> iconsForMimeTypes = new HashMap<String, Integer>();

    public DownloadItemViewModelAdapter(Context context, DownloadItemListener downloadItemListener) {
        super();
        this.layoutInflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.context = context;

        this.downloadManager = DocumentsDownloadManager.getInstance(context);
        this.downloadItemListener = downloadItemListener;

        initIcons();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getItemViewID() {
        return itemViewID;
    }

    public void setItemViewID(int itemViewID) {
        this.itemViewID = itemViewID;
    }

    @Override
    public int getCount() {
        return getDownloadItemViewModels().size();
    }

    @Override
    public Object getItem(int position) {
        return getDownloadItemViewModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;

        // Child views are looked up once per inflated row and kept in the tag, so recycled rows
        // skip findViewById.
        if (view == null){
            view = getLayoutInflater().inflate(getItemViewID(), null);
            holder = new ViewHolder();
            holder.ivDownloadItemTypeIcon = view.findViewById(R.id.ivDownloadItemTypeIcon);
            holder.tvDownloadItemTitle = view.findViewById(R.id.tvDownloadItemTitle);
            holder.flDownloadButton = view.findViewById(R.id.flDownloadButton);
            holder.ivDownloadButton = view.findViewById(R.id.ivDownloadButton);
            holder.ivDownloadUpdatedButton = view.findViewById(R.id.ivDownloadUpdatedButton);
            holder.flDownloadUpdatedButton = view.findViewById(R.id.flDownloadUpdatedButton);
            holder.tvDownloadPercentage = view.findViewById(R.id.tvDownloadPercentage);
            holder.progress = view.findViewById(R.id.progressView);
            holder.ivStop = view.findViewById(R.id.ivStop);
            holder.flprogressView = view.findViewById(R.id.flprogressView);
            holder.disabledOverlay = view.findViewById(R.id.disabledOverlay);
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        DownloadItemViewModel downloadItemViewModel = getDownloadItemViewModels().get(position);

        DownloadItem downloadItem = downloadItemViewModel.getDownloadItem();

        initDocumentIcon(holder, downloadItem);
        initTitle(holder, downloadItem);

        // These click handlers read viewHolder.listener when clicked, not now, so they use the
        // listener installed by initDownloadHandling on the next line.
        initDownloadButton(holder, downloadItemViewModel);
        initDownloadHandling(holder, downloadItemViewModel);
        initBackgroundByViewMode(view, downloadItemViewModel);

        // Runs last and only changes anything in Grid mode.
        initViewPaddings(view, position);

        return view;
    }

    /**
     * A later call for the same MIME type replaces the earlier icon; rows already on screen show
     * the new icon only after they are bound again.
     */
    public void setIconForType(int id, String mimeType) {
        this.iconsForMimeTypes.put(mimeType, id);
    }

    private void initIcons() {
        setIconForType(R.drawable.download_item_document_icon, "application/pdf");
        setIconForType(R.drawable.download_item_document_icon, "application/msword");
        setIconForType(R.drawable.download_item_document_icon, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        setIconForType(R.drawable.download_item_movie_icon, "video/mp4");
    }


    /**
     * Assumes two columns, with parity deciding the column. Example with a 16px margin: halfMargin
     * is 8, so position 0 gets left 8, right 4, top 8, bottom 4, and position 3 gets left 4, right
     * 8, top 4, bottom 4. Integer division truncates, so a 10px margin gives half 5 and quarter 2.
     */
    private void initViewPaddings(View view, int position) {
        if(this.type == Type.Grid) {
            int verticalMargin = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin);

            int halfMargin = verticalMargin / 2;

            int left, right, top, bottom;
            if(position % 2 == 0) { // Even position == Item in the left column
                // Set more margin at the left and less at the right side
                left = halfMargin;
                right = halfMargin / 2;
            }
            else {// Odd position = Item in the right column
                // Set less margin at the left and more at the right side
                left = halfMargin / 2;
                right = halfMargin;
            }
            if(position < 2) { // Set more margin to the top if it is the first in the column
                top = verticalMargin / 2;
            }
            else {
                top = verticalMargin / 4;
            }
            bottom = verticalMargin / 4;
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * In default mode every row is enabled. In selecting mode only rows whose view model has a
     * download asset are enabled; the others get the visible disabledOverlay. The layout must
     * contain that overlay.
     */
    private void initBackgroundByViewMode(View view, final DownloadItemViewModel downloadItemViewModel) {
        boolean enabled = true;

        if(viewMode == VIEW_MODE_SELECTING_ITEMS) {
            enabled = false;

            if(downloadItemViewModel.getDownloadAsset() != null){
                enabled = true;
            }
        }

        view.setEnabled(enabled);
        FrameLayout layout = view.findViewById(R.id.disabledOverlay);
        if (!enabled) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The holder's previous listener is unregistered under the download id it was registered for,
     * which is the previous item's on a recycled row, before a new one replaces it. The manager then
     * stops calling a listener the holder no longer uses.
     */
    private void initDownloadHandling(final ViewHolder viewHolder, final DownloadItemViewModel model) {
        if (viewHolder.listener != null) {
            downloadManager.removeListenerForDownloadId(viewHolder.downloadId, viewHolder.listener);
        }
        // The id is kept on the holder so the next rebind can unregister under the same id, even
        // after the row shows a different item.
        viewHolder.downloadId = model.getDownloadItem().getDownloadId();

        viewHolder.listener = new IDocumentDownloadListener() {
            @Override
            public void onDownloadFinished(String downloadId) {
                // Each callback acts only when the reported id matches this row's item.
                if (downloadId.equals(model.getDownloadItem().getDownloadId())) {
                    // A finished download hides all three controls.
                    setButtonVisibilities(viewHolder, false, false, false);
                }
            }

            @Override
            public void onDownloadFailed(String downloadId) {
                if(downloadId.equals(model.getDownloadItem().getDownloadId())) {
                    // Failure and cancel restore the control the row had before the download. For
                    // example, an item with a newer server version gets (false, false, true), the
                    // update button; any other item gets the plain download button.
                    if(model.isDownloadItemUpdatedOnServer()){
                        setButtonVisibilities(viewHolder, false, false, true);
                    } else {
                        setButtonVisibilities(viewHolder, true, false, false);
                    }
                }
            }

            @Override
            public void onDownloadProgressUpdate(String downloadId, int percentage) {
                if (downloadId.equals(model.getDownloadItem().getDownloadId())) {
                    TDLog.i("onDownloadProgressUpdate: " + downloadId + ", progress: " + percentage);
                    // Showing the ring leaves its value untouched, and the percentage is set right
                    // after.
                    setButtonVisibilities(viewHolder, false, true, false);
                    viewHolder.progress.setProgress(percentage);
                }

            }

            @Override
            public void onDownloadCanceled(String downloadId) {
                if (downloadId.equals(model.getDownloadItem().getDownloadId())) {
                    if(model.isDownloadItemUpdatedOnServer()){
                        setButtonVisibilities(viewHolder, false, false, true);
                    } else {
                        setButtonVisibilities(viewHolder, true, false, false);
                    }

                }
            }
        };

        downloadManager.addListenerForDownloadId(model.getDownloadItem().getDownloadId(), viewHolder.listener);
    }

    /**
     * Caches the row's child views. listener is the callback this row registers with the download
     * manager, under downloadId.
     */
    private class ViewHolder {
        ImageView ivDownloadItemTypeIcon;
        TextView tvDownloadItemTitle;

        FrameLayout flprogressView;
        FrameLayout disabledOverlay;
        FrameLayout flDownloadButton;
        ImageView ivDownloadButton;
        FrameLayout flDownloadUpdatedButton;
        ImageView ivDownloadUpdatedButton;

        TextView tvDownloadPercentage;
        DonutProgress progress;
        ImageView ivStop;
        IDocumentDownloadListener listener;
        String downloadId;

        LinearLayout playButtonBg;
    }

    private void initPlayButtonBackground(ViewHolder holder) {
        if(type == Type.Grid) {
        }
    }

    /**
     * An unmapped or null MIME type gets null from the map and falls back to the document icon.
     */
    private void initDocumentIcon(ViewHolder holder, DownloadItem downloadItem) {
        ImageView imageView = holder.ivDownloadItemTypeIcon;
        Integer icon = iconsForMimeTypes.get(downloadItem.getDownloadMimeType());
        if (icon != null) {
            imageView.setImageResource(icon);
        } else {
            imageView.setImageResource(R.drawable.download_item_document_icon); // default fallback
        }
    }

    private void initTitle(ViewHolder holder, DownloadItem downloadItem) {
        TextView textView = holder.tvDownloadItemTitle;
        textView.setText(downloadItem.getTitle());
    }

    private void initDownloadButton(final ViewHolder viewHolder, final DownloadItemViewModel downloadItemViewModel) {
        // Read once at bind time; the click handlers below reuse the captured updatedOnServer
        // rather than asking the view model again.
        boolean documentAlreadyDownloaded = downloadItemViewModel.isDownloadItemAlreadyDownloaded();
        final boolean updatedOnServer = downloadItemViewModel.isDownloadItemUpdatedOnServer();
        boolean downloadRunning = downloadManager.isDownloadInformationInDownload(downloadItemViewModel.getDownloadItem().getDownloadInformation());

        viewHolder.flprogressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed before stopping, so this row does not also react to the
                // manager's cancel callback. The controls change here only when the stop call
                // returns true; otherwise they stay as they are.
                downloadManager.removeListenerForDownloadId(downloadItemViewModel.getDownloadItem().getDownloadId(), viewHolder.listener);

                if(downloadManager.stopDownloadForDownloadInformation(downloadItemViewModel.getDownloadItem().getDownloadInformation())){
                    if(updatedOnServer) {
                        setButtonVisibilities(viewHolder, false, false, true);
                    } else {
                        setButtonVisibilities(viewHolder, true, false, false);
                    }
                }
            }
        });

        viewHolder.flDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while items are being selected.
                if (viewMode != VIEW_MODE_DEFAULT) return;

                if (downloadItemViewModel != null) {
                    String documentId =
                            String.valueOf(downloadItemViewModel.getDownloadItem().getUid());
                    String documentName =
                            downloadItemViewModel.getDownloadItem().getTitle();
                    String fileType =
                            downloadItemViewModel.getDownloadItem().getDownloadMimeType();

                    // Tracking runs before the network and URL checks, so a click is tracked even
                    // when offline or when no download exists.
                    TrackingManager.getInstance(context).trackTipsAndTricksDownloadEvent(
                            documentName,
                            documentId,
                            fileType);
                }

                if (NetworkingHelper.haveNetworkConnection(context)) {
                    if (downloadItemViewModel.getDownloadItem().getDownloadUrl() == null) {
                        TDLog.i("Download for " + downloadItemViewModel.getDownloadItem().getTitle() + " is not available!");
                        downloadItemListener.onDownloadNotAvailable();
                    } else {
                        TDLog.i("Now trying to download " + downloadItemViewModel.getDownloadItem().getTitle());
                        setButtonVisibilities(viewHolder, false, true, false);
                        // Re-registers the row's listener, which a stop click may have removed,
                        // before queueing, so progress callbacks reach this row.
                        downloadManager.addListenerForDownloadId(downloadItemViewModel.getDownloadItem().getDownloadId(), viewHolder.listener);
                        downloadManager.addDownloadInformationToQueue(downloadItemViewModel.getDownloadItem().getDownloadInformation());
                    }
                } else {
                    // With no connection nothing is queued and the controls stay unchanged; a
                    // sticky dialog event is posted instead.
                    DoellkenEventbus.getInstance().postSticky(new InternetConnectionDialogEvent(true));
                }

            }
        });

        // Unlike the download button, this handler neither checks the network nor tracks the
        // click.
        viewHolder.flDownloadUpdatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewMode != VIEW_MODE_DEFAULT) return;

                if (downloadItemViewModel.getDownloadItem().getDownloadUrl() == null) {
                    TDLog.i("Download for " + downloadItemViewModel.getDownloadItem().getTitle() + " is not available!");
                    downloadItemListener.onDownloadNotAvailable();
                } else {
                    TDLog.i("Now trying to download " + downloadItemViewModel.getDownloadItem().getTitle());
                    setButtonVisibilities(viewHolder, false, true, false);
                    downloadManager.addListenerForDownloadId(downloadItemViewModel.getDownloadItem().getDownloadId(), viewHolder.listener);
                    downloadManager.addDownloadInformationToQueue(downloadItemViewModel.getDownloadItem().getDownloadInformation());
                }
            }
        });

        // show download button if not downloaded yet, update button if a newer version is on the server, otherwise the progress while downloading
        if (!documentAlreadyDownloaded && !downloadRunning) {
            setButtonVisibilities(viewHolder, true, false, false);
        } else if (documentAlreadyDownloaded && !downloadRunning && updatedOnServer) {
            setButtonVisibilities(viewHolder, false, false, true);
        } else {
            setButtonVisibilities(viewHolder, false, downloadRunning, false);
        }
    }

    /**
     * Each control is shown only when its flag is true. Hiding the ring resets it to 0, so a
     * recycled row or a restarted download does not show a stale percentage.
     */
    private void setButtonVisibilities(ViewHolder viewHolder, boolean showDownload, boolean showProgress, boolean showDownloadUpdated) {
        viewHolder.flprogressView.setVisibility((showProgress)?View.VISIBLE:View.GONE);
        viewHolder.flDownloadButton.setVisibility((showDownload)?View.VISIBLE:View.GONE);
        viewHolder.flDownloadUpdatedButton.setVisibility((showDownloadUpdated)?View.VISIBLE:View.GONE);
        if(!showProgress) {
            viewHolder.progress.setProgress(0);
        }
    }

    private List<DownloadItemViewModel> getDownloadItemViewModels() {
        if (downloadItemViewModels == null) {
            downloadItemViewModels = new ArrayList<DownloadItemViewModel>();
        }
        return downloadItemViewModels;
    }

    /**
     * Appends without removing duplicates, then redraws the list.
     */
    public void addToDownloadItemViewModels(List<DownloadItemViewModel> incomingDownloadItemViewModels) {
        getDownloadItemViewModels().addAll(incomingDownloadItemViewModels);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, which shows the empty state only after its next refresh.
     */
    public void clear() {
        getDownloadItemViewModels().clear();
    }

    /**
     * Affects only rows inflated after the call.
     */
    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * Setting the current mode again returns early and skips a redraw; a change redraws every row,
     * so enabled states and overlays are applied again.
     */
    public void setViewMode(int viewMode) {
        if(viewMode == this.viewMode) {
            return;
        }

        this.viewMode = viewMode;
        this.notifyDataSetChanged();
    }
}
