/*
 * The desktop implementation of PlatformConfig: it has no camera preparation and always enables
 * the shared byte buffer.
 */
package net.dalnovan.iws.app;

import net.dalnovan.client.pjsipwrapper.config.PlatformConfig;

/**
 * Platform setup for the desktop: there is no camera context to prepare, and decoded video frames
 * go through the shared byte buffer that the renderers read.
 */
final class DefaultPlatformConfig implements PlatformConfig {

    @Override
    public void androidConfigureCameraContext() {
        // Nothing to prepare on the desktop.
    }

    @Override
    public boolean configureSharedByteBuffer() {
        // A constant; no condition is checked.
        return true;
    }
}
