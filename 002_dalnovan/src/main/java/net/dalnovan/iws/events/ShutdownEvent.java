/*
 * Class with an empty body and no state; receivers can only act on its type.
 */
package net.dalnovan.iws.events;

public class ShutdownEvent {}
