/*
 * Fallback for other systems: autostart is reported unsupported and disabled, and every
 * setAutoStart call returns false.
 */
package net.dalnovan.client.autostart;

class AutoStartDefault implements SystemAutoStart {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isAutoStartEnabled() {
        return false;
    }

    @Override
    public boolean setAutoStart(boolean enabledAtBoot) {
        return false;
    }
}
