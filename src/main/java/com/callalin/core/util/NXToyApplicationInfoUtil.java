/*
 * Reads configuration from the app's manifest meta-data: service, client and game ids, analytics
 * settings, push version, guest options and Google sign-in ids. Most ids come from a dot-separated
 * service key whose segments are picked by fixed index, with separate meta-data entries as
 * alternatives or fallbacks. Each public reader fetches the ApplicationInfo with meta-data on
 * every call, and missing or malformed required values surface as IllegalArgumentException.
 */
package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;

public class NXToyApplicationInfoUtil {

    /**
     * Segment positions inside the service key after splitting on dots.
     */
    public static final int INDEX_OF_SERVICE_ID = 0;
    public static final int INDEX_OF_CLIENT_ID = 1;
    public static final int INDEX_OF_GAME_ID= 2;

    private static final int INDEX_OF_ANALYTICS_SERVICE_ID = 3;

    private static final String TOY_SERVICE_KEY = "com.callalin.platform.ServiceKey";

    // ServiceKey meta-data 로 부터 ServiceID 얻기
    public static String getServiceID( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );

        String serviceKey = "";
        String serviceId = "";

        Bundle bundle = ai.metaData;
        serviceKey = bundle.getString( TOY_SERVICE_KEY );
        serviceId = bundle.getString( "NPAServiceID" );

        // 에러 처리
        if ( NXStringUtil.isNull( serviceKey ) && NXStringUtil.isNull( serviceId )) {
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' or 'NPAServiceID' meta-data in AndroidManifest.xml. com.callalin.platform.ServiceKey format ex) 2003.NDg1MaY5dDUz.toy , NPAServiceID format ex) NPA_1003");
        }

