/*
 * Delivers activity results to callbacks registered by request code. A lazily created singleton
 * keeps a map from request code to callback. Callers register before starting an activity, and the
 * result is later passed to onActivityResult, which invokes the matching callback once. The
 * finalizer drops the singleton, so the next getInstance starts again with an empty map.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import com.callalin.core.log.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.HashMap;
import java.util.Map;

public class NPActivityResultManager {
    private volatile static NPActivityResultManager instance = null;

    /**
     * When this finalizer runs, the next getInstance builds a new manager, so callbacks registered
     * earlier can no longer be reached.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            NPActivityResultManager.instance = null;
        }
    };

    private NPActivityResultManager() {
    }

    /**
     * Double-checked locking: the volatile field lets other threads see only a fully constructed
     * instance, and the lock is taken only on first creation.
     */
    public static NPActivityResultManager getInstance() {
        if (instance == null) {
            synchronized (NPActivityResultManager.class) {
                if (instance == null) {
                    instance = new NPActivityResultManager();
                }
            }
        }
        return instance;
    }

    private Map<Integer, ActivityResultCallback> activityResultCallbacks = new HashMap<>();

    public void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        // Registering the same request code again replaces the earlier callback, so only the last
        // one receives the result.
        activityResultCallbacks.put(requestCode, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Taken out before the call, so a callback may register its request code again.
        ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);
        ToyLog.d("onActivityResult requestCode :" + requestCode + "  callback :" + callback);
        // A result whose code has no registered callback is only logged.
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface ActivityResultCallback {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }


}
