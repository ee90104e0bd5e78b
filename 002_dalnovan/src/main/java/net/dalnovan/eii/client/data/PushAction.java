/*
 * Actions a push can name; UNKNOWN is reported when the action is missing or unmatched.
 */
package net.dalnovan.eii.client.data;

public enum PushAction {
    UNKNOWN,
    ACCEPT,
    ADD,
    DECLINE,
    INVITE,
    REPORT,
    PUBLISH,
    RECONNECT,
    REMOVE,
    UNINVITE,
    UNPUBLISH,
    SESSION_TRANSFER,
    UPDATE,
    UPDATESSRC
}
