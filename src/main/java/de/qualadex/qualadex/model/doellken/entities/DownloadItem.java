/*
 * Describes one downloadable document as an ORMLite row keyed by the inherited int uid. It hands
 * out two downloads: the document at downloadUrl and its thumbnail. Each download gets an id built
 * from a per-object prefix plus a suffix naming its source field. The two ids therefore never
 * collide for one item, and they stay the same for the same uid. Both downloads carry
 * getUpdatedAt(), so they share the item's change time and are saved under the document
 * download-item subdirectory.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;
import de.qualadex.qualadex.model.internal.DownloadInformation;
import de.qualadex.qualadex.util.FilePathHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * For saving download items.
 */
@DatabaseTable(tableName = "DownloadItem")
public class DownloadItem extends AbstractDoellkenEntity implements IHasDownloadsModel {
    @DatabaseField(columnName = "locale")
    private String locale;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "downloadCategoryUid")
    private String downloadCategoryUid;

    @DatabaseField(columnName = "thumbnailImageUrl")
    private String thumbnailImageUrl;

    @DatabaseField(columnName = "downloadUrl")
    private String downloadUrl;

    @DatabaseField(columnName = "downloadMimeType")
    private String downloadMimeType;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadCategoryUid() {
        return downloadCategoryUid;
    }

    public void setDownloadCategoryUid(String downloadCategoryUid) {
        this.downloadCategoryUid = downloadCategoryUid;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadMimeType() {
        return downloadMimeType;
    }

    public void setDownloadMimeType(String downloadMimeType) {
        this.downloadMimeType = downloadMimeType;
    }

    @Override
    public String getDownloadIdPrefix() {
        // The "" + concatenation turns the int uid into a string, e.g. uid 42 becomes "42", before
        // getUniqueClassId adds the class-specific part.
        return getUniqueClassId("" + this.getUid());
    }

    /**
     * For uid 42 this gives getUniqueClassId("42") followed by "downloadUrl", which keeps it apart
     * from the thumbnail id built on the same prefix.
     */
    public String getDownloadId() {
        return getDownloadIdPrefix() + "downloadUrl";
    }

    public String getThumbnailId() {
        return getDownloadIdPrefix() + "thumbnailImageUrl";
    }

    /**
     * Builds the entry for the main document alone, so callers can start just that download.
     */
    public DownloadInformation getDownloadInformation() {
        DownloadInformation downloadInformation = new DownloadInformation(
                        getDownloadId(),
                        getDownloadUrl(),
                        getUpdatedAt(),
                        this
        );
        // Only the main document is flagged as user-triggered; the thumbnail entry built in
        // getDownloadInformations does not set this flag.
        downloadInformation.setDownloadTriggeredByUser(true);
        return downloadInformation;
    }

    @Override
    public Collection<DownloadInformation> getDownloadInformations() {
        // The list always has two entries in a fixed order: the document first, then the
        // thumbnail. Either URL may be null if never set.
        List<DownloadInformation> downloadInformations = new ArrayList<>();

        downloadInformations.add(getDownloadInformation());

        downloadInformations.add(new DownloadInformation(
                getThumbnailId(),
                getThumbnailImageUrl(),
                getUpdatedAt(),
                this
        ));

        return downloadInformations;
    }

    @Override
    public String getRelativeSubdirectory() {
        return FilePathHelper.SUBDIRECTORY_DOCUMENTS_DOWNLOAD_ITEM;
    }
}
