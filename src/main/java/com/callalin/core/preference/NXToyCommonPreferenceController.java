/*
 * Keeps per-service settings and device identifiers in one private SharedPreferences file, reached
 * through a lazily built singleton. initialize must run first. It opens the file named after the
 * service id, fills an empty uuid, country and locale, overwrites uuid2 with the Android ID, and
 * records the file name in a set kept in the default preferences. Until then the preference field
 * is null, so every method that reads or writes the file throws NullPointerException. Stored-value
 * setters get an editor through getEditor and write with commit, so the write has finished when
 * the call returns.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.model.NXToyMaintenanceEnterToyResultInfo;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NXToyCommonPreferenceController {

    public static final String KEY_SET_NAME = "NXPCommonPrefKeySetName";

    private static final String PREF_NAME = "NPACommon";

    private static NXToyCommonPreferenceController instance;
    /**
     * When this finalizer runs it drops the singleton, so the next getInstance builds a fresh
     * controller that needs initialize again.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private SharedPreferences preference;
    private String androidID;
    private String deviceModel;
    private String os;

    /**
     * Double-checked creation: only the first caller that finds no instance builds one, inside the
     * lock.
     */
    public static NXToyCommonPreferenceController getInstance() {
        if (instance == null) {
            synchronized (NXToySessionManager.class) {
                if (instance == null) {
                    instance = new NXToyCommonPreferenceController();
                }
            }
        }

        return instance;
    }

    private NXToyCommonPreferenceController() {

    }

    public void initialize(Context context) {
        String serviceID = NXPApplicationConfigManager.getInstance().getServiceId();
        // There is one file per service: for service id "svc" the file is "NPACommon.svc", so
        // settings of different service ids are kept apart.
        String keyName = PREF_NAME + "." + serviceID;

        preference = context.getSharedPreferences(keyName, Context.MODE_PRIVATE);
        // ANDROID_ID is read on every initialize and kept in memory; it is also written to uuid2
        // below.
        androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String uuid = preference.getString("uuid", "");
        // A random UUID is stored only when NXStringUtil.isNotNull rejects the saved value. The
        // device therefore keeps the same uuid across launches until removeAll clears it.
        if (!NXStringUtil.isNotNull(uuid)) {
            setUUID(UUID.randomUUID().toString());
        }
        ToyLog.d("Set uuid : " + uuid);

        // Fall back to the device locale's country if none is stored.
        if (getCountry().equals("")) {
            setCountry(Locale.getDefault().getCountry());
        }
        ToyLog.d("Set default country : " + getCountry());

        // Fall back to the device locale if none is stored.
        if (getLocale().equals("")) {
            setLocale(Locale.getDefault().toString());
        }
        ToyLog.d("Set default locale : " + getLocale());

        // uuid2 is overwritten on each initialize, so a value set through setUUID2 lasts only
        // until the next call.
        setUUID2(androidID);

        deviceModel = Build.MODEL;
        // os is a fixed "A" and deviceModel comes from Build.MODEL; both live only in memory and
        // are reset on each initialize.
        os = "A";

        //KeySetName에 Pref Key 저장해둠.
        SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored set is copied before adding to it, because Android forbids changing the
        // instance getStringSet returns. The set grows by each per-service file name this device
        // has opened.
        Set<String> prefKeySet = new HashSet<String>(defaultSharedPref.getStringSet(KEY_SET_NAME, new HashSet<String>()));
        prefKeySet.add(keyName);
        defaultSharedPref.edit().putStringSet(KEY_SET_NAME, prefKeySet).apply();
    }

    public String getAndroidID() {
        return androidID;
    }

    /**
     * The lock covers only the creation of the editor; put and commit run after it is released.
     */
    private SharedPreferences.Editor getEditor() {
        synchronized (NXToyCommonPreferenceController.class) {
            return preference.edit();
        }
    }

    /**
     * Clears every key in this service's file, uuid included. The in-memory Android ID, model and
     * os, and the file name in the key set, stay.
     */
    public void removeAll() {
        getEditor().clear().commit();
    }

    public String getCustomerService() {
        return preference.getString("customerService", "");
    }

    public void setCustomerService(String customerService) {
        getEditor().putString("customerService", customerService).commit();
    }

    public String getCountry() {
        return preference.getString("country", "");
    }

    public void setCountry(String country) {
        getEditor().putString("country", country).commit();
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    @Deprecated
    public String getLanguage() {
        return preference.getString("language", "");
    }

    @Deprecated
    public void setLanguage(String language) {
        getEditor().putString("language", language).commit();
    }

    public String getLocale() {
        return preference.getString("locale", "");
    }

    public void setLocale(String locale) {
        getEditor().putString("locale", locale).commit();
    }

    public boolean getIsTermsOfAgree() {
        return preference.getBoolean("isTermsOfAgree", false);
    }

    public void setIsTermsOfAgree(boolean isTermsOfAgree) {
        getEditor().putBoolean("isTermsOfAgree", isTermsOfAgree).commit();
    }

    //약관저장 : Json String...
    public String getSaveTerms() {
        return preference.getString("saveTerms", "");
    }

    public void setSaveTerms(String termsJson) {
        getEditor().putString("saveTerms", termsJson).commit();
    }

    /**
     * Keys are "banner_" plus the number, so sn 12 uses "banner_12". The date string is stored as
     * given, and empty means none is saved.
     */
    public String getNotShowDateForBanner(int sn) {
        return preference.getString("banner_" + sn, "");
    }

    public void setNotShowDateForBanner(int sn, String yyyyMMdd) {
        getEditor().putString("banner_" + sn, yyyyMMdd).commit();
    }

    /**
     * Same scheme with "showtoday_": group code 3 uses "showtoday_3".
     */
    public String getNotShowDateForShowToday(int groupCode) {
        return preference.getString("showtoday_" + groupCode, "");
    }

    public void setNotShowDateForShowToday(int groupCode, String yyyyMMdd) {
        getEditor().putString("showtoday_" + groupCode, yyyyMMdd).commit();
    }

    /**
     * Makes and stores a UUID on demand under the class lock, so two concurrent calls return the
     * same value.
     */
    public String getUUID() {
        synchronized (NXToyCommonPreferenceController.class) {
            String uuid = preference.getString("uuid", "");
            if (!NXStringUtil.isNotNull(uuid)) {
                ToyLog.d("UUID not exist. get uuid from storage.");

                uuid = UUID.randomUUID().toString();

                ToyLog.d("MakeUUID : " + uuid);

                setUUID(uuid);
            }

            return uuid;
        }
    }
    public void setUUID(String uuid) {
        getEditor().putString("uuid", uuid).commit();
    }

    public String getUUID2() {
        return preference.getString("uuid2", "");
    }

    public void setUUID2(String uuid) {
        getEditor().putString("uuid2", uuid).commit();
    }

    /**
     * Defaults to 0 when nothing is saved.
     */
    public int getPushAgree() {
        return preference.getInt("pushAgree", 0);
    }

    public void setPushAgree(int pushAgree) {
        getEditor().putInt("pushAgree", pushAgree).commit();
    }

    public String getServiceTitle() {
        return preference.getString("serviceTitle", "");
    }

    public void setServiceTitle(String serviceTitle) {
        getEditor().putString("serviceTitle", serviceTitle).commit();
    }

    public String getLoginUIType() {
        return preference.getString("loginUIType", "");
    }

    public void setLoginUIType(String loginUIType) {
        getEditor().putString("loginUIType", loginUIType).commit();
    }

    /**
     * -1 is the default and is also what setNxkATL stores for a value isNotNull rejects, so unset
     * and cleared read the same.
     */
    public int getNxkATL() {
        return preference.getInt("nxkATL", -1);
    }

    /**
     * A value isNotNull accepts must parse as an int: "12" stores 12, while "1a" throws
     * NumberFormatException from parseInt.
     */
    public void setNxkATL(String nxkATL) {
        if(NXStringUtil.isNotNull(nxkATL)) {
            getEditor().putInt("nxkATL", Integer.parseInt(nxkATL)).commit();
        } else {
            getEditor().putInt("nxkATL", -1).commit();
        }
    }

    public String getServiceClientId() {
        return preference.getString("serviceClientId","");
    }

    public void setServiceClientId(String serviceClientId) {
        // A null argument is ignored and the previous id stays; an empty string is still stored.
        if(serviceClientId != null) {
            getEditor().putString("serviceClientId", serviceClientId).commit();
        }
    }

    public String getUseMemberships() {
        return preference.getString("useMemberships", "");
    }

    public void setUseMemberships(String useMemberships) {
        getEditor().putString("useMemberships", useMemberships).commit();
    }

    public String getEndingBanner() {
        return preference.getString("endingBanner", "");
    }

    public void setEndingBanner(String endingBanner) {
        getEditor().putString("endingBanner", endingBanner).commit();
    }

    public String getAdditionalTermsAgree() {
        return preference.getString("additionalTermsAgree", "");
    }

    public void setAdditionalTermsAgree(String additionalTermsAgree) {
        getEditor().putString("additionalTermsAgree", additionalTermsAgree).commit();
    }

    public void setBasePlate(String locale, String basePlate) {
        getEditor().putString("basePlate_" + locale, basePlate).commit();
    }

    public String getBasePlate(String locale) {
        return preference.getString("basePlate_" + locale, "");
    }

    /**
     * Stored under the key "userCountry", apart from the "country" value that initialize fills.
     */
    public String getInitCountryFlag() {
        return preference.getString("userCountry", "");
    }

    public void setInitCountryFlag(String country) {
        getEditor().putString("userCountry", country).commit();
    }

    public long getPhoneNumberSaveTime() {
        return preference.getLong("phoneNumberSaveTime", 0);
    }

    public void setPhoneNumberSaveTime(long date) {
        getEditor().putLong("phoneNumberSaveTime", date).commit();
    }

    public String getAdvertisingId() {
        return preference.getString("advertisingId", "");
    }

    public void setAdvertisingId(String advertisingId) {
        getEditor().putString("advertisingId", advertisingId).commit();
    }

    public boolean getIsDebugMode() {
        return preference.getBoolean("isDebugMode", false);
    }


    public void setIsDebugMode(boolean isDebugMode) {
        getEditor().putBoolean("isDebugMode", isDebugMode).commit();
    }


    public boolean getUseGCID() {
        return preference.getBoolean("useGcid", false);
    }


    public void setUseGCID(boolean useGcid) {
        getEditor().putBoolean("useGcid", useGcid).commit();
    }

    /**
     * Defaults to the JSON text "[]", an empty list, rather than an empty string.
     */
    public String getOptionUseMemberships() {
        return preference.getString("optionUseMemberships", "[]");
    }

    public void setOptionUseMemberships(String useMemberships) {
        getEditor().putString("optionUseMemberships", useMemberships).commit();
    }


    public int getGoogleSignInInsteadOfGcidLogin() {
        return preference.getInt("googleSignInInsteadOfGcidLogin", 0);
    }

    public void setGoogleSignInInsteadOfGcidLogin(int googleSignInInsteadOfGcidLogin) {
        getEditor().putInt("googleSignInInsteadOfGcidLogin", googleSignInInsteadOfGcidLogin).commit();
    }

    public int getUseNgsm() {
        return preference.getInt("useNgsm", 0);
    }

    public void setUseNgsm(int useNgsm) {
        getEditor().putInt("useNgsm", useNgsm).commit();
    }

    /**
     * Parses the option list first and falls back to useMemberships only when that gives null or
     * no entries. For example, option "[]" with useMemberships "[1,2]" returns [1, 2]. The result
     * can still be null or empty if both are unset.
     */
    public List<Integer> getDefaultLoginTypeList() {
        String optionStrUseMembership = getOptionUseMemberships();
        ToyLog.d("Option Membership : " + optionStrUseMembership);

        Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
        List<Integer> useMembershipList = NXJsonUtil.fromObject(optionStrUseMembership, type);

        ToyLog.d("Use Membership List : " + useMembershipList);

        if (useMembershipList == null || useMembershipList.size() < 1) {
            String strUseMemberships = getUseMemberships();
            if (NXStringUtil.isNotNull(strUseMemberships)) {
                useMembershipList = NXJsonUtil.fromObject(strUseMemberships, type);
            }
        }

        return useMembershipList;
    }

    public String getPushPolicies() {
        return preference.getString("nxpPushPolicies", "");
    }

    public void setPushPolicies(String policyJsonStr) {
        getEditor().putString("nxpPushPolicies", policyJsonStr).commit();
    }

    /**
     * Both API versions default to 1 when none is saved.
     */
    public int getTermsApiVer() {
        return preference.getInt("termsApiVer", 1);
    }

    public void setTermsApiVer(int termsApiVer) {
        getEditor().putInt("termsApiVer", termsApiVer).commit();
    }

    public int getPolicyApiVer() {
        return preference.getInt("policyApiVer", 1);
    }

    public void setPolicyApiVer(int policyApiVer) {
        getEditor().putInt("policyApiVer", policyApiVer).commit();
    }

    /**
     * The key is the prefix with npsn appended directly, so npsn 42 gives "hasPhoneNumberFlag42".
     * An account with no stored flag reads as true.
     */
    public boolean getHasPhoneNumberFlag(long npsn) {
        return preference.getBoolean("hasPhoneNumberFlag" + npsn, true);
    }

    public void setHasPhoneNumberFlag(long npsn, boolean hasPhoneNumberFlag) {
        getEditor().putBoolean("hasPhoneNumberFlag" + npsn, hasPhoneNumberFlag).commit();
    }

    public int getAppVersionCode() {
        return preference.getInt("appVersionCode", -1);
    }

    public void setAppVersionCode(int appVersionCode) {
        getEditor().putInt("appVersionCode", appVersionCode).commit();
    }

    public String getAppId() {
        return preference.getString("appId", "");
    }

    public void setAppId(String appId) {
        getEditor().putString("appId", appId).commit();
    }

    public boolean getIsInitializedHasPhoneNumberFlag() {
        return preference.getBoolean("isInitializedHasPhoneNumberFlag", false);
    }

    /**
     * This only ever sets true; in this class only removeAll takes the flag away again.
     */
    public void setIsInitializedHasPhoneNumberFlag() {
        getEditor().putBoolean("isInitializedHasPhoneNumberFlag", true).commit();
    }

    /**
     * Removes each key starting with "hasPhoneNumberFlag", with one commit per key.
     * "isInitializedHasPhoneNumberFlag" does not match the prefix and stays set.
     */
    public void removeHasPhoneNumberFlag() {
        Map<String, ?> preferenceAll = preference.getAll();

        for (Map.Entry<String, ?> entry : preferenceAll.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.isEmpty()) {
                continue;
            }
            if (key.startsWith("hasPhoneNumberFlag")) {
                preference.edit().remove(key).commit();
            }
        }
    }

    /**
     * Defaults to the string "0", not an empty one, when no code is saved; getMCC does the same.
     */
    public String getMNC() {
        return preference.getString("mnc", "0");
    }

    public void setMNC(String mnc) {
        getEditor().putString("mnc", mnc).commit();
    }

    public String getMCC() {
        return preference.getString("mcc", "0");
    }

    public void setMCC(String mcc) {
        getEditor().putString("mcc", mcc).commit();
    }

    public void setOfferwall(String offerwall) {
        getEditor().putString("offerwall", offerwall).commit();
    }

    public String getOfferwall() {
        return preference.getString("offerwall", "");
    }

    /**
     * With nothing saved, the JSON "{}" is parsed, so NXJsonUtil gets an empty object instead of
     * an empty string.
     */
    public NXToyMaintenanceEnterToyResultInfo getMaintenanceEnterToyResultInfo() {
        return NXJsonUtil.fromObject(preference.getString("NXToyMaintenanceEnterToyResultInfo", "{}"), NXToyMaintenanceEnterToyResultInfo.class);
    }

    public void setMaintenanceEnterToyResultInfo(NXToyMaintenanceEnterToyResultInfo maintenanceEnterToyResultInfo) {
        getEditor().putString("NXToyMaintenanceEnterToyResultInfo", NXJsonUtil.toJsonString(maintenanceEnterToyResultInfo)).commit();
    }

    public void removeMaintenanceEnterToyResultInfo() {
        getEditor().remove("NXToyMaintenanceEnterToyResultInfo").commit();
    }

    /**
     * Reads true until false is saved.
     */
    public boolean useTPA() {
        return preference.getBoolean("useTPA", true);
    }

    public void setUseTPA(boolean useTPA) {
        getEditor().putBoolean("useTPA", useTPA).commit();
    }

    public String getCarrierName() {
        return preference.getString("carrierName", "");
    }

    public void setCarrierName(String carrierName) {
        getEditor().putString("carrierName", carrierName).commit();
    }

    /**
     * Once initialized, this returns every stored key as JSON and leaves out the in-memory
     * androidID, deviceModel and os. Those three appear only before initialize opens the file.
     */
    @Override
    public String toString() {
        Map<String, Object> commonPreferenceInfo = new LinkedHashMap<>();
        commonPreferenceInfo.put("androidID", androidID);
        commonPreferenceInfo.put("deviceModel", deviceModel);
        commonPreferenceInfo.put("os", os);

        return preference != null && preference.getAll() != null
                ? NXJsonUtil.toJsonString(preference.getAll())
                : NXJsonUtil.toJsonString(commonPreferenceInfo);
    }

    /**
     * Writes made through this object skip getEditor's lock.
     */
    public SharedPreferences getPreference() {
        return preference;
    }
}
