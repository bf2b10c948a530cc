package kr.co.callalin.npaccount.listener;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;

/**
 * The game's listener of NPAccount.requestPermissions; the same answer as the SDK's own.
 */
public interface NPRuntimePermissionListener extends NXRuntimePermissionListener {
}
