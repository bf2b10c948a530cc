/*
 * Runtime permission requests take one of three paths: requestPermissionsWithoutExplanation asks
 * at once, the rationale variant first shows an alert when the system wants one, and the
 * NXPRequestPermissionInfo variant shows the permission dialog and writes the answer back into the
 * info. A request that needs a prompt stores its listener in pendingListeners under a fresh
 * fragment tag and adds a PermissionRequestFragment with that tag; the fragment's result callback
 * hands the answer back by that tag. The map and counter live in the singleton and are shared by
 * all requests.
 */
package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.permission.NXPPermissionDialog;

/**
 * Asks for runtime permissions. The system's answer comes back to a headless fragment that the
 * request adds to the activity, so the host has nothing to forward; each listener is called once.
 */
public class NXRuntimePermissionManager {

    /**
     * With the counter it makes each tag unique: the first request gets
     * NXRuntimePermissionRequest:0, the next one ends in 1.
     */
    private static final String FRAGMENT_TAG_PREFIX = "NXRuntimePermissionRequest:";

    /**
     * volatile so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile NXRuntimePermissionManager instance = null;

    /** Listeners of the requests on their way, by the tag of their fragment. */
    private final Map<String, NXRuntimePermissionListener> pendingListeners = new HashMap<>();
    /**
     * Only incremented, once for each request that needs a fragment.
     */
    private int nextRequestId;

    public static NXRuntimePermissionManager getInstance() {
        if (instance == null) {
            synchronized (NXRuntimePermissionManager.class) {
                // Checked again inside the lock so two threads racing past the first check still
                // build only one instance.
                if (instance == null)
                    instance = new NXRuntimePermissionManager();
            }
        }

        return instance;
    }

    private NXRuntimePermissionManager() {
    }

    public boolean checkGrantedPermission(Context context, String permission) {
        // Checks this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * False also when the package lookup fails; the match is on the exact name.
     */
    public boolean isPermissionFromManifest(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String requestedPermission : packageInfo.requestedPermissions) {
                    if (requestedPermission.equals(permission))
                        return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("isPermissionFromManifest : " + e.getMessage());
        }

        return false;
    }

    /**
     * Asks the system at once. When every permission is granted already (or the platform grants at
     * install time) the listener gets the answer without a prompt.
     */
    public void requestPermissionsWithoutExplanation(Activity activity, String[] permissions, int requestCode, NXRuntimePermissionListener listener) {
        // Below M permissions are granted at install, an empty array needs no prompt, and
        // all-granted needs none; each case answers at once without a fragment, e.g. two granted
        // permissions give [GRANTED, GRANTED].
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.length == 0 || isGrantedAll(activity, permissions)) {
            if (listener != null) {
                // The results come from the current state, so below M a permission the manifest
                // lacks still reads as denied.
                listener.onResult(requestCode, permissions, currentGrantResults(activity, permissions));
            }
            return;
        }

