package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

/**
 * <p>
 * NPToy 모듈에서 사용하기 위해 필요한 application이다.
 * 만일 사용자의 application class가 이 class의 상속해야한다면
 * {@link NXPApplicationManager}를 이용해 같은 동작을 대신하도록 한다.
 * </p>
 * <b>[주의]</b> AndroidManifest.xml에 아래처럼 명시되어야 한다.
 * <pre>
 *  &lt;application name="com.callalin.core.android.NXPToyApplication"&gt;
 *  &lt;/application&gt;
 * </pre>
 */
public class NXPToyApplication extends Application {

    /**
     * Must call super first so the base context is attached before the manager reads the package
     * manager.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        NXPApplicationManager.getInstance().onAttachBaseContext(this);
    }

    /**
     * super.onCreate runs before the manager initializes and notifies the callbacks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NXPApplicationManager.getInstance().onCreate(this);
    }
}
