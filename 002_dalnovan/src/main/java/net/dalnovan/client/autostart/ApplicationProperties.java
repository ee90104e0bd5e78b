/*
 * Supplies the name, executable path and unique id autostart needs.
 */
package net.dalnovan.client.autostart;

public interface ApplicationProperties {
    public String getApplicationName();
    public String getApplicationExecutable();
    public String getUniqueApplicationId();
;}
