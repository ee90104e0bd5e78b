/*
 * Picks the autostart implementation for the running system: macOS is checked first, then Windows,
 * and anything else gets the fallback.
 */
package net.dalnovan.client.autostart;

import net.dalnovan.client.os.OSValidator;

public final class SystemAutoStartBuilder {

    private SystemAutoStartBuilder() { }

    /**
     * A new instance is built on every call, so each one keeps its own support cache.
     */
    public static SystemAutoStart get(ApplicationProperties applicationProperties) {
        SystemAutoStart autoStart;

        if(OSValidator.isMac()) {
            autoStart = new AutoStartMac(applicationProperties);
        }
        else if(OSValidator.isWindows()) {
            autoStart = new AutoStartWindows(applicationProperties);
        }
        else {
            autoStart = new AutoStartDefault();
        }
        return autoStart;
    }
}
