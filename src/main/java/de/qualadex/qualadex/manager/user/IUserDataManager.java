/*
 * Typed save, get and remove over named keys for strings, booleans and dates; each getter takes
 * the value to return when a key holds nothing.
 */
package de.qualadex.qualadex.manager.user;

import java.util.Date;

public interface IUserDataManager {

    void saveString(String name, String data);

    String getString(String name, String defValue);

    void saveBoolean(String key, Boolean value);

    Boolean getBoolean(String name, Boolean defValue);

    void saveDate(String key, Date date);

    Date getDate(String name, Date defValue);

    void remove(String key);
}
