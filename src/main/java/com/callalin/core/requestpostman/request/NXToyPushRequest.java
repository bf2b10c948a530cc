/*
 * Builds requests for the Push server. The constructor takes the Push base URL from the
 * application config and sets a JSON Content-Type and the current time-zone offset as headers.
 * setMessageBody sends the map as plain, unencrypted JSON.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * Server에 보내는 Http message를 담는 객체. Push 용.
 */
public class NXToyPushRequest extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";

    public NXToyPushRequest() {
        super();
        NXPServerURL serverURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push);

        super.setHttpURLWithoutPath(serverURL.getUrl());

        Map<String, String> headers = new ArrayMap<>();
        headers.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        // The offset is read once, when the request is constructed.
        headers.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        ToyLog.d("Set message header : " + headers.toString());
        super.putMessageHeader(headers);
    }

    /**
     * Message body 를 설정하기 위해 사용한다.
     * Message body 에 쓰일 파라매터들을 map 으로 묶어서 넣는다.
     *
     * @param bodyArguments message body에 담길 파라매터들이 들어간 map
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        ToyLog.d("BodyArguments : " + bodyArguments.toString());
        // The whole body map is logged just before this. Its JSON bytes use the platform default
        // charset, and the result replaces any body set earlier.
        byte[] result = NXJsonUtil.toJsonString(bodyArguments).getBytes();

        super.setMessageBody(result);
    }
}
