/*
 * Callbacks that FilterImageButton fires when its filter turns on or off, passing its
 * PropertyConfig.
 */
package de.qualadex.qualadex.views;

public interface IOnPropertySelectedListener {
    public void onPropertySelected(PropertyConfig config);
    public void onPropertyDeselected(PropertyConfig config);
}
