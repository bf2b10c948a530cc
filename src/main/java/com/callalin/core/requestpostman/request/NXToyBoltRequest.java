/*
 * Builds requests for the Bolt server. The constructor points the request at the Bolt base URL
 * chosen by the application config and sets both crypto types to NONE. Callers then set the crypto
 * types and, if needed, a crypto key. They call setRequestHeader to attach device, app and session
 * fields, and setMessageBody to encrypt a map as JSON. The npparams header block and the body are
 * both encrypted with encryptType, so it must be set before either is built.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Server 에 보내는 Http message 를 담는 객체.
 */
public class NXToyBoltRequest extends NXToyRequest {

    private static final String GAID_ENCODING_KEY = "GAID_HMAC_KEY_PLACEHOLDER";
    private static final String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String MNC_HEADER_FIELD_NAME = "mnc";
    private static final String MCC_HEADER_FIELD_NAME = "mcc";
    private static final String MODEL_HEADER_FIELD_NAME = "model";
    private static final String CARRIER_NAME_HEADER_FIELD_NAME = "carrierName";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String APP_VERSION_CODE_HEADER_FIELD_NAME = "appVersionNumber";
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    private static final String APP_ID_HEADER_FIELD_NAME = "appId";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";

    /**
     * encryptType is read when setRequestHeader and setMessageBody run. Changing it afterwards
     * does not re-encrypt what is already stored.
     */
    protected NXToyCryptoType encryptType;
    protected NXToyCryptoType decryptType;
    /**
     * Zero, the field default, or any negative value means the session's npsn is used when the
     * body is encrypted.
     */
    protected long cryptoKey;
    /**
     * False for the token request and for a replay, so that an expired-token answer to either is
     * handed back and not refreshed again.
     */
    private boolean refreshTokenOnExpired = true;

    public NXToyBoltRequest() {
        super();
        // The base URL has no path; callers append one with addPathToHttpURL.
        NXPServerURL serverURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt);

