/*
 * Class with an empty body and no fields; only its class identifies it to receivers.
 */
package net.dalnovan.iws.events;

public class RefreshEvent {}
