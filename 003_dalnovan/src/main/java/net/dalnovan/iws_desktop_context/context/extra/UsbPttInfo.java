/*
 * Immutable pair of a USB vendor id and product id, both plain ints fixed at construction.
 */
package net.dalnovan.iws_desktop_context.context.extra;

public class UsbPttInfo {

    private final int mVendorId;

    private final int mProductId;

    public UsbPttInfo(int vendorId, int productId) {
        mVendorId = vendorId;
        mProductId = productId;
    }

    /**
     * @return the vendorId
     */
    public int getVendorId() {
        return mVendorId;
    }

    /**
     * @return the productId
     */
    public int getProductId() {
        return mProductId;
    }


}
