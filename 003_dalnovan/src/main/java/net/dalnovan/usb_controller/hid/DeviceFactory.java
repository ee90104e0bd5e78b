package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

/**
 * Maps USB vendor and product ID pairs to the wrapper that decodes that device's reports.
 */
public final class DeviceFactory {

    /*
     * Used by the factory to determine if a device should be used by the listener
     */
    private static final int LMC_VENDOR_ID = 0x04b4;
    private static final int LMC_PRODUCT_ID = 0x5309;

    private static final int SUNS_VENDOR_ID = 0x0426;
    private static final int SUNS_PRODUCT_ID = 0x3011;

    private static final int VEC_VENDOR_ID = 0x05F3;
    private static final int VEC_PRODUCT_ID = 0x00FF;

    private static final int DM160_VENDOR_ID = 0x04a9;
    private static final int DM160_PRODUCT_ID = 0x5740;

    private static final int DM160_ALT1_VENDOR_ID = 0x1fc9;
    private static final int DM160_ALT1_PRODUCT_ID = 0x0086;

    private DeviceFactory() {
    }

    /**
     * Create a DeviceWrapper instance based on the supplied HID device reference.
     *
     * If the supplied HID device is not one of the supported PTT devices, null is returned.
     */
    public static DeviceWrapper create(HidDevice device) {

        DeviceWrapper wrapper = null;
        // Vendor and product must both match. The pairs are distinct, so branch order does not
        // matter. device must be non-null.
        if (device.getVendorId() == LMC_VENDOR_ID &&
                device.getProductId() == LMC_PRODUCT_ID) {
            wrapper = new DeviceLmcSystems(device);
        } else if (device.getVendorId() == SUNS_VENDOR_ID &&
                device.getProductId() == SUNS_PRODUCT_ID) {
            wrapper = new GenericFootPedal(device);
        } else if (device.getVendorId() == VEC_VENDOR_ID &&
                device.getProductId() == VEC_PRODUCT_ID) {
            wrapper = new GenericFootPedal(device);
        } else if (device.getVendorId() == DM160_VENDOR_ID &&
                device.getProductId() == DM160_PRODUCT_ID) {
            // Two different ID pairs are both read as keyboards where the F2 key means PTT.
            wrapper = new GenericKeyboard(device, UsbHidKeys.KEY_F2);
        } else if (device.getVendorId() == DM160_ALT1_VENDOR_ID &&
                device.getProductId() == DM160_ALT1_PRODUCT_ID) {
            wrapper = new GenericKeyboard(device, UsbHidKeys.KEY_F2);
        }

        // Stays null for any device not listed above.
        return wrapper;
    }

}
