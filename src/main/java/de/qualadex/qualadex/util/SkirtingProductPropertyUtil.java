/*
 * Gives each fixed PROPERTY_KEY constant a display name, German when the API locale is "de" and
 * English otherwise, and pairs those names with icon drawables in PropertyConfig entries. The
 * single instance builds its config list once, in the constructor, so each config holds the names
 * of the locale active at the first getInstance call. The lookup methods then scan that list in
 * insertion order to find the config for a product property or a name. getEventTrackingLabelForKey
 * works the other way, turning a display name in the current locale back into a fixed tracking
 * label.
 */
package de.qualadex.qualadex.util;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.model.doellken.entities.SkirtingProductProperty;
import de.qualadex.qualadex.views.PropertyConfig;

import java.util.ArrayList;
import java.util.List;

public class SkirtingProductPropertyUtil {

    public static final String PROPERTY_KEY_STAMPABLE_1 = "PROPERTY_KEY_STAMPABLE_1";
    public static final String PROPERTY_KEY_GLUE_1 = "PROPERTY_KEY_GLUE_1";
    public static final String PROPERTY_KEY_TAPE_1 = "PROPERTY_KEY_TAPE_1";
    public static final String PROPERTY_KEY_CLIP_1 = "PROPERTY_KEY_CLIP_1";
    public static final String PROPERTY_KEY_BOLT_1 = "PROPERTY_KEY_BOLT_1";
    public static final String PROPERTY_KEY_BOLT_2 = "PROPERTY_KEY_BOLT_2";
    public static final String PROPERTY_KEY_CUTTER_1 = "PROPERTY_KEY_CUTTER_1";

    /**
     * Holds the six configs in a fixed order. Because lookups return the first match, this order
     * decides which config wins when more than one would match.
     */
    private List<PropertyConfig> propertyConfigList = new ArrayList<>();

    public String getPropertyForKey(String propertyKey) {
        // A switch on a String throws NullPointerException for a null value, so both the locale
        // and propertyKey must be non-null here.
        switch (LocaleHelper.getInstance().getLocaleForApi()) {
            case "de": {
                switch (propertyKey) {
                    case PROPERTY_KEY_STAMPABLE_1:
                        return "Stanzbar";
                    case PROPERTY_KEY_GLUE_1:
                        return "Kleben / Schmelzkleber";
                    case PROPERTY_KEY_TAPE_1:
                        return "Kleben / Klebeband";
                    case PROPERTY_KEY_CLIP_1:
                        return "Clip";
                    case PROPERTY_KEY_BOLT_1:
                        return "Nageln / Schrauben sichtbar";
                    case PROPERTY_KEY_BOLT_2:
                        return "Nageln / Schrauben unsichtbar";
                    case PROPERTY_KEY_CUTTER_1:
                        return "Verarbeitung mit Streifenschneider";
                }
            }
        }
        // Any other locale, or an unknown key in German, falls back to English
        switch (propertyKey) {
            case PROPERTY_KEY_STAMPABLE_1:
                return "Notchable";
            case PROPERTY_KEY_BOLT_1:
                return "Nail/screw visible";
            case PROPERTY_KEY_BOLT_2:
                return "Nail/screw invisible";
            case PROPERTY_KEY_CLIP_1:
                return "clip";
            case PROPERTY_KEY_GLUE_1:
                return "glueing/ hot-melt";
            case PROPERTY_KEY_CUTTER_1:
                return "Processing with strip cutter";
            case PROPERTY_KEY_TAPE_1:
                return "glueing/ adhesive tape";
        }
        // Reached only for a key that neither language knows, in which case the result is an empty
        // string.
        return "";
    }

    private static SkirtingProductPropertyUtil INSTANCE = null;

