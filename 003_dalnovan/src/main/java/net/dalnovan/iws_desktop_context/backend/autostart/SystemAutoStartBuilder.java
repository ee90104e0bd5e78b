/*
 * Chooses the platform autostart implementation: Mac is tested before Windows, and any other
 * system gets the default, which reports everything false. Each call builds a fresh instance, so
 * support caching is per object.
 */
package net.dalnovan.iws_desktop_context.backend.autostart;

import net.dalnovan.iws_desktop_context.context.OSValidator;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

public final class SystemAutoStartBuilder {

    private SystemAutoStartBuilder() {}

    public static SystemAutoStart get(RuntimeManager runtimeManager) {
        SystemAutoStart autoStart;
        if (OSValidator.isMac()) {
            autoStart = new AutoStartMac(runtimeManager);
        } else if (OSValidator.isWindows()) {
            autoStart = new AutoStartWindows(runtimeManager);
        } else {
            autoStart = new AutoStartDefault();
        }
        return autoStart;
    }
}
