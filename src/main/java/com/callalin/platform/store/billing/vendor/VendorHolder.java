package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * Holds the app store's billing library that the app carries: the Google Play one, else the ONE
 * store one; null when it carries neither.
 */
public class VendorHolder {

    /**
     * Order is preference: the first class that loads and instantiates wins.
     */
    private static final String[] VENDOR_CLASS_NAMES = {
            "com.callalin.platform.store.billing.vendor.google.GoogleStoreVendor",
            "com.callalin.platform.store.billing.vendor.one.OneStoreVendor"};

    private static VendorHolder instance;

    private VendorInterface vendorInterface;

    /**
     * Synchronized so only one holder is made and the vendor classes are loaded once.
     */
    public static synchronized VendorHolder getInstance() {
        if (instance == null) {
            instance = new VendorHolder();
        }
        return instance;
    }

    /**
     * Loaded by name so the app builds without either library. Any failure, whether a missing
     * class, no usable no-arg constructor or a wrong type, moves on to the next. vendorInterface
     * stays null if all fail.
     */
    private VendorHolder() {
        for (String className : VENDOR_CLASS_NAMES) {
            try {
                vendorInterface = (VendorInterface) Class.forName(className).newInstance();
                return;
            } catch (Exception e) {
                Logger.d(VendorHolder.class.getName(), "no vendor " + className);
            }
        }
    }

    public VendorInterface getVendorInterface() {
        return vendorInterface;
    }
}
