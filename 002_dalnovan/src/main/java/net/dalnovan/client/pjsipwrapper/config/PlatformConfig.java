/*
 * Hooks for platform-specific camera and shared byte buffer setup.
 */
package net.dalnovan.client.pjsipwrapper.config;

public interface PlatformConfig {
    void androidConfigureCameraContext();
    boolean configureSharedByteBuffer();
}
