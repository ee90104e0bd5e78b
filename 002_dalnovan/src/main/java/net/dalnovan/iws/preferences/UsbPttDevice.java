package net.dalnovan.iws.preferences;

/**
 * Container holding details about a selected usb push to talk device.
 *
 */
public final class UsbPttDevice {
    /**
     * Immutable once built. The preference store saves both ids as decimal strings and rebuilds a
     * device only when both parse as integers.
     */
    private final int vendorId;
    private final int productId;

    /**
     * Constructs the structure holding information for the usb ptt devices
     * @param vendorIdValue Vendor Id
     * @param productIdValue Product Id
     */
    public UsbPttDevice(final int vendorIdValue, final int productIdValue) {
        vendorId = vendorIdValue;
        productId = productIdValue;
    }

    /**
     * Accessor for the vendor id
     * @return Vendor Id
     */
    public final int getVendorId() {
        return vendorId;
    }

    /**
     * Accessor for the product id
     * @return Product Id
     */
    public final int getProductId() {
        return productId;
    }
}
