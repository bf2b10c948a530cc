package kr.co.callalin.mdev.android.permission;

import android.content.pm.PackageManager;

/**
 * One runtime permission that the SDK asks for, with its priority, its message and, once asked,
 * its grant result. Plain fields, so that it survives a Gson round trip.
 */
public class NXPPermission {
    private String permission;
    private int priority;
    private String message;
    private int grantResult = PackageManager.PERMISSION_DENIED;

    public NXPPermission(String permission) {
        this.permission = permission;
    }

    public NXPPermission(String permission, int priority) {
        this(permission);
        this.priority = priority;
    }

    public NXPPermission(String permission, int priority, String message) {
        this(permission, priority);
        this.message = message;
    }

    public int getGrantResult() {
        return grantResult;
    }
}
