/*
 * Fallback for hosts that are neither Mac nor Windows: autostart is reported unsupported and
 * disabled, and is never set.
 */
package net.dalnovan.iws_desktop_context.backend.autostart;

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
    public boolean setAutoStart(boolean enabled) {
        return false;
    }
}
