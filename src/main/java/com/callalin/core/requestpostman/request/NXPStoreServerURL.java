package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Store 서버의 URL을 관리 하는 class.
 * StoreServerURL 외에도 Store 서버 관련 설정이 들어갈 수 있다.
 */
public class NXPStoreServerURL extends NXPServerURL {
    /**
     * Store 서버의 공개 운영서버 URL
     */
    public static final String LIVE_URL_WITHOUT_PATH = "https://stamp.platform.example";

    /**
     * Store 서버의 내부망 QA서버 URL.
     */
    public static final String QA_URL_WITHOUT_PATH = "https://qa-stamp.platform.example";

    /**
     * Store 서버의 Pre 서버 URL.
     */
    public static final String PRE_URL_WITHOUT_PATH = "https://pre-stamp.platform.example";

    /**
     * Store 서버의 알파서버 URL.
     */
    public static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-stamp.platform.example";

    /**
     * Store-server override of the environment. While null, the shared default is used.
     */
    private static NXPServerURL.Environment storeServerEnv = null;

    @NonNull
    @Override
    public Environment getEnvironment() {
        Environment env = storeServerEnv;

        if (env == null) {
            env = NXPServerURL.getDefaultEnvironment();
        }

        return env;
    }

    @NonNull
    public String getUrl() {
        Environment serverEnv = getEnvironment();

        // Live and any value not listed here both fall through to the live store host, so a URL is
        // always returned.
        switch (serverEnv) {
            case QA:
                return QA_URL_WITHOUT_PATH;
            case Alpha:
                return ALPHA_URL_WITHOUT_PATH;
            case Pre:
                return PRE_URL_WITHOUT_PATH;
            case Live:
            default:
                return LIVE_URL_WITHOUT_PATH;
        }
    }
}
