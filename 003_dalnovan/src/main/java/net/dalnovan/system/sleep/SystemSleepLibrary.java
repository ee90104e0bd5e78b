/*
 * JNA mapping of the native function that enables or disables sleep prevention.
 */
package net.dalnovan.system.sleep;

import com.sun.jna.Library;

public interface SystemSleepLibrary extends Library {

    void setPreventSystemSleep(boolean enable);

}