        super.setHttpURLWithoutPath(serverURL.getUrl());
        this.encryptType = NXToyCryptoType.NONE;
        this.decryptType = NXToyCryptoType.NONE;
    }

    /**
     * Message body 를 설정 하기 위해 사용한다.
     * Message body 에 쓰일 파라매터들을 map 으로 묶어서 넣는다.
     *
     * @param bodyArguments message body에 담길 파라매터들이 들어간 map
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        ToyLog.d("BodyArguments", "bodyArgs", bodyArguments);
        // Example: with cryptoKey 0 and a session npsn of 12345, the body is encrypted with 12345;
        // after setCryptoKey(678), it uses 678. The npparams header ignores cryptoKey and uses the
        // session npsn.
        long key = cryptoKey < 1 ? NXToySessionManager.getInstance().getSession().getNpsn() : cryptoKey;
        // The map becomes a JSON string, and its bytes in the platform default charset are
        // encrypted. The result replaces any body set earlier.
        byte[] encryptMessageBody = new NXCrypto().encrypt(NXJsonUtil.toJsonString(bodyArguments).getBytes(), encryptType, key);

        super.setMessageBody(encryptMessageBody);
    }

    /**
     * 한번도 설정한 적이 없다면 NONE 으로 설정 되어 있다.
     *
     * @return Get the crypto type for decryption
     */
    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    /**
     * Set the crypto type to encrypt data. It is used to encrypt http message header and body.
     *
     * @param encryptType The crypto type to set
     */
    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Set the crypto type to decrypt data.
     *
     * @param cryptoType The crypto type to set
     */
    public void setDecryptType(NXToyCryptoType cryptoType) {
        decryptType = cryptoType;
    }

    /**
     * NXToyBoltRequest 에서 사용할 예정인 Http Message Header 를 설정한다.
     */
    public void setRequestHeader(NXToySession session) {
        // A null session means the session manager's current session supplies the npsn, the token
        // and the npparams key.
        NXToySession tmpSession = (session == null) ? NXToySessionManager.getInstance().getSession() : session;
        HashMap<String, String> headerFields = new HashMap<>();
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

        headerFields.put(NPSN_HEADER_FIELD_NAME, Long.toString(tmpSession.getNpsn()));

        // These fields travel together as one JSON object in the single npparams header, not as
        // separate headers.
        HashMap<String, Object> npparamsMap = new HashMap<>();
        npparamsMap.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.7");
        npparamsMap.put(OS_TYPE_HEADER_FIELD_NAME, commonPreferenceController.getOs());
        // The service id is read from the manager's current session even when a different session
        // was passed in.
        npparamsMap.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        npparamsMap.put(NPTOKEN_HEADER_FIELD_NAME, tmpSession.getNptoken());
        npparamsMap.put(APP_VERSION_CODE_HEADER_FIELD_NAME, commonPreferenceController.getAppVersionCode());
        npparamsMap.put(APP_ID_HEADER_FIELD_NAME, commonPreferenceController.getAppId());
        npparamsMap.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        npparamsMap.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, commonPreferenceController.getAdvertisingId());
        npparamsMap.put(MNC_HEADER_FIELD_NAME, commonPreferenceController.getMNC());
        npparamsMap.put(MCC_HEADER_FIELD_NAME, commonPreferenceController.getMCC());
        npparamsMap.put(MODEL_HEADER_FIELD_NAME, commonPreferenceController.getDeviceModel());
        npparamsMap.put(CARRIER_NAME_HEADER_FIELD_NAME, commonPreferenceController.getCarrierName());

        String npparamsString = NXJsonUtil.toJsonString(npparamsMap);
        // Only the keys are logged so the token stays out of the log.
        ToyLog.d("NPParams header keys : " + npparamsMap.keySet());
        try {
            // The block is encrypted with encryptType under the session npsn, then hex-encoded so
            // the binary result fits in a header value. If encryption throws, the npparams header
            // is left out and the other headers are still set.
            byte[] encryptedNpParam = new NXCrypto().encrypt(npparamsString.getBytes(), encryptType, tmpSession.getNpsn());
            headerFields.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil.bytesToHexString(encryptedNpParam));
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        headerFields.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPreferenceController.getLocale());
        headerFields.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPreferenceController.getCountry());
        headerFields.put(UUID_HEADER_FIELD_NAME, commonPreferenceController.getUUID());
        headerFields.put(UUID2_HEADER_FIELD_NAME, commonPreferenceController.getUUID2());
        headerFields.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);

        // Set gaid header field.
        String gaid = commonPreferenceController.getAdvertisingId();
        // A non-empty advertising id is replaced by its HMAC-SHA256 hex digest. An empty one is
        // sent as the empty string, and if hashing throws, the raw id is sent unchanged.
        if (!gaid.isEmpty()) {
            try {
                gaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, gaid);
            } catch (Exception e) {
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        headerFields.put(GAID_HEADER_FIELD_NAME, gaid);

        ToyLog.d("Set message header : " + headerFields);
        // The fields are merged into the existing header map, so calling this again overwrites the
        // same keys instead of adding duplicates.
        super.putMessageHeader(headerFields);
    }

    /**
     * Same as passing null: builds the header from the session manager's current session.
     */
    protected void setRequestHeader() {
        setRequestHeader(null);
    }

    public long getCryptoKey() {
        return cryptoKey;
    }

    /**
     * Only setMessageBody reads this value, and it takes effect only when it is 1 or more.
     */
    public void setCryptoKey(long npsn) {
        cryptoKey = npsn;
    }

    public boolean isRefreshTokenOnExpired() {
        return refreshTokenOnExpired;
    }

    public void setRefreshTokenOnExpired(boolean refreshTokenOnExpired) {
        this.refreshTokenOnExpired = refreshTokenOnExpired;
    }
}
