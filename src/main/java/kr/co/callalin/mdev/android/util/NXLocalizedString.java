package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * String resources in a given locale.
 */
public class NXLocalizedString {

    /**
     * @param localeCode a locale such as "ko_KR" or "en"; empty or null uses the context's own
     */
    public static String getText(Context context, String localeCode, int resId) {
        if (localeCode == null || localeCode.length() == 0) {
            return context.getString(resId);
        }
        // Either separator splits: "ko_KR" and "ko-KR" both give language "ko" and country "KR".
        // Parts after the second are dropped.
        String[] parts = localeCode.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // A copy, so the context's own configuration keeps its locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // A context made for this one lookup. Nothing else switches locale.
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
