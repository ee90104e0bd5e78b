package net.dalnovan.iws_desktop_context.context.invitation;

/**
 * Represents events to which {@link IncidentInvitationState} can respond.
 */
public enum IncidentInvitationEvent {
    /**
     * The user has seen the invitation.
     */
    SEEN,
    /**
     * The user has ignored the invitation.
     */
    IGNORE,
    /**
     * The invitation has timed out.
     */
    TIMED_OUT,
}
