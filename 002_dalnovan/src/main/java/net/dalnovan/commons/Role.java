/*
 * Declares two role constants, TEAM and COMMAND, with no behaviour.
 */
package net.dalnovan.commons;

public enum Role {
    TEAM,
    COMMAND
}
