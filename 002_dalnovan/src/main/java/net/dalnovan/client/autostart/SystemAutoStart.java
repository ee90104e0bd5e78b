package net.dalnovan.client.autostart;

/**
 * Login auto start for one platform; obtain it through SystemAutoStartBuilder.get.
 */
public interface SystemAutoStart {

    // Returns whether create auto start is supported
    public boolean isSupported();

    // If true the object will begin at boot or login
    public boolean isAutoStartEnabled();

    // Sets this object to autostart at login or boot
    public boolean setAutoStart(boolean autoStart);
;}
