/*
 * Lifecycle of a received invitation; records start PENDING.
 */
package net.dalnovan.iws.invitation;

public enum InvitationStatus {
    ACCEPTED,
    PENDING,
    DECLINED,
    MISSED
}
