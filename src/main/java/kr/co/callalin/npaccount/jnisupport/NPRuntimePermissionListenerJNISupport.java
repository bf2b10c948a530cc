package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The engine's listener of NPAccountJNISupport.requestPermissions: the answer comes as one
 * NXToyRuntimePermissionResultExt.
 */
public interface NPRuntimePermissionListenerJNISupport {
    /**
     * Cast result to NXToyRuntimePermissionResultExt to read the request code, permissions and
     * grants.
     */
    void onResult(NXToyResult result);
}
