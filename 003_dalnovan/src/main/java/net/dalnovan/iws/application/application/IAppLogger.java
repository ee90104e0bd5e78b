/*
 * Application log that tags each message with a user set beforehand.
 */
package net.dalnovan.iws.application.application;

public interface IAppLogger {
    void log(String msg);
    void setUser(String user);
}