        // The service key wins when present; otherwise the prefix is stripped from the
        // NPAServiceID value, e.g. "NPA_42" becomes "42".
        if ( NXStringUtil.isNull( serviceKey ) ) {
            serviceId = serviceId.replace("NPA_", "");
            return serviceId;
        } else {
            return getValueOfServiceKeyAtIndex( serviceKey, INDEX_OF_SERVICE_ID );
        }
    }

    // meta-data 로 부터 ClientID 얻기
    public static String getClientID( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );
        Bundle bundle = ai.metaData;
        String serviceKey = bundle.getString(TOY_SERVICE_KEY);
        String clientID = "";

        // Without a service key the client id is empty rather than an error; getGameID below
        // behaves the same.
        if ( NXStringUtil.isNull( serviceKey ) ) {
            clientID = "";
            ToyLog.d( "ClientID of ServiceKey not included" );
        } else {
            clientID = getValueOfServiceKeyAtIndex( serviceKey, INDEX_OF_CLIENT_ID );
        }

        return clientID;
    }

    // meta-data 로 부터 GameID 얻기
    public static String getGameID( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );
        Bundle bundle = ai.metaData;
        String serviceKey = bundle.getString(TOY_SERVICE_KEY);
        String gameID = "";

        if ( NXStringUtil.isNull( serviceKey ) ) {
            gameID = "";
            ToyLog.d( "GameID of ServiceKey not included" );
        } else {
            gameID = getValueOfServiceKeyAtIndex( serviceKey, INDEX_OF_GAME_ID );
        }

        return gameID;
    }

    // meta-data 로 부터 Analytics ServiceID 얻기
    public static String getAnalyticsServiceID( Context context ) {
        String analyticsServiceID = "";

        // Meta-data 에서 먼저 확인
        ApplicationInfo ai = getApplicationInfo( context );
        // getInt yields 0 when the entry is missing or not an int, so "0" is treated as absent and
        // the fourth key segment is tried instead.
        int nAnalyticsServiceID = ai.metaData.getInt( "com.callalin.platform.AnalyticsServiceID" );
        analyticsServiceID = "" + nAnalyticsServiceID;
        if ( analyticsServiceID.equals( "0" ) || !NXStringUtil.isNotNull( analyticsServiceID ) ) { // if there is no analytics service id, read it from the service key.
            ai = getApplicationInfo( context );
            String serviceKey = ai.metaData.getString( TOY_SERVICE_KEY );
            if (NXStringUtil.isNull(serviceKey)) {
                analyticsServiceID = "";
                ToyLog.d( "ServiceKey not included" );
            } else {
                String[] keyList = serviceKey.split("\\.");
                // The analytics segment is optional: a key with only three segments, or a fourth
                // that is empty or not numeric, yields "". Example: "12.ab.34.56" gives "56".
                if ( keyList.length < 4 ) {
                    analyticsServiceID = "";
                    ToyLog.d( "AnalyticsID of ServiceKey not included" );
                } else {
                    analyticsServiceID = keyList[ INDEX_OF_ANALYTICS_SERVICE_ID ];
                    if ( NXStringUtil.isNull( analyticsServiceID ) ) {
                        analyticsServiceID = "";
                        ToyLog.d("AnalyticsID of ServiceKey not included");
                    } else if ( !NXStringUtil.isNumeric( analyticsServiceID ) ) {
                        analyticsServiceID = "";
                        ToyLog.d("AnalyticsID of ServiceKey not included");
                    }
                }
            }
        }



        return analyticsServiceID;
    }

    // meta-data 로 부터 Analytics region host 얻기
    public static String getAnalyticsRegionHost( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );
        Bundle bundle = ai.metaData;
        String regionHost = bundle.getString( "com.callalin.platform.AnalyticsRegionHost" );
        // A missing entry falls back to the built-in default host.
        if ( NXStringUtil.isNull( regionHost ) ) {
            // 기본값은 일본으로 설정
            regionHost = "jp.livelog.example";
            ToyLog.d( "Analytics region host not included" );
        }
        return regionHost;
    }

    // 게스트 로그인에서 SNS 연동 사용 유무
    public static boolean canSnsConnectWithGuest( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );
        Bundle bundle = ai.metaData;
        String value = bundle.getString( "snsConnectWithGuest", "" );
        // Only the exact string "enable" turns this on; any other value or absence means false.
        return "enable".equals( value );
    }

    // 푸쉬 버전 얻기. 기본값은 1
    public static int getPushVersion( Context context ) {
        // The value is accepted as a String or a Number; a non-numeric string throws, and any
        // other type or absence keeps the default of 1.
        Object pushVersion = getApplicationInfo( context ).metaData.get( "com.callalin.platform.push.version" );
        int version = 1;
        if ( pushVersion instanceof String ) {
            String value = (String) pushVersion;
            try {
                version = Integer.valueOf( value );
            } catch( NumberFormatException e ) {
                throw new IllegalArgumentException( "Check the 'com.callalin.platform.push.version' meta-data in AndroidManifest.xml. Value must be Number format. ex) 1 or 2" );
            }
        } else if ( pushVersion instanceof Number ){
            version = ((Number)pushVersion).intValue();
        }
        return version;
    }

    public static boolean useGuestLoginAlert( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );
        Bundle bundle = ai.metaData;
        return bundle.getBoolean("NPAccountGuestLoginAlert", false);
    }

    /**
     * Returns "" when the entry is absent; the Google game app id reader below does the same.
     */
    public static String getGoogleWebClientId( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );
        Bundle bundle = ai.metaData;
        return bundle.getString("com.google.oauth.server_web_client_id", "");
    }

    public static String getGoogleGameAppId( Context context ) {
        ApplicationInfo ai = getApplicationInfo( context );
        Bundle bundle = ai.metaData;
        return bundle.getString("com.google.android.gms.games.APP_ID", "");
    }

    private static ApplicationInfo getApplicationInfo( Context context ) {
        ApplicationInfo ai;
        try {
            // Any lookup failure is rethrown as IllegalArgumentException so callers see one
            // exception type.
            ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
        } catch (Exception e) {
            throw new IllegalArgumentException("Package not found. exception : " + e.toString());
        }
        return ai;
    }

    /**
     * Splits on literal dots, since the regex escape stops a bare dot from matching any character,
     * and returns the indexed segment. Fewer than three segments or an empty chosen segment
     * throws. getServiceID, getClientID and getGameID pass indexes 0 to 2, e.g. "12.ab.34" with
     * INDEX_OF_CLIENT_ID returns "ab".
     */
    public static String getValueOfServiceKeyAtIndex( String serviceKey, int index ) {
        // index 값은 상수만 들어옴. 상수값 유효성 체크는 안 함
        String[] keyList = serviceKey.split("\\.");
        if ( keyList.length < 3 ) { // 서비스 아이디, 클라이언트 아이디, 게임 아이디는 필수로 있어야 함
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy");
        }

        String value = keyList[ index ];
        if ( NXStringUtil.isNull( value ) ) {
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy");
        }

        return value;
    }

}
