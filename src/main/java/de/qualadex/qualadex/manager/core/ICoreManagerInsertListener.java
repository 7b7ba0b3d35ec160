/*
 * Callbacks that CoreManager's threaded insert-or-update methods invoke on the main thread.
 */
package de.qualadex.qualadex.manager.core;

public interface ICoreManagerInsertListener<T>{
    void onSuccess(T item);
    void onError(T item, Throwable throwable);
}
