package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Web shop 서버의 URL을 관리 하는 class.
 * WebShopServerURL 외에도 Web shop 서버 관련 설정이 들어갈 수 있다.
 */
public class NXPWebShopServerURL extends NXPServerURL {
    /**
     * Web shop 서버의 공개 운영서버 URL
     */
    public static final String LIVE_WEBSHOP_URL = "https://shop.platform.example";

    /**
     * Web shop 서버의 내부망 QA서버 URL.
     */
    public static final String QA_WEBSHOP_URL = "https://qa-shop.platform.example";

    /**
     * Web shop 서버의 Pre 서버 URL.
     */
    public static final String PRE_WEBSHOP_URL = "https://pre-shop.platform.example";

    /**
     * Web shop 서버의 알파서버 URL.
     */
    public static final String ALPHA_WEBSHOP_URL = "http://alpha-shop.platform.example";

    /**
     * Web shop override of the environment. While null, the shared default is used.
     */
    private static NXPServerURL.Environment webshopServerEnv = null;

    @NonNull
    @Override
    public Environment getEnvironment() {
        Environment env = webshopServerEnv;

        if (env == null) {
            env = NXPServerURL.getDefaultEnvironment();
        }

        return env;
    }

    @NonNull
    public String getUrl() {
        Environment serverEnv = getEnvironment();

        // Unmatched values fall through to the live host. The Alpha web shop host uses plain http.
        switch (serverEnv) {
            case QA:
                return QA_WEBSHOP_URL;
            case Alpha:
                return ALPHA_WEBSHOP_URL;
            case Pre:
                return PRE_WEBSHOP_URL;
            case Live:
            default:
                return LIVE_WEBSHOP_URL;
        }
    }
}
