/*
 * Stores one skirting product as an ORMLite row keyed by the inherited int uid. It holds a name, a
 * teaser, a description text, an int sorting index and the int uid of its category. There are no
 * download methods, so the product itself has no files to fetch.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * For saving skirting product information.
 */
@DatabaseTable(tableName = "SkirtingProduct")
public class SkirtingProduct extends AbstractDoellkenEntity {
    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "teaser")
    private String teaser;

    @DatabaseField(columnName = "descriptionText")
    private String descriptionText;

    /**
     * Plain int with default 0, so products without a value share index 0 when sorted.
     */
    @DatabaseField(columnName = "sortingIndex")
    private int sortingIndex;

    /**
     * A plain int column, not an ORMLite foreign field; the category must be looked up separately.
     */
    @DatabaseField(columnName = "categoryUid")
    private int categoryUid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public int getSortingIndex() {
        return sortingIndex;
    }

    public void setSortingIndex(int sortingIndex) {
        this.sortingIndex = sortingIndex;
    }

    public int getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(int categoryUid) {
        this.categoryUid = categoryUid;
    }
}
