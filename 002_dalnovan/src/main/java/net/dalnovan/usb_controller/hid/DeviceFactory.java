/*
 * Chooses a wrapper class from a HID device's vendor and product IDs. Unknown pairs give null,
 * which callers use to skip the device.
 */
package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

public final class DeviceFactory
{

    /**
     * Both IDs must match: vendor 1204 with product 21257 yields DeviceLmcSystems, while vendor
     * 1204 with any other product yields null.
     */
    private static final int LMC_VENDOR_ID = 1204;
    private static final int LMC_PRODUCT_ID = 21257;

    private static final int SUNS_VENDOR_ID = 1062;
    private static final int SUNS_PRODUCT_ID = 12305;
    
    private static final int VEC_VENDOR_ID = 1523;
    private static final int VEC_PRODUCT_ID = 255;

    private DeviceFactory()
    {
    }

    public static DeviceWrapper create(HidDevice device)
    {
        DeviceWrapper wrapper = null;

        if (device.getVendorId() == LMC_VENDOR_ID && device.getProductId() == LMC_PRODUCT_ID)
        {
            wrapper = new DeviceLmcSystems(device);
        }
        else if (device.getVendorId() == SUNS_VENDOR_ID && device.getProductId() == SUNS_PRODUCT_ID)
        {
            // Two distinct ID pairs share GenericFootPedal.
            wrapper = new GenericFootPedal(device);
        }
        else if (device.getVendorId() == VEC_VENDOR_ID && device.getProductId() == VEC_PRODUCT_ID)
        {
            wrapper = new GenericFootPedal(device);
        }

        return wrapper;
    }
}
