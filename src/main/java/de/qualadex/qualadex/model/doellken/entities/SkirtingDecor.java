/*
 * Stores one skirting decor as an ORMLite row keyed by the inherited int uid, with a current name,
 * an old name and three image URLs. It offers three downloads: the full image, a square thumbnail
 * and a rectangular thumbnail. Their ids share one prefix from getDownloadIdPrefix and end in the
 * name of the field the URL comes from. The ids are therefore distinct within one decor, and all
 * three files go to the skirting-decor subdirectory.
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
 * For saving skirting decor informations.
 */
@DatabaseTable(tableName = "SkirtingDecor")
public class SkirtingDecor extends AbstractDoellkenEntity implements IHasDownloadsModel {
    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "nameOld")
    private String nameOld;

    @DatabaseField(columnName = "imageUrl")
    private String imageUrl;

    @DatabaseField(columnName = "quadratThumbnailImageUrl")
    private String quadratThumbnailImageUrl;

    @DatabaseField(columnName = "rectangleThumbnailImageUrl")
    private String rectangleThumbnailImageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return old name
     */
    public String getNameOld() {
        return nameOld;
    }

    public void setNameOld(String nameOld) {
        this.nameOld = nameOld;
    }

    /**
     * Builds the label in steps. With name "Oak" and nameOld "Eiche" the result is "Oak (Eiche)".
     * With an empty or null nameOld it is just "Oak". With name null and nameOld "Eiche" it is "
     * (Eiche)" with a leading space. With both missing it is "".
     */
    public String getDisplayName() {
        String displayName = "";
        if (name != null) displayName += name;
        if (nameOld != null && !nameOld.equals("")) displayName += " (" + nameOld + ")";
        return displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getQuadratThumbnailImageUrl() {
        return quadratThumbnailImageUrl;
    }

    public void setQuadratThumbnailImageUrl(String quadratThumbnailImageUrl) {
        this.quadratThumbnailImageUrl = quadratThumbnailImageUrl;
    }

    public String getRectangleThumbnailImageUrl() {
        return rectangleThumbnailImageUrl;
    }

    public void setRectangleThumbnailImageUrl(String rectangleThumbnailImageUrl) {
        this.rectangleThumbnailImageUrl = rectangleThumbnailImageUrl;
    }

    /**
     * These three ids share one prefix and differ only by suffix, so each file of a decor keeps
     * its own id.
     */
    public String getImageId() {
        return this.getDownloadIdPrefix() + "imageUrl";
    }

    public String getQuadratThumbnailImageId() {
        return this.getDownloadIdPrefix() + "quadratThumbnailImageUrl";
    }

    public String getRectangleThumbnailImageId() {
        return this.getDownloadIdPrefix() + "rectangleThumbnailImageUrl";
    }

    @Override
    public String getDownloadIdPrefix() {
        // Converts the int uid to a string, e.g. 7 to "7", before getUniqueClassId adds the
        // class-specific part.
        return getUniqueClassId("" + this.getUid());
    }

    @Override
    public Collection<DownloadInformation> getDownloadInformations() {
        // Always three entries in a fixed order: image, square thumbnail, rectangular thumbnail.
        // None is marked user-triggered, and each carries the decor's getUpdatedAt() time.
        List<DownloadInformation> downloadInformations = new ArrayList<>();

        downloadInformations.add(new DownloadInformation(
                getImageId(),
                getImageUrl(),
                getUpdatedAt(),
                this
        ));

        downloadInformations.add(new DownloadInformation(
                getQuadratThumbnailImageId(),
                getQuadratThumbnailImageUrl(),
                getUpdatedAt(),
                this
        ));

        downloadInformations.add(new DownloadInformation(
                getRectangleThumbnailImageId(),
                getRectangleThumbnailImageUrl(),
                getUpdatedAt(),
                this
        ));

        return downloadInformations;
    }

    @Override
    public String getRelativeSubdirectory() {
        return FilePathHelper.SUBDIRECTORY_DOCUMENTS_SKIRTING_DECOR;
    }
}
