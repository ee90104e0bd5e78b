/*
 * Class with an empty body and no state; only its type carries meaning for receivers.
 */
package net.dalnovan.iws.events;

public class ReloadCollaborationsEvent {}
