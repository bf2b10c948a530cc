/*
 * Builds form-encoded requests for the Store server. The constructor takes the Store base URL from
 * the application config and adds a form Content-Type and the time-zone offset header.
 * setMessageBody turns a map into key=value pairs. Because it checks the method, setMethod must be
 * called before it for a body to be written.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.util.NXDateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Server 에 보내는 Http message 를 담는 객체.
 */
public class NXToyStoreRequest extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/x-www-form-urlencoded";
    /**
     * Public so other code can name this header; this class never sets it itself.
     */
    public static final String X_TOY_TICKET_HEADER_FIELD_NAME = "X-Toy-Ticket";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";

    private static final String CHARSET_HEADER_FIELD_VALUE = "UTF-8";
    
    public NXToyStoreRequest() {
        super();
        NXPServerURL serverURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store);

        super.setHttpURLWithoutPath(serverURL.getUrl());

        Map<String, String> headers = new ArrayMap<>();
        headers.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        headers.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        ToyLog.d("Set message header : " + headers.toString());
        super.putMessageHeader(headers);
    }

    /**
     * Message body 를 설정하기위해 사용한다.
     * Message body 에 쓰일 파라매터들을 map으로 묶어서 넣는다.
     *
     * @param bodyArguments message body에 담길 파라매터들이 들어간 map
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // With GET (the default method) or a null map, the call does nothing, so any earlier body
        // stays as it was.
        if (getMethod() == NXToyRequestMethod.GET || bodyArguments == null) {
            return;
        }
        ToyLog.d("BodyArguments : " + bodyArguments.toString());
        StringBuilder result = new StringBuilder();

        byte[] resultByte = null;
        try {
            for (Map.Entry<String, Object> entry : bodyArguments.entrySet()) {
                result.append(URLEncoder.encode(entry.getKey(), CHARSET_HEADER_FIELD_VALUE));
                result.append('=');
                // Each value is cast to String, so the map may hold only String values. Keys and
                // values are URL-encoded as UTF-8, which turns a space into '+'.
                result.append(URLEncoder.encode((String) entry.getValue(), CHARSET_HEADER_FIELD_VALUE));
                // Every pair, the last one included, is followed by '&': {"a":"1","b":"x y"} gives
                // "a=1&b=x+y&", in the map's iteration order.
                result.append('&');
            }
            resultByte = result.toString().getBytes();
        } catch (UnsupportedEncodingException ignored) {
        }
        super.setMessageBody(resultByte);
    }
}
