package de.qualadex.qualadex.model.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.qualadex.qualadex.model.AbstractBaseModel;

import java.util.Date;

/**
 * A file that was downloaded for an entity, keyed by the download id of its DownloadInformation.
 */
@DatabaseTable(tableName = "DownloadAsset")
public class DownloadAsset extends AbstractBaseModel {
    @DatabaseField(columnName = "entityFileId", id = true)
    private String entityFileId;

    @DatabaseField(columnName = "downloaded")
    private boolean downloaded;

    /**
     * The updatedAt of the entity when its file was downloaded.
     */
    @DatabaseField(columnName = "downloadedOn")
    private Date downloadedOn;

    /**
     * Absolute path of the file on the device.
     */
    @DatabaseField(columnName = "fileName")
    private String fileName;

    public DownloadAsset() {
    }

    public String getEntityFileId() {
        return entityFileId;
    }

    public void setEntityFileId(String entityFileId) {
        this.entityFileId = entityFileId;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Date getDownloadedOn() {
        return downloadedOn;
    }

    public void setDownloadedOn(Date downloadedOn) {
        this.downloadedOn = downloadedOn;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
