package de.qualadex.qualadex.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.model.FavoritePreferencesTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Caches the skirting product and decor favourites in memory and stores them as JSON in the
 * default SharedPreferences. Changes reach storage only through commitContent.
 */
public class FavoritesManager {

    private static FavoritesManager favoritesManager;

    private ObjectMapper mapper;

    public static final String KEY_SKIRTING_PRODUCT_FAVORITES = "skirting_product_favorites";
    public static final String KEY_SKIRTING_DECOR_FAVORITES = "skirting_decor_favorites";

    private FavoritePreferencesTemplate skirtingProductFavoritePreferences;
    private FavoritePreferencesTemplate skirtingDecorFavoritePreferences;

    private boolean isInitialized = false;
    private SharedPreferences preferences;

    private FavoritesManager(){

    }

    public static FavoritesManager getInstance(){

        if (favoritesManager == null){
            favoritesManager = new FavoritesManager();
        }

        return favoritesManager;
    }

    /**
     * Must run before any other instance method, since the favourite models and preferences are
     * set only here. Only the first call reads storage; later calls do nothing, even with another
     * context.
     */
    public void initialize(Context context){
        if (!favoritesManager.isInitialized)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            favoritesManager.preferences=preferences;

            initMapper();

            // read preference for various categories
            favoritesManager.skirtingProductFavoritePreferences = readPreferences(KEY_SKIRTING_PRODUCT_FAVORITES);
            favoritesManager.skirtingDecorFavoritePreferences = readPreferences(KEY_SKIRTING_DECOR_FAVORITES);

            favoritesManager.isInitialized = true;
        }
    }

    private void initMapper(){
        favoritesManager.mapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so stored JSON with extra fields still loads.
        favoritesManager.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private FavoritePreferencesTemplate readPreferences(String key){
        FavoritePreferencesTemplate result = null;

        // A missing key reads as "", which yields a fresh empty template; so does a stored value
        // that fails to parse.
        String stringFromPref = favoritesManager.preferences.getString(key,"");

        if (!stringFromPref.isEmpty()){
            try {
                result = favoritesManager.mapper.readValue(stringFromPref,new TypeReference<FavoritePreferencesTemplate>() {});
            } catch (IOException e) {
                TDLog.e("error while reading Preferences: " + e.toString());
                result = new FavoritePreferencesTemplate();
            }
        }
        else {
            result = new FavoritePreferencesTemplate();
        }

        return result;
    }

    /**
     * gets the preferences for the [key] and writes them to the preferences
     * @param key * thats the key from the key constants of FavoritesManager - valid keys: FavoritesManager.KEY_SKIRTING_PRODUCT_FAVORITES,
     *               FavoritesManager.KEY_SKIRTING_DECOR_FAVORITES
     */
    private void writePreferences(String key){
        // An unknown key, or a serialization failure, writes "" for that key, which
        // readPreferences later turns into an empty template.
        SharedPreferences.Editor prefs = favoritesManager.preferences.edit();

        // write out favorites preferences
        String preferencesJsonString="";
        try {

            switch (key){
                case KEY_SKIRTING_DECOR_FAVORITES:
                    preferencesJsonString = favoritesManager.mapper.writeValueAsString(favoritesManager.skirtingDecorFavoritePreferences);
                    break;
                case KEY_SKIRTING_PRODUCT_FAVORITES:
                    preferencesJsonString = favoritesManager.mapper.writeValueAsString(favoritesManager.skirtingProductFavoritePreferences);
                    break;
            }

        } catch (JsonProcessingException e) {
            TDLog.e("error while writing Preferences: " + e.toString());
        }

        prefs.putString(key,preferencesJsonString);
        // commit writes synchronously on the calling thread.
        prefs.commit();
    }

    /**
     * saves the content of all categories
     */
    public void commitContent(){
        // Both categories are written every time, each with its own commit.
        writePreferences(KEY_SKIRTING_PRODUCT_FAVORITES);
        writePreferences(KEY_SKIRTING_DECOR_FAVORITES);
    }

    /**
     * appends only the uid to the skirting favorites array
     * @param uid *thats the uid of the skirting that is to be added to the list
     */
    public void addUidToSkirtingProductFavorites(int uid){
        favoritesManager.skirtingProductFavoritePreferences.addUid(uid);
    }

    /**
     * removes the uid from the skirting favorites array
     * @param uid *thats the uid of the skirting that is to be removed from the list
     */
    public void removeUidFromSkirtingProductFavorites(int uid) {
        favoritesManager.skirtingProductFavoritePreferences.removeUid(uid);
    }

    public void removeUidsFromSkirtingProductFavorites(ArrayList<Integer> uids) {
        // Each Integer is unboxed first, so a null element throws NullPointerException before
        // anything is removed.
        int[] intUids = getIntArray(uids);
        for (int uid :
                intUids) {
            removeUidFromSkirtingProductFavorites(uid);
        }
    }

    /**
     * appends only the uid to the skirting decor favorites array
     * @param uid *thats the uid of the skirting that is to be added to the list
     */
    public void addUidToSkirtingDecorFavorites(int uid){
        favoritesManager.skirtingDecorFavoritePreferences.addUid(uid);
    }

    /**
     * removes the uid from the skirting decor favorites array
     * @param uid *thats the uid of the skirting that is to be removed from the list
     */
    public void removeUidFromSkirtingDecorFavorites(int uid) {
        favoritesManager.skirtingDecorFavoritePreferences.removeUid(uid);
    }

    public void removeUidsFromSkirtingDecorFavorites(ArrayList<Integer> uids) {
        int[] intUids = getIntArray(uids);
        for (int uid :
                intUids) {
            removeUidFromSkirtingDecorFavorites(uid);
        }
    }

    /**
     * @return cached preference model while may be outdated to stored preferences (consider committing content after uses)
     */
    public FavoritePreferencesTemplate getSkirtingProductFavoritePreferences() {
        return favoritesManager.skirtingProductFavoritePreferences;
    }

    public void setSkirtingProductFavoritePreferences(FavoritePreferencesTemplate skirtingProductFavoritePreferences) {
        favoritesManager.skirtingProductFavoritePreferences = skirtingProductFavoritePreferences;
    }

    /**
     * @return cached preference model while may be outdated to stored preferences (consider committing content after uses)
     */
    public FavoritePreferencesTemplate getSkirtingDecorFavoritePreferences() {
        return favoritesManager.skirtingDecorFavoritePreferences;
    }

    /**
     * checks whether the given uid is contained in the skirting product favorites
     * @param uid of the skirting product to check
     * @return true if the uid is in the product favorite list
     */
    public boolean isSkirtingProductUidFavored(int uid) {
        // contains boxes the int, so this matches by value, not by list index.
        Collection<Integer> favoredUids = favoritesManager.skirtingProductFavoritePreferences.getFavoredUids();
        if (favoredUids.contains(uid)){
            return true;
        }

        return false;
    }

    /**
     * checks whether the given uid is contained in the skirting decor favorites
     * @param uid of the skirting decor to check
     * @return true if the uid is in the decor favorite list
     */
    public boolean isSkirtingDecorUidFavored(int uid) {
        Collection<Integer> favoredUids = favoritesManager.skirtingDecorFavoritePreferences.getFavoredUids();
        if (favoredUids.contains(uid)){
            return true;
        }

        return false;
    }

    /**
     * sets skirting decor favorite preferences that will be cached locally (consider committing content); note that this function allows external cached model to be set
     * @param skirtingDecorFavoritePreferences
     */
    public void setSkirtingDecorFavoritePreferences(FavoritePreferencesTemplate skirtingDecorFavoritePreferences) {
        favoritesManager.skirtingDecorFavoritePreferences = skirtingDecorFavoritePreferences;
    }

    /**
     * Unboxes into a new array of the same length; the input list is not changed.
     */
    private int[] getIntArray(ArrayList<Integer> integers) {
        int[] result = new int[integers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = integers.get(i);
        }

        return result;
    }
}
