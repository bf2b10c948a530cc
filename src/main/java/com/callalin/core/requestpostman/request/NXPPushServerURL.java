package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Push 서버의 URL을 관리 하는 class.
 * PushServerURL 외에도 Push 서버 관련 설정이 들어갈 수 있다.
 */
public class NXPPushServerURL extends NXPServerURL {
    /**
     * Push 서버의 공개 운영서버 URL
     */
    public static final String LIVE_URL_WITHOUT_PATH = "https://sdk-push.platform.example";

    /**
     * Push 서버의 내부망 QA서버 URL.
     */
    public static final String QA_URL_WITHOUT_PATH = "http://qa-sdk-push.platform.example";

    /**
     * Push 서버의 알파서버 URL.
     */
    public static final String ALPHA_URL_WITHOUT_PATH = "http://alpha-sdk-push.platform.example";

    /**
     * Push 서버의 Pre 서버 URL.
     */
    public static final String PRE_URL_WITHOUT_PATH = "https://pre-sdk-push.platform.example";

    /**
     * Push-server override of the environment. While null, getEnvironment falls back to the shared
     * default.
     */
    private static Environment pushServerEnv = null;

    @NonNull
    @Override
    public Environment getEnvironment() {
        Environment env = pushServerEnv;
        if (env == null) {
            env = NXPServerURL.getDefaultEnvironment();
        }

        return env;
    }

    @NonNull
    public String getUrl() {
        Environment serverEnv = getEnvironment();

        // Unmatched values fall through to the live host. QA and Alpha push hosts use plain http,
        // while Live and Pre use https.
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
