/*
 * Reason for a removal, parsed from text: only "InvitationDeclined", in any case, gives
 * INVITATION_DECLINED, and null or any other text gives UNSPECIFIED.
 */
package net.dalnovan.commons.data;

public enum RemoveReason {
    UNSPECIFIED,
    INVITATION_DECLINED
    ;

    public static RemoveReason getValue(String value) {
        RemoveReason removeReason = UNSPECIFIED;
        if("InvitationDeclined".equalsIgnoreCase(value)) {
            removeReason = INVITATION_DECLINED;
        }
        return removeReason;
    }

}
