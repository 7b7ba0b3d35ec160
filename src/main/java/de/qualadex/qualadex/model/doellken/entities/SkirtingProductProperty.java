/*
 * Stores one skirting product property as an ORMLite row keyed by the inherited int uid. It has a
 * name, a processing flag, one image URL and a parent reference. The hasParent column is stored as
 * a string, unlike the boolean one in DownloadCategory, while parentUid is an int. The property
 * offers a single download for its image, saved under the skirting-product-property subdirectory.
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
 * An object for saving skirting product properties.
 */
@DatabaseTable(tableName = "SkirtingProductProperty")
public class SkirtingProductProperty extends AbstractDoellkenEntity implements IHasDownloadsModel {
    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "isProcessingProperty")
    private boolean isProcessingProperty;

    @DatabaseField(columnName = "imageUrl")
    private String imageUrl;

    /**
     * Stored and returned as text; callers comparing it must handle string values, not a boolean.
     */
    @DatabaseField(columnName = "hasParent")
    private String hasParent;

    @DatabaseField(columnName = "parentUid")
    private int parentUid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isProcessingProperty() {
        return isProcessingProperty;
    }

    /**
     * The setter is named setIsProcessingProperty while the getter is isProcessingProperty; code
     * that relies on bean naming has to account for this pair.
     */
    public void setIsProcessingProperty(boolean isProcessingProperty) {
        this.isProcessingProperty = isProcessingProperty;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHasParent() {
        return hasParent;
    }

    public void setHasParent(String hasParent) {
        this.hasParent = hasParent;
    }

    public int getParentUid() {
        return parentUid;
    }

    public void setParentUid(int parentUid) {
        this.parentUid = parentUid;
    }

    /**
     * The id is the shared prefix plus "imageUrl", matching the one entry built in
     * getDownloadInformations.
     */
    public String getImageId() {
        return getDownloadIdPrefix() + "imageUrl";
    }

    @Override
    public String getDownloadIdPrefix() {
        return getUniqueClassId("" + this.getUid());
    }

    @Override
    public Collection<DownloadInformation> getDownloadInformations() {
        // Holds exactly one entry for the image; it carries getUpdatedAt() and is not marked
        // user-triggered.
        List<DownloadInformation> downloadInformations = new ArrayList<>();

        downloadInformations.add(new DownloadInformation(
                getImageId(),
                getImageUrl(),
                getUpdatedAt(),
                this
        ));

        return downloadInformations;
    }

    @Override
    public String getRelativeSubdirectory() {
        return FilePathHelper.SUBDIRECTORY_DOCUMENTS_SKIRTING_PRODUCT_PROPERTY;
    }
}
