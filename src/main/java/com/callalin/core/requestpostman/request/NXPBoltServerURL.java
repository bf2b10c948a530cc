package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Bolt 서버의 URL을 관리 하는 class.
 * BoltServerURL 외에도 Bolt 서버 관련 설정이 들어갈 수 있다.
 */
public class NXPBoltServerURL extends NXPServerURL {
    /**
     * Bolt 서버의 공개 운영서버 URL
     */
    public static final String LIVE_URL_WITHOUT_PATH = "https://m-api.platform.example";

    /**
     * Bolt 서버의 내부망 QA서버 URL.
     */
    public static final String QA_URL_WITHOUT_PATH = "https://mt-api.platform.example";

    /**
     * Bolt 서버의 알파서버 URL.
     */
    public static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-m-api.platform.example";

    /**
     * Bolt 서버의 Pre 서버 URL.
     */
    public static final String PRE_URL_WITHOUT_PATH = "https://pre-m-api.platform.example";


    /**
     * Per-server override of the environment. Nothing assigns it, so it stays null and the
     * shared default applies.
     */
    private static NXPServerURL.Environment boltServerEnv = null;

    @NonNull
    @Override
    public Environment getEnvironment() {
        Environment env = boltServerEnv;
        if (env == null) {
            env = NXPServerURL.getDefaultEnvironment();
        }

        return env;
    }

    @NonNull
    public String getUrl() {
        Environment serverEnv = getEnvironment();

        // QA, Alpha and Pre map to their own hosts; Live and any other value fall through to the
        // live host, so the method never returns null.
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
