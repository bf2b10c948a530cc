/*
 * Keeps one shared instance that reads and writes the SDK's country and locale as codes in the
 * common preference controller, and resolves string resources in the stored locale. Getters turn
 * the stored code into an enum value on every call, and setters store the enum's code. As a
 * result, a change made through a setter shows up in the next get or string lookup.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Resources;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * The SDK's country and locale, kept in the preferences, and its strings in that locale.
 */
public class NXToyLocaleManager {

    private static NXToyLocaleManager instance;

    private Context applicationContext;

    private NXToyLocaleManager(Context context) {
        // The application context is kept instead of the context passed in, so the long-lived
        // instance does not hold on to a shorter-lived one such as an activity.
        applicationContext = context.getApplicationContext();
    }

    /**
     * Before a context was given, the application's is used.
     */
    public static NXToyLocaleManager getInstance() {
        return getInstance(NXPApplicationManager.getInstance().getApplicationContext());
    }

    /**
     * Only the context from the first call is used, and later calls ignore theirs. Synchronization
     * keeps two threads from creating two instances.
     */
    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyLocaleManager(context);
        }
        return instance;
    }

    public String getString(int resId) {
        // The locale code is read from preferences on each call, so a locale change takes effect
        // on the next lookup.
        return NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    public String getStringEx(int resId, String defaultValue) {
        try {
            return getString(resId);
        } catch (Resources.NotFoundException e) {
            ToyLog.d("String resource not found : " + resId);
            return defaultValue;
        }
    }

    public NXLocale.COUNTRY getCountry() {
        return NXLocale.getCountryFromLetterCode(NXToyCommonPreferenceController.getInstance().getCountry());
    }

    public void setCountry(NXLocale.COUNTRY country) {
        NXToyCommonPreferenceController.getInstance().setCountry(country.getLetterCode());
    }

    public NXLocale.LOCALE getLocale() {
        return NXLocale.getLocaleFromLocaleCode(NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public void setLocale(NXLocale.LOCALE locale) {
        NXToyCommonPreferenceController.getInstance().setLocale(locale.getLocaleCode());
    }
}
