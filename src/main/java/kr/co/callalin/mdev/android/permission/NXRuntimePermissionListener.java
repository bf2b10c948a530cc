package kr.co.callalin.mdev.android.permission;

/**
 * The answer to a runtime permission request: the names asked for and, in the same order, their
 * grant results (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED).
 */
public interface NXRuntimePermissionListener {
    /**
     * requestCode comes back as the caller passed it.
     */
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
