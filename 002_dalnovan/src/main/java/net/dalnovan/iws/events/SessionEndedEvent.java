/*
 * Class with an empty body and no state; only its class carries meaning.
 */
package net.dalnovan.iws.events;

public class SessionEndedEvent {}
