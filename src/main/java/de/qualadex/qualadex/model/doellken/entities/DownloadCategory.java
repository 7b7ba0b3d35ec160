/*
 * Stores one download category as an ORMLite row keyed by a string uid, with its parent kept as
 * the persisted pair hasParent/parentUid. The parent and childCategories fields have no column
 * annotation. The tree links are therefore empty after loading and must be filled by the caller,
 * which matches parentUid against other categories' uid.
 */
package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.qualadex.qualadex.model.doellken.AbstractDoellkenModel;

import java.util.ArrayList;

@DatabaseTable(tableName = "DownloadCategory")
public class DownloadCategory extends AbstractDoellkenModel {
    @DatabaseField(columnName = "uid", id = true)
    private String uid;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "hasParent")
    private boolean hasParent;

    @DatabaseField(columnName = "parentUid")
    private String parentUid;

    /**
     * In-memory link only; not stored, so it is null until set.
     */
    private DownloadCategory parent;

    private ArrayList<DownloadCategory> childCategories = new ArrayList<>();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    public DownloadCategory getParent() {
        return parent;
    }

    public void setParent(DownloadCategory parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, not a copy, so children added to it belong to this category.
     */
    public ArrayList<DownloadCategory> getChildCategories() {
        return childCategories;
    }

    /**
     * True only after at least one child has been added to the list from getChildCategories.
     */
    public boolean hasChildCategories() {
        return childCategories.size() > 0;
    }
}
