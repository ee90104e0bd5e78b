package net.dalnovan.iws.core.events;

/**
 * Marker event: the user asked to see the developer tools of the map browser.
 */
public class ShowDevToolsEvent {}
