/*
 * Holds flavor name constants and hard-coded flavor checks. The store check always returns true
 * and the init-data check always returns false.
 */
package de.qualadex.qualadex.util;

public class Flavor {

    public static final String FLAVOR_STORE = "qualaDexStoreFlavor";
    public static final String FLAVOR_INIT_DATA = "qualaDexInitDataFlavor";


    public static final boolean isInStoreFlavor() {
        return true;
    }

    public static final boolean isInitDataFlavor() {
        return false;
    }


}
