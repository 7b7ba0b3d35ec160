/*
 * The kinds of server request; NetworkRequestMetaData maps each one to its endpoint settings.
 */
package de.qualadex.qualadex.network;

public enum NetworkRequestAPIType {
    UpdatedData,
    NewsBadgeInfo,
    AppUserRegister,
    UserLogin,
    UserLogout,
    UserDelete,
    NextEvent
}
