package net.dalnovan.iws.core.events;

/**
 * Marker event: the browser HTTP cache was cleared, so the maps reload their pages.
 */
public class BrowserReloadEvent {}
