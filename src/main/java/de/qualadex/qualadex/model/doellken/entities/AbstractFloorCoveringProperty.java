/*
 * Stores a name and an image URL for each property. It reports exactly one download, the image,
 * keyed by class and uid and dated by the inherited change date.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;

import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;
import de.qualadex.qualadex.model.internal.DownloadInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Common columns of the floor covering colors, intensities and structures; each subclass keeps
 * its own table and file subdirectory.
 */
public abstract class AbstractFloorCoveringProperty extends AbstractDoellkenEntity implements IHasDownloadsModel {
    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "imageUrl")
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getDownloadIdPrefix() {
        // Concatenating with "" turns the int uid into the String that getUniqueClassId takes.
        return getUniqueClassId("" + this.getUid());
    }

    @Override
    public Collection<DownloadInformation> getDownloadInformations() {
        // A new list is built on every call, so callers may change it freely.
        List<DownloadInformation> downloadInformations = new ArrayList<>();

        // The id is the prefix with "imageUrl" appended. The change date lets the download compare
        // this file with one already on the device.
        downloadInformations.add(new DownloadInformation(
                getDownloadIdPrefix() + "imageUrl",
                getImageUrl(),
                getUpdatedAt(),
                this
        ));

        return downloadInformations;
    }
}
