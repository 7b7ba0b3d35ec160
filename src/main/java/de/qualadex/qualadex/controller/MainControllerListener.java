/*
 * Declares an empty callback type that the main controller stores as its listener.
 */
package de.qualadex.qualadex.controller;

public interface MainControllerListener {
}
