/*
 * Builds a new, unstarted MicManager; MicManagerImpl itself is package-private.
 */
package net.dalnovan.usb_controller;

public final class MicMangerFactory
{

    private MicMangerFactory()
    {
    }

    public static MicManager create(DeviceListener listener)
    {
        return new MicManagerImpl(listener);
    }

}
