/*
 * Holds the shared default environment and the enum naming the four server tiers. Each server-type
 * subclass picks its own environment, falls back to this shared default, and maps the result to a
 * base URL.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Toy SDK 의 환경 변수를 관리하는 추상 클래스.
 */
public abstract class NXPServerURL {
    /**
     * Starts as Live, so a subclass with no override of its own resolves to its live URL.
     */
    private static NXPServerURL.Environment defaultEnvironment = NXPServerURL.Environment.Live;

    @NonNull
    protected static NXPServerURL.Environment getDefaultEnvironment() {
        return defaultEnvironment;
    }

    @NonNull
    public abstract NXPServerURL.Environment getEnvironment();

    @NonNull
    public abstract String getUrl();

    /**
     * 환경변수 enum class
     */
    public enum Environment {
        Live("Live"),
        Pre("Pre"),
        QA("QA"),
        Alpha("Alpha");

        private String value;

        Environment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching ignores case, so "qa" and "QA" both give QA. Any other text throws with the
         * argument in the message, and so does null, since equalsIgnoreCase(null) is false for
         * every constant.
         */
        public static Environment getEnvironmentFromString(@NonNull String arg) throws IllegalArgumentException {
            Environment environment;
            if (Environment.Live.getValue().equalsIgnoreCase(arg)) {
                environment = Live;
            } else if (Environment.Pre.getValue().equalsIgnoreCase(arg)) {
                environment = Pre;
            } else if (Environment.QA.getValue().equalsIgnoreCase(arg)) {
                environment = QA;
            } else if (Environment.Alpha.getValue().equalsIgnoreCase(arg)) {
                environment = Alpha;
            } else {
                throw new IllegalArgumentException("Invalid argument. arg : " + arg);
            }
            return environment;
        }
    }
}
