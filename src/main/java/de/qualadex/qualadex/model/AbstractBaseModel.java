/*
 * Base for ORMLite models that builds an id string prefixed with the subclass's table name.
 */
package de.qualadex.qualadex.model;

import com.j256.ormlite.table.DatabaseTableConfig;

import de.qualadex.qualadex.logging.TDLog;

public abstract class AbstractBaseModel {

    protected String getUniqueClassId(String uniqueId) {
        String tableName = DatabaseTableConfig.extractTableName(getClass());

        if (tableName == null) {
            TDLog.e("Could not extract tablename for class " + getClass().toString());

            return null;
        }

        // Table name, id and trailing underscore, e.g. table DownloadItem and id 3 give
        // DownloadItem_3_.
        return tableName + "_" + uniqueId + "_";
    }
}
