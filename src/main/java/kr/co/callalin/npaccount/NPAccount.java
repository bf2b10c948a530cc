package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The game's entry to the SDK. One instance per process; each member hands on to the part of the
 * SDK that does the work.
 */
public class NPAccount {

    private static NPAccount instance;

    private final Context applicationContext;

    /**
     * The first call makes the SDK ready: when the host application did not start it
     * (NXPToyApplication or NXPApplicationManager), it starts it the same way here.
     */
    public static synchronized NPAccount getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccount(activity);
        }
        return instance;
    }

    private NPAccount(Activity activity) {
        Application application = activity.getApplication();
        NXPApplicationManager applicationManager = NXPApplicationManager.getInstance();
        if (applicationManager.getApplication() == null) {
            ToyLog.d("The host application did not start the SDK; starting it now.");
            applicationManager.onAttachBaseContext(application);
            applicationManager.onCreate(application);
        }
        applicationContext = application.getApplicationContext();
        NXToyLocaleManager.getInstance(applicationContext);
    }

    public void setCountry(NXLocale.COUNTRY country) {
        if (country == null) {
            ToyLog.d("setCountry param is null");
            return;
        }
        NXToyLocaleManager.getInstance(applicationContext).setCountry(country);
    }

    public NXLocale.COUNTRY getCountry() {
        return NXToyLocaleManager.getInstance(applicationContext).getCountry();
    }

    public String getCountryLetterCode() {
        return NXToyCommonPreferenceController.getInstance().getCountry();
    }

    public void setLocale(NXLocale.LOCALE locale) {
        if (locale == null) {
            ToyLog.d("setLocale param is null");
            return;
        }
        NXToyLocaleManager.getInstance(applicationContext).setLocale(locale);
    }

    public NXLocale.LOCALE getLocale() {
        return NXToyLocaleManager.getInstance(applicationContext).getLocale();
    }

    public void setOptions(NPOptions options) {
        NPOptionManager.getInstance().setOptions(options);
    }

    public NPOptions getOptions() {
        return NPOptionManager.getInstance().getOptions();
    }

    public void getAdvertisingId(NPListener listener) {
        NXAdsUtil.getAdvertisingId(applicationContext, listener);
    }

    public String getUUID() {
        return NXToyCommonPreferenceController.getInstance().getUUID();
    }
}
