/*
 * Gives callers one access point for app configuration by forwarding every getter to a single
 * NXPApplicationConfigInterface delegate. The delegate stays null until initialize runs.
 * NXPApplicationManager calls initialize during Application.onCreate and sets an
 * NXPDefaultApplicationConfig there. Any getter called before that dereferences null and throws
 * NullPointerException. getInstance(true) lets a caller fail earlier, with an
 * IllegalArgumentException that points at the manifest's application name.
 */
package com.callalin.core.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.requestpostman.request.NXPServerURL;

/**
 * <p>
 * 부착된 {@link NXPApplicationConfigInterface}을 사용하여 설정값을 사용하기 위한 클래스
 * </p>
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    /**
     * Uses the holder-class idiom, so the instance is created on the first call, and the JVM's
     * class initialization makes that creation thread-safe.
     */
    public static NXPApplicationConfigManager getInstance() {
        return Singleton.instance;
    }

    /**
     * application config가 등록되었는지 확인할지 여부를 결정할 수 있습니다.
     *
     * @param validate {@code true}면 등록되었는지를 확인합니다.
     * @return instance
     * @throws IllegalArgumentException {@code validate}가 {@code true}일때, application config가 설정되지 않으면 exception 발생
     */
    public static NXPApplicationConfigManager getInstance(boolean validate) throws IllegalArgumentException {
        NXPApplicationConfigManager appConfigManager = NXPApplicationConfigManager.getInstance();
        if (validate) {
            // The delegate is still null when the manifest does not name one of the provided
            // Application classes. In that case NXPApplicationManager.onCreate never runs, and
            // nothing calls initialize.
            if (appConfigManager.applicationConfigInterface == null) {
                throw new IllegalArgumentException("Check the Application's name in AndroidManifest.xml. " +
                        "Set the android:name=\"com.callalin.core.android.NXPToyApplication\" " +
                        "or " +
                        "android:name=\"com.callalin.core.android.NXPToyMultidexApplication\" " +
                        "under the application tag.");
            }
        }
        return appConfigManager;
    }

    /**
     * The source of every config value; each getter below reads it without a null check.
     */
    private NXPApplicationConfigInterface applicationConfigInterface;

    private NXPApplicationConfigManager() {

    }

    /**
     * 초기화 함수이므로 직접 호출할 필요 없음
     *
     * @param context application context
     */
    public void initialize(@NonNull Context context) {
        // Only the first call sets the delegate. Later calls keep the existing config and ignore
        // their context.
        if (applicationConfigInterface == null) {
            applicationConfigInterface = new NXPDefaultApplicationConfig(context);
        }
    }

    @Override
    @NonNull
    public String getGoogleWebClientId() {
        // Each overriding getter simply returns whatever the delegate returns.
        return applicationConfigInterface.getGoogleWebClientId();
    }

    @Override
    @NonNull
    public String getGoogleGameAppId() {
        return applicationConfigInterface.getGoogleGameAppId();
    }

    @Override
    @NonNull
    public String getServiceId() {
        return applicationConfigInterface.getServiceId();
    }

    @Override
    @NonNull
    public String getAnalyticsServiceID() {
        return applicationConfigInterface.getAnalyticsServiceID();
    }

    @Override
    @NonNull
    public String getAnalyticsRegionHost() {
        return applicationConfigInterface.getAnalyticsRegionHost();
    }

    @Override
    public int getPushVersion() {
        return applicationConfigInterface.getPushVersion();
    }

    @Override
    @NonNull
    public NXPServerURL getServerURL(@NonNull ServerType type) {
        // Returns the delegate's URL object for the given type; for the default delegate, each
        // call builds a new object.
        return applicationConfigInterface.getServerURL(type);
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return applicationConfigInterface.isEnabledGuestLoginAlert();
    }

    @Override
    public boolean isEnabledStoreDebug() {
        return applicationConfigInterface.isEnabledStoreDebug();
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return applicationConfigInterface.isSupportSnsConnectWithGuest();
    }

    @Override
    @NonNull
    public String getStoreClientId() {
        return applicationConfigInterface.getStoreClientId();
    }

    @Override
    @NonNull
    public String getGameId() {
        return applicationConfigInterface.getGameId();
    }

    @Nullable
    @Override
    public NXPServerURL.Environment getDefaultServerEnvironment() {
        // May be null, as it is for the default delegate.
        return applicationConfigInterface.getDefaultServerEnvironment();
    }
    @Nullable
    @Override
    public Object getTag() {
        return applicationConfigInterface.getTag();
    }

    /**
     * Not loaded until getInstance first reads Singleton.instance.
     */
    private static class Singleton {
        private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();
    }
}
