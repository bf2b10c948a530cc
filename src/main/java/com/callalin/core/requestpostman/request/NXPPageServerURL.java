package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Page 서버의 URL을 관리 하는 class.
 * PageServerURL 외에도 Page 서버 관련 설정이 들어갈 수 있다.
 */
public class NXPPageServerURL extends NXPServerURL {
    /**
     * Page 서버의 공개 운영서버 URL
     */
    public static final String LIVE_PAGE_URL = "https://m-page.platform.example";

    /**
     * Page 서버의 내부망 QA서버 URL.
     */
    public static final String QA_PAGE_URL = "https://mt-page.platform.example";

    /**
     * Page 서버의 Pre 서버 URL.
     */
    public static final String PRE_PAGE_URL = "https://pre-page.platform.example";

    /**
     * Page 서버의 알파서버 URL.
     */
    public static final String ALPHA_PAGE_URL = "http://alpha-page.platform.example";


    /**
     * Page-server override of the environment. While null, the shared default from NXPServerURL is
     * used instead.
     */
    private static NXPServerURL.Environment pageServerEnv = null;

    @NonNull
    @Override
    public Environment getEnvironment() {
        Environment env = pageServerEnv;

        if (env == null) {
            env = NXPServerURL.getDefaultEnvironment();
        }

        return env;
    }

    @NonNull
    public String getUrl() {
        Environment serverEnv = getEnvironment();

        // Live and any unmatched value both fall through to the live page host. Alpha is the only
        // page host here using plain http.
        switch (serverEnv) {
            case QA:
                return QA_PAGE_URL;
            case Alpha:
                return ALPHA_PAGE_URL;
            case Pre:
                return PRE_PAGE_URL;
            case Live:
            default:
                return LIVE_PAGE_URL;
        }
    }
}
