package net.dalnovan.iws.core.events;

/**
 * Marker event: a favorites list was created, renamed, changed or removed.
 */
public class FavoritesUpdatedEvent {}
