/*
 * Image button that toggles a filter on each click. The click flips an internal flag and then
 * calls selectFilter or deselectFilter. Each of these swaps the image from the PropertyConfig,
 * sends a tracking event with the set label and notifies the listener. The config, listener and
 * label are all set from outside, and when no listener is set a logging-only one is used, so
 * notification never meets null.
 */
package de.qualadex.qualadex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.manager.TrackingManager;

public class FilterImageButton extends ImageButton {
    /**
     * Starts false, so the first click selects the filter.
     */
    private boolean isFilterEnabled;
    private PropertyConfig propertyConfig;
    private IOnPropertySelectedListener onPropertySelectedListener;
    private String eventTrackingLabel;

    public FilterImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The flag is flipped first and the branch reads the new value; select and deselect then
        // set it again to that same value.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flipIsFilterEnabled();

                if (isFilterEnabled()){
                    selectFilter();
                }
                else {
                    deselectFilter();
                }

                invalidate();
                requestLayout();
            }
        });
    }

    private IOnPropertySelectedListener getOnPropertySelectedListener() {
        // When no listener was set, a new logging-only listener is built on every call.
        return onPropertySelectedListener == null ? new IOnPropertySelectedListener() {
            @Override
            public void onPropertySelected(PropertyConfig config) {
                TDLog.i("I'm just a dummy, lol.");
            }

            @Override
            public void onPropertyDeselected(PropertyConfig config) {
                TDLog.i("I'm just a dummy, lol.");
            }
        } : onPropertySelectedListener;
    }

    private boolean isFilterEnabled() {
        return isFilterEnabled;
    }

    private void setIsFilterEnabled(boolean isFilterEnabled) {
        this.isFilterEnabled = isFilterEnabled;
    }

    private void flipIsFilterEnabled() {
        this.setIsFilterEnabled(!isFilterEnabled());
    }

    public PropertyConfig getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(PropertyConfig propertyConfig) {
        this.propertyConfig = propertyConfig;
    }

    public void setOnPropertySelectedListener(IOnPropertySelectedListener onPropertySelectedListener){
        this.onPropertySelectedListener = onPropertySelectedListener;
    }

    /**
     * Public so callers can set the state directly, but it tracks and notifies just as a click
     * does.
     */
    public void selectFilter(){
        if (propertyConfig != null)
            setImageDrawable(getContext().getResources().getDrawable(propertyConfig.getSelectedImageResourceId()));

        setIsFilterEnabled(true);

        // The label is null until setTrackingLabel has been called.
        TrackingManager.getInstance(getContext()).trackProductFilterSelectedEvent(eventTrackingLabel);

        getOnPropertySelectedListener().onPropertySelected(propertyConfig);
    }

    public void deselectFilter(){
        if (propertyConfig != null)
            setImageDrawable(getContext().getResources().getDrawable(propertyConfig.getUnselectedImageResourceId()));

        setIsFilterEnabled(false);

        TrackingManager.getInstance(getContext()).trackProductFilterDeselectedEvent(eventTrackingLabel);

        getOnPropertySelectedListener().onPropertyDeselected(propertyConfig);
    }

    public void setTrackingLabel(String label) {
        this.eventTrackingLabel = label;
    }
}
