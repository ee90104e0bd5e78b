package net.dalnovan.iws.core.events;

/**
 * Marker event: the browser engine crashed and was recreated, so the maps rebuild their browsers.
 */
public class BrowserEngineCrashEvent {}
