/*
 * Class with an empty body and the default constructor; only its type carries meaning.
 */
package net.dalnovan.iws.events;

public class MapUpdateAvailableEvent {}
