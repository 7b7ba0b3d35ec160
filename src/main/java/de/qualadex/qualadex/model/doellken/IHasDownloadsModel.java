package de.qualadex.qualadex.model.doellken;

import de.qualadex.qualadex.model.internal.DownloadInformation;

import java.util.Collection;

/**
 * Interface for models that provide downloadable data.
 */
public interface IHasDownloadsModel {
    /**
     * Implementations append a field-name suffix to this prefix to build one id per downloadable
     * file.
     */
    String getDownloadIdPrefix();

    String getRelativeSubdirectory();

    Collection<DownloadInformation> getDownloadInformations();
}
