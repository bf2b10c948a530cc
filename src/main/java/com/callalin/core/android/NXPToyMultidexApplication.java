package com.callalin.core.android;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

/**
 * <p>
 * NPToy 모듈에서 사용하기 위해 필요한 application이다.
 * 만일 사용자의 application class가 이 class의 상속해야한다면
 * {@link NXPApplicationManager}를 이용해 같은 동작을 대신하도록 한다.
 * </p>
 * <b>[주의]</b> AndroidManifest.xml에 아래처럼 명시되어야 한다.
 * <pre>
 *  &lt;application name="com.callalin.core.android.NXPToyMultidexApplication"&gt;
 *  &lt;/application&gt;
 * </pre>
 */
public class NXPToyMultidexApplication extends MultiDexApplication {

    /**
     * super.attachBaseContext here also installs multidex, which must finish before the manager
     * loads classes by name.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        NXPApplicationManager.getInstance().onAttachBaseContext(this);
    }

    /**
     * Same order as NXPToyApplication: super.onCreate comes first, then manager initialization and
     * callbacks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NXPApplicationManager.getInstance().onCreate(this);
    }
}
