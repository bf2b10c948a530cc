/*
 * Keeps SDK values in one private preference file, opened through the given context on each call.
 * Reads return at once, and writes go through apply(), so the new value is seen in memory right
 * away while the disk write happens later.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.content.SharedPreferences;

class NxSharedPreference {
    private static final String PREFERENCE_NAME = "nxlog_preference";
    private static final String VALUE_NOT_EXIST = "isNotExist";

    /**
     * The device mid stored earlier, or "isNotExist" when none is, never null.
     */
    String getUuidInNxPreference(Context context) {
        return preferences(context).getString(NxLogInfo.KEY_MID, VALUE_NOT_EXIST);
    }

    void setDataInNxPreference(Context context, String key, String value) {
        // apply() reports no failure; the key is whatever the caller passes, while the read above
        // only looks up the mid key.
        preferences(context).edit().putString(key, value).apply();
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
