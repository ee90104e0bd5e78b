/*
 * Class with an empty body and no fields; receivers can only distinguish it by type.
 */
package net.dalnovan.iws.events;

public class ReconnectEvent {}
