/*
 * Empty marker class; its type alone identifies the event to subscribers.
 */
package de.qualadex.qualadex.events;

public class OnDatabaseUpdatedEvent {}