    /**
     * Each name is passed through getPropertyForKey, so the configs store localized display names,
     * not the PROPERTY_KEY constants. The bolt config takes two names, which gives visible and
     * invisible nailing one shared icon.
     */
    private SkirtingProductPropertyUtil() {
        PropertyConfig stamp = new PropertyConfig(R.drawable.icon_stamp, R.drawable.icon_stamp_selected);
        stamp.addPropertyName(getPropertyForKey(PROPERTY_KEY_STAMPABLE_1));

        PropertyConfig glue = new PropertyConfig(R.drawable.icon_glue, R.drawable.icon_glue_selected);
        glue.addPropertyName(getPropertyForKey(PROPERTY_KEY_GLUE_1));

        PropertyConfig tape = new PropertyConfig(R.drawable.icon_tape, R.drawable.icon_tape_selected);
        tape.addPropertyName(getPropertyForKey(PROPERTY_KEY_TAPE_1));

        PropertyConfig clip = new PropertyConfig(R.drawable.icon_clip, R.drawable.icon_clip_selected);
        clip.addPropertyName(getPropertyForKey(PROPERTY_KEY_CLIP_1));

        PropertyConfig bolt = new PropertyConfig(R.drawable.icon_bolt, R.drawable.icon_bolt_selected);
        bolt.addPropertyName(getPropertyForKey(PROPERTY_KEY_BOLT_1));
        bolt.addPropertyName(getPropertyForKey(PROPERTY_KEY_BOLT_2));

        PropertyConfig cutter = new PropertyConfig(R.drawable.icon_cutter, R.drawable.icon_cutter_selected);
        cutter.addPropertyName(getPropertyForKey(PROPERTY_KEY_CUTTER_1));

        this.propertyConfigList.add(stamp);
        this.propertyConfigList.add(glue);
        this.propertyConfigList.add(tape);
        this.propertyConfigList.add(clip);
        this.propertyConfigList.add(bolt);
        this.propertyConfigList.add(cutter);

    }

    /**
     * Creates the instance on the first call and returns that same object on later calls. The null
     * check is not synchronized.
     */
    public static SkirtingProductPropertyUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SkirtingProductPropertyUtil();
        }
        return INSTANCE;
    }

    /**
     * Gives the same answer as testing getPropertyConfig for non-null, and stops at the first
     * config that matches.
     */
    public boolean hasPropertyDrawable(SkirtingProductProperty skirtingProductProperty) {

        for (PropertyConfig propertyConfig : this.propertyConfigList) {
            if (propertyConfig.isFulfillingSkirtingProductProperty(skirtingProductProperty)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans in the order stamp, glue, tape, clip, bolt, cutter and returns the first match.
     * Returns null when no config fulfils the property.
     */
    public PropertyConfig getPropertyConfig(SkirtingProductProperty skirtingProductProperty) {

        for (PropertyConfig propertyConfig : this.propertyConfigList) {
            if (propertyConfig.isFulfillingSkirtingProductProperty(skirtingProductProperty)) {
                return propertyConfig;
            }
        }
        return null;
    }

    /**
     * The argument goes to isNameFulfilled, and the stored names are display strings from
     * getPropertyForKey. A raw constant such as PROPERTY_KEY_CLIP_1 would therefore be compared
     * against those strings.
     */
    public PropertyConfig getPropertyConfigForKey(String propertyKey) {

        for (PropertyConfig propertyConfig : this.propertyConfigList) {
            if (propertyConfig.isNameFulfilled(propertyKey)) {
                return propertyConfig;
            }
        }
        return null;
    }

    /**
     * Expects a display name in the current locale. For example, with locale "de", "Stanzbar"
     * equals getPropertyForKey(PROPERTY_KEY_STAMPABLE_1) and yields "Stampable", and with any
     * other locale "clip" yields "Clip". Both bolt names map to "Bolt". A name from the other
     * language matches nothing and gives null, and a null key throws at key.equals.
     */
    public String getEventTrackingLabelForKey(String key) {
        if (key.equals(getPropertyForKey(PROPERTY_KEY_STAMPABLE_1))) {
            return "Stampable";
        } else if (key.equals(getPropertyForKey(PROPERTY_KEY_CUTTER_1))) {
            return "Cutter";
        } else if (key.equals(getPropertyForKey(PROPERTY_KEY_GLUE_1))) {
            return "Glue";
        } else if (key.equals(getPropertyForKey(PROPERTY_KEY_TAPE_1))) {
            return "Tape";
        } else if (key.equals(getPropertyForKey(PROPERTY_KEY_CLIP_1))) {
            return "Clip";
        } else if (key.equals(getPropertyForKey(PROPERTY_KEY_BOLT_1)) || key.equals(getPropertyForKey(PROPERTY_KEY_BOLT_2))) {
            return "Bolt";
        }

        return null;
    }
}