        String tag = FRAGMENT_TAG_PREFIX + (nextRequestId++);
        // Stored before the fragment is added, so its answer finds the listener; a null listener
        // is stored too and later simply not called.
        pendingListeners.put(tag, listener);
        // commitAllowingStateLoss keeps the add from throwing when the activity's state is already
        // saved.
        activity.getFragmentManager().beginTransaction()
                .add(PermissionRequestFragment.newInstance(permissions, requestCode), tag)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the rationale first when the system says one of the permissions needs it, then asks.
     */
    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, String rationaleMessage, final NXRuntimePermissionListener listener) {
        boolean needsRationale = false;
        // The rationale is looked at only with a message that passes NXStringUtil.isNotNull, and
        // only on M or later, where shouldShowRequestPermissionRationale exists.
        if (NXStringUtil.isNotNull(rationaleMessage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Granted permissions are skipped; one that needs a rationale is enough.
                if (!checkGrantedPermission(activity, permission) && activity.shouldShowRequestPermissionRationale(permission)) {
                    needsRationale = true;
                    break;
                }
            }
        }

        if (!needsRationale) {
            requestPermissionsWithoutExplanation(activity, permissions, requestCode, listener);
            return;
        }

        // The request starts only from the alert's button.
        showPermissionAlert(activity, rationaleMessage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionsWithoutExplanation(activity, permissions, requestCode, listener);
            }
        });
    }

    /**
     * Explains the permissions that are not granted yet in the permission dialog, then asks for
     * them; the listener gets every permission of the info with its grant result.
     */
    public void requestPermissions(final Activity activity, final NXPRequestPermissionInfo permissionInfo, final int requestCode, final NXRuntimePermissionListener listener) {
        // Every entry's grant result is refreshed first, so the info reflects the current state
        // and remaining holds only the names still denied.
        final List<String> remaining = new ArrayList<>();
        for (NXPPermission permission : permissionInfo.getRequestPermissionsHashMap().values()) {
            boolean granted = checkGrantedPermission(activity, permission.getPermission());
            permission.setGrantResult(granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (!granted)
                remaining.add(permission.getPermission());
        }

        // Nothing is left to ask, so the answer comes at once with no dialog.
        if (remaining.isEmpty()) {
            if (listener != null) {
                listener.onResult(requestCode, permissionInfo.toArrayRequestPermissions(), permissionInfo.toArrayRequestPermissionResults());
            }
            return;
        }

        NXPPermissionDialog permissionDialog = NXPPermissionDialog.newInstance(activity, permissionInfo);
        permissionDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the remaining names are asked; the granted entries already hold their
                // results.
                requestPermissionsWithoutExplanation(activity, remaining.toArray(new String[remaining.size()]), requestCode, new NXRuntimePermissionListener() {
                    @Override
                    public void onResult(int code, String[] permissions, int[] grantResults) {
                        // Bounded by both lengths, since an interrupted request can come back with
                        // empty arrays; then no entry changes and the asked ones stay denied.
                        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                            // Entries are looked up by permission name, the map's key here.
                            permissionInfo.getRequestPermissionsHashMap().get(permissions[i]).setGrantResult(grantResults[i]);
                        }

                        if (listener != null) {
                            // The outer requestCode is passed, and the listener gets every
                            // permission of the info, not only those asked.
                            listener.onResult(requestCode, permissionInfo.toArrayRequestPermissions(), permissionInfo.toArrayRequestPermissionResults());
                        }
                    }
                });
            }
        });
        permissionDialog.showDialog(activity, NXPPermissionDialog.TAG);
    }

    /**
     * A one-button alert that can only end through its button.
     */
    public void showPermissionAlert(Activity activity, String message, View.OnClickListener confirmClickListener) {
        new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(null, confirmClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * True for an empty array.
     */
    private boolean isGrantedAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!checkGrantedPermission(context, permission))
                return false;
        }

        return true;
    }

    private int[] currentGrantResults(Context context, String[] permissions) {
        // Results follow the order of the names.
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = checkGrantedPermission(context, permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }

        return grantResults;
    }

    private void onRequestPermissionsResult(String tag, int requestCode, String[] permissions, int[] grantResults) {
        // Removing the listener means each is called once; a second answer for the same tag finds
        // nothing.
        NXRuntimePermissionListener listener = pendingListeners.remove(tag);
        if (listener != null) {
            listener.onResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the system for the permissions when added and hands the answer on; it then removes
     * itself.
     */
    public static class PermissionRequestFragment extends Fragment {
        private static final String KEY_PERMISSIONS = "permissions";
        private static final String KEY_REQUEST_CODE = "requestCode";

        static PermissionRequestFragment newInstance(String[] permissions, int requestCode) {
            PermissionRequestFragment fragment = new PermissionRequestFragment();
            Bundle args = new Bundle();
            args.putStringArray(KEY_PERMISSIONS, permissions);
            args.putInt(KEY_REQUEST_CODE, requestCode);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored after recreation has a saved state and does not ask a second
            // time.
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray(KEY_PERMISSIONS), getArguments().getInt(KEY_REQUEST_CODE));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // getTag() is the key its listener was stored under.
            getInstance().onRequestPermissionsResult(getTag(), requestCode, permissions, grantResults);
            // A fragment already detached has no manager and is left as it is.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
