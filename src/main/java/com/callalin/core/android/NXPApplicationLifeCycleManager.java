package com.callalin.core.android;

import android.app.Application;
import android.support.annotation.NonNull;

import com.callalin.core.log.ToyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * application의 life cycle 이벤트를 받고, 등록한 callback에 전달한다.
 */
public class NXPApplicationLifeCycleManager {

    /**
     * Plain ArrayList with no synchronization; add and remove are expected on the main thread.
     */
    private List<ApplicationLifecycleCallbacks> callbacks = new ArrayList<>();

    private NXPApplicationLifeCycleManager() {
    }

    private static class Singleton {
        private static final NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();
    }

    /**
     * 싱글톤 획득
     * @return singleton 객체
     */
    public static NXPApplicationLifeCycleManager getInstance() {
        return Singleton.instance;
    }

    /**
     * application의 life cycle 이벤트 callback 등록
     *
     * @param callback 등록하려는 객체
     */
    public void addApplicationLifecycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        // Duplicate registrations by equals are ignored.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
    /**
     * application의 life cycle 이벤트 callback 해제
     *
     * @param callback 등록 헤제 객체
     */
    public void removeApplicationLifeCycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * Package-private; only NXPApplicationManager.onCreate calls it, once per application
     * onCreate.
     */
    void onCreateApplication(Application application) {
        // Iterates over a copy so callbacks may add or remove registrations during dispatch
        // without a ConcurrentModificationException; callbacks added during dispatch are not
        // called this time.
        List<ApplicationLifecycleCallbacks> callbackList = new ArrayList<>(callbacks);
        for (ApplicationLifecycleCallbacks callback : callbackList) {
            ToyLog.dd("callback class name : " + callback.getClass().getName());
            callback.onCreate(application);
        }
        callbackList.clear();
    }

    /**
     * Application의 라이프사이클 callback 인터페이스
     */
    public interface ApplicationLifecycleCallbacks {
        void onCreate(Application application);
    }
}
