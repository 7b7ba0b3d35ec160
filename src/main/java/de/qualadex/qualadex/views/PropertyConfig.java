/*
 * Describes one filter through two image resource ids, for its off and on states, and a list of
 * key substrings. A name matches when it contains any of the keys.
 */
package de.qualadex.qualadex.views;

import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;

import java.util.ArrayList;
import java.util.List;

public class PropertyConfig {
    /**
     * Filled only through addPropertyName; the getter returns this live list.
     */
    private List<String> propertyKeys = new ArrayList<>();
    private int unselectedImageResourceId;
    private int selectedImageResourceId;

    public PropertyConfig(int unselectedImageResourceId, int selectedImageResourceId) {
        this.unselectedImageResourceId = unselectedImageResourceId;
        this.selectedImageResourceId = selectedImageResourceId;
    }

    public List<String> getPropertyKeys() {
        return propertyKeys;
    }

    /**
     * Duplicates are skipped, so keys stay unique and in insertion order.
     */
    public void addPropertyName(String propertyName) {
        if (propertyKeys.contains(propertyName))
            return;

        propertyKeys.add(propertyName);
    }

    public int getUnselectedImageResourceId() {
        return unselectedImageResourceId;
    }

    public int getSelectedImageResourceId() {
        return selectedImageResourceId;
    }

    /**
     * This is a case-sensitive substring test: with key oak, "Light oak 20mm" matches but "Oak"
     * does not, and an empty key list always gives false.
     */
    public boolean isNameFulfilled(String name){
        for (String propertyKey : propertyKeys) {
            if (name.contains(propertyKey))
                return true;
        }

        return false;
    }

    public boolean isFulfillingSkirtingProductProperty(SkirtingProductProperty property){
        return isNameFulfilled(property.getName());
    }
}
