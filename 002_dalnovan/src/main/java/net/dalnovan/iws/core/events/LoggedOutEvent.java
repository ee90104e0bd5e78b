package net.dalnovan.iws.core.events;

/**
 * Marker event: the application is logging the user out, posted before the client session ends so
 * that the session's own logout notice is not taken for an expiry.
 */
public class LoggedOutEvent {}
