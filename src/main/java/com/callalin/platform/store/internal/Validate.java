/*
 * Precondition checks that throw rather than return: a null argument gives a NullPointerException
 * naming it, and a permission the manifest lacks or a store not yet initialized gives a
 * NexonStoreException.
 */
package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

import java.util.Arrays;

public class Validate {

    /**
     * The permission that Google Play billing requires in the manifest.
     */
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, android.Manifest.permission.INTERNET);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, BILLING_PERMISSION);
    }

    /**
     * Throws unless the app's manifest asks for the permission.
     */
    private static void hasPermission(Context context, String permission) {
        String[] requested = null;
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // requested stays null when the lookup fails or the manifest asks for nothing, and both
        // cases throw; the match is on the exact string.
        if (requested == null || !Arrays.asList(requested).contains(permission)) {
            throw new NexonStoreException("AndroidManifest.xml must ask for the '" + permission + "' permission.");
        }
    }

    /**
     * Depends on NexonStore's own flag.
     */
    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreException("The store is not initialized; call NexonStore.initialize first.");
        }
    }
}
