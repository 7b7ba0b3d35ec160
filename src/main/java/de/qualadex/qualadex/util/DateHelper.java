/*
 * Converts a Date to Unix seconds as a string, dropping milliseconds, or returns null for a null
 * date.
 */
package de.qualadex.qualadex.util;

import java.util.Date;

public class DateHelper {


    public static String getSecondsTimestampAsString(Date date) {
        if (date instanceof Date) {
            return String.valueOf(date.getTime() / 1000);
        }
        return null;
    }

}
