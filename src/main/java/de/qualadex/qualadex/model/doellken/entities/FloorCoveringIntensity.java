/*
 * Maps a floor covering intensity to its own ORMLite table and saves its downloads under the
 * floor-covering-intensity subdirectory.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.table.DatabaseTable;

import de.qualadex.qualadex.util.FilePathHelper;

/**
 * For saving floor covering intensities.
 */
@DatabaseTable(tableName = "FloorCoveringIntensity")
public class FloorCoveringIntensity extends AbstractFloorCoveringProperty {
    @Override
    public String getRelativeSubdirectory() {
        return FilePathHelper.SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_INTENSITY;
    }
}
