package net.dalnovan.iws_desktop_context.context.invitation;

/**
 * Represents the possible state of an incident invitation.
 */
public enum IncidentInvitationState {
    /**
     * The invitation has not been ignored and has not timed out.
     */
    PENDING {
        // SEEN keeps PENDING as it is, so seeing an invitation is tracked only after it is ignored
        // or times out.
        @Override
        public IncidentInvitationState onEvent(IncidentInvitationEvent event) {
            if (event == IncidentInvitationEvent.IGNORE) {
                return PENDING_IGNORED;
            } else if (event == IncidentInvitationEvent.TIMED_OUT) {
                return MISSED_NOT_SEEN;
            }
            return this;
        }
    },

    /**
     * The invitation has been ignored, but not seen or timed out.
     */
    PENDING_IGNORED {
        @Override
        public IncidentInvitationState onEvent(IncidentInvitationEvent event) {
            if (event == IncidentInvitationEvent.SEEN) {
                return PENDING_IGNORED_SEEN;
            } else if (event == IncidentInvitationEvent.TIMED_OUT) {
                // Ignoring implies the user saw it, so a timeout goes straight to MISSED_SEEN.
                return MISSED_SEEN;
            }
            return this;
        }
    },

    /**
     * The invitation has been seen and ignored but not timed out.
     */
    PENDING_IGNORED_SEEN {
        @Override
        public IncidentInvitationState onEvent(IncidentInvitationEvent event) {
            if (event == IncidentInvitationEvent.TIMED_OUT) {
                return MISSED_SEEN;
            }
            return this;
        }
    },

    /**
     * The invitation has timed out but not been seen by the user.
     */
    MISSED_NOT_SEEN {
        // TIMED_OUT and IGNORE are no-ops here; only SEEN moves on.
        @Override
        public IncidentInvitationState onEvent(IncidentInvitationEvent event) {
            if (event == IncidentInvitationEvent.SEEN) {
                return MISSED_SEEN;
            }
            return this;
        }
    },

    /**
     * The invitation has timed out and been seen by the user.
     */
    MISSED_SEEN {
        // Terminal state: every event leaves it unchanged.
        @Override
        public IncidentInvitationState onEvent(IncidentInvitationEvent event) {
            return this;
        }
    },

    ;

    /**
     * Returns the next state based on the specified event.
     *
     * @param event the event
     * @return the next state
     */
    public abstract IncidentInvitationState onEvent(IncidentInvitationEvent event);
}
