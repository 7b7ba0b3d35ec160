/*
 * Maps each backend id kind to the column that stores it: download category and base entity ids
 * both use "uid", and relation ids use "relationUuid".
 */
package de.qualadex.qualadex.database.helper;

public enum DoellkenBackendIdEnum {

    BASE_DOELLKEN_ENTITY_ID,

    DOWNLOAD_CATEGORY_ID,

    RELATION_ID;


    public String getBackendIdColumnName() {
        String backendIdColumnName = "";

        switch (this) {
            case DOWNLOAD_CATEGORY_ID:
            case BASE_DOELLKEN_ENTITY_ID:
                backendIdColumnName = "uid";
                break;
            case RELATION_ID:
                backendIdColumnName = "relationUuid";
                break;
        }
        return backendIdColumnName;
    }
}
