package de.qualadex.qualadex.model.doellken.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A height in which skirting products are made; the value is numeric text, shown with its unit.
 */
@DatabaseTable(tableName = "SkirtingProductHeight")
public class SkirtingProductHeight extends AbstractDoellkenEntity {
    @DatabaseField(columnName = "value")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
