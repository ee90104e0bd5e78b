/*
 * Single-method log sink for map messages, with no user tagging.
 */
package net.dalnovan.iws.application.application;

public interface IMapLogger {
    void log(String msg);
}
