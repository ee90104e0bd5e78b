package net.dalnovan.iws.invitation;

/**
 * Is sent to all listening observers when a change in invitations has been detected.
 */
public class InvitationsChangedEvent {
}
