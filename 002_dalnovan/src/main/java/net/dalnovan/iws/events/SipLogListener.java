/*
 * Enum with exactly one constant, ALREADY_EXISTS, and no other members.
 */
package net.dalnovan.iws.events;

public enum SipLogListener {
    ALREADY_EXISTS
}
