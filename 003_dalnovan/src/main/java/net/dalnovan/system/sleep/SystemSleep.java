/*
 * Contract for turning prevention of system sleep on or off.
 */
package net.dalnovan.system.sleep;

public interface SystemSleep {

    void setPreventSystemSleep(boolean preventSystemSleep);

}
