/*
 * Severities for buffered startup messages; PendingLog.flushTo maps each to a Logger method.
 */
package net.dalnovan.iws.core;

enum LogLevel {

    INFO, DEBUG, ERROR, WARN;

}
