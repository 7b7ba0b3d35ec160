/*
 * Maps a floor covering color to its own ORMLite table and saves its downloads under the
 * floor-covering-color subdirectory.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.table.DatabaseTable;

import de.qualadex.qualadex.util.FilePathHelper;

/**
 * For saving floor covering colors.
 */
@DatabaseTable(tableName = "FloorCoveringColor")
public class FloorCoveringColor extends AbstractFloorCoveringProperty {
    @Override
    public String getRelativeSubdirectory() {
        return FilePathHelper.SUBDIRECTORY_DOCUMENTS_FLOOR_COVERING_COLOR;
    }
}
