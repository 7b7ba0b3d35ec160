/*
 * Each row is one image of a skirting product, and it also describes its own download. The id is
 * built from the relation uuid, the file goes under the skirting product documents subdirectory,
 * and the inherited change date decides whether a stored copy is stale.
 */
package de.qualadex.qualadex.model.doellken.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.qualadex.qualadex.model.doellken.IHasDownloadsModel;
import de.qualadex.qualadex.model.internal.DownloadInformation;
import de.qualadex.qualadex.util.FilePathHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An image of a skirting product; the type tells where it is shown (e.g. "detail").
 */
@DatabaseTable(tableName = "SkirtingProductSkirtingProductImageRelation")
public class SkirtingProductSkirtingProductImageRelation extends AbstractDoellkenEntityMappingRelation implements IHasDownloadsModel {
    /**
     * Several rows can share this uid, one for each image of the product.
     */
    @DatabaseField(columnName = "skirtingProductUid")
    private int skirtingProductUid;

    /**
     * Compared as text with the values the screens ask for, so the backend's spelling must match
     * exactly.
     */
    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "url")
    private String url;

    public int getSkirtingProductUid() {
        return skirtingProductUid;
    }

    public void setSkirtingProductUid(int skirtingProductUid) {
        this.skirtingProductUid = skirtingProductUid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getDownloadIdPrefix() {
        // Uses the relation uuid rather than a uid, so two images of the same product still get
        // different download ids.
        return getUniqueClassId(getUuid());
    }

    @Override
    public String getRelativeSubdirectory() {
        // Images of all skirting products share this one subdirectory, and the download id keeps
        // their files apart.
        return FilePathHelper.SUBDIRECTORY_DOCUMENTS_SKIRTING_PRODUCT;
    }

    @Override
    public Collection<DownloadInformation> getDownloadInformations() {
        List<DownloadInformation> downloadInformations = new ArrayList<>();

        // A single entry whose id ends in "url", holding the image address, its change date and
        // this row as owner.
        downloadInformations.add(new DownloadInformation(
                getDownloadIdPrefix() + "url",
                getUrl(),
                getUpdatedAt(),
                this
        ));

        return downloadInformations;
    }
}
