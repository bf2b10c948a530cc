package kr.co.callalin.mdev.android.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * One runtime permission that the SDK asks for, with its priority, its message and, once asked,
 * its grant result. Plain fields, so that it survives a Gson round trip.
 */
public class NXPPermission {
    /** Readable names of the permission groups that the dialog shows, by permission. */
    private static final Map<String, Integer> GROUP_NAMES = new HashMap<>();

    static {
        // Related permissions share one name, e.g. READ_PHONE_STATE and CALL_PHONE both show as
        // the phone group.
        GROUP_NAMES.put(Manifest.permission.READ_PHONE_STATE, R.string.npres_permission_group_phone);
        GROUP_NAMES.put(Manifest.permission.CALL_PHONE, R.string.npres_permission_group_phone);
        GROUP_NAMES.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.npres_permission_group_storage);
        GROUP_NAMES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.npres_permission_group_storage);
        GROUP_NAMES.put(Manifest.permission.CAMERA, R.string.npres_permission_group_camera);
        GROUP_NAMES.put(Manifest.permission.RECORD_AUDIO, R.string.npres_permission_group_microphone);
        GROUP_NAMES.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.npres_permission_group_location);
        GROUP_NAMES.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.npres_permission_group_location);
        GROUP_NAMES.put(Manifest.permission.READ_CONTACTS, R.string.npres_permission_group_contacts);
        GROUP_NAMES.put(Manifest.permission.GET_ACCOUNTS, R.string.npres_permission_group_contacts);
    }

    private String permission;
    private int priority;
    private String message;
    /**
     * Starts denied until a check or the system's answer sets it.
     */
    private int grantResult = PackageManager.PERMISSION_DENIED;

    public NXPPermission(String permission) {
        this.permission = permission;
    }

    public NXPPermission(String permission, int priority) {
        this(permission);
        // Without a priority it stays 0, which getOption reports as optional.
        this.priority = priority;
    }

    public NXPPermission(String permission, int priority, String message) {
        this(permission, priority);
        this.message = message;
    }

    public int getGrantResult() {
        return grantResult;
    }

    public void setGrantResult(int grantResult) {
        this.grantResult = grantResult;
    }

    public String getPermission() {
        return permission;
    }

    /** 1 marks a necessary permission, anything else an optional one. */
    public int getOption() {
        return priority;
    }

    public String getDescription() {
        // Empty rather than null, so the text can be shown directly.
        return message == null ? "" : message;
    }

    /** The group's readable name, or the permission's own last name segment when it has none. */
    public String getGroupName() {
        // Looks up the exact permission name.
        Integer groupNameResId = GROUP_NAMES.get(permission);
        if (groupNameResId != null) {
            return NXToyLocaleManager.getInstance().getString(groupNameResId);
        }

        // For example, android.permission.SEND_SMS gives SEND_SMS. A name with no dot is returned
        // whole, since lastIndexOf gives -1 and adding 1 makes it 0.
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
