package net.dalnovan.iws.core.events;

/**
 * Marker event: the map reported changes, so its data is reloaded.
 */
public class RefreshMapDataEvent {}
