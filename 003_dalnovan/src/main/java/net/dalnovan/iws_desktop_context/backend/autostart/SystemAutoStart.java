package net.dalnovan.iws_desktop_context.backend.autostart;

/**
 * Public interface to the Autostart wrapper.
 *
 */
public interface SystemAutoStart {

    /**
     * Whether or not the auto start functionality is supported on the host system.
     *
     * @return True if autostart is supported.
     */
    boolean isSupported();

    /**
     * Whether or not the autostart is enable or disabled.
     *
     * @return True if autostart is enabled.
     */
    boolean isAutoStartEnabled();

    /**
     * Set this application to autostart.
     *
     * @param enabled True if it is enabled.
     * @return True if it was setup successfully.
     */
    boolean setAutoStart(boolean enabled);
}
