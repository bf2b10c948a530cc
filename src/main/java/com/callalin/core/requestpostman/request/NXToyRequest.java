package com.callalin.core.requestpostman.request;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Server 에 보내는 Http message 를 담는 객체.
 */
public class NXToyRequest {

    private NXToyRequestMethod method;
    private byte[] messageBody;
    /**
     * This map is never null: it starts empty and only grows through putMessageHeader.
     */
    private Map<String, String> messageHeader;
    private String httpURL;
    private Class<? extends NXToyResult> resultClass;

    /**
     * Create toy request instance.
     */
    public NXToyRequest() {
        super();
        messageHeader = new HashMap<>();
        this.method = NXToyRequestMethod.GET;
    }

    /**
     * 한번도 설정한 적이 없다면 GET 으로 설정 되어 있다.
     *
     * @return Http 연결방식
     */
    public NXToyRequestMethod getMethod() {
        return method;
    }

    /**
     * Set Http connection method.
     *
     * @param method Http connection method
     */
    public void setMethod(NXToyRequestMethod method) {
        ToyLog.d("Set Request Method : " + method);
        this.method = method;
    }

    /**
     * 설정한 http 주소가 반환된다.
     *
     * @return 설정한 http 주소
     */
    public String getHttpURL() {
        return httpURL;
    }

    /**
     * @param uri http 주소 입력
     */
    public void setHttpURLWithoutPath(String uri) {
        this.httpURL = uri;
    }

    /**
     * Append a path to the http URL.
     *
     * @param path http 주소 입력
     */
    public void addPathToHttpURL(String path) {
        // This assumes the base URL is already set. Otherwise the result starts with the text
        // "null". Each call appends again, so calling it twice stacks the paths.
        httpURL = httpURL + path;
        ToyLog.d("Request Http URL : " + httpURL);
    }

    /**
     * Message body 를 얻기 위한 용도
     * 설정한 적이 없다면 null 을 리턴 한다.
     *
     * @return message body 에 들어갈 byte 배열
     */
    public byte[] getMessageBody() {
        return messageBody;
    }

    /**
     * Message body 를 설정 하기 위해 사용한다.
     *
     * @param bodyParameters message body에 담길 byte 배열
     */
    public void setMessageBody(byte[] bodyParameters) {
        messageBody = bodyParameters;
    }

    /**
     * Message header 를 설정한 적이 없다면 요소가 0 인 상태가 리턴 된다.
     *
     * @return message header 에 들어간 field 목록
     */
    public Map<String, String> getMessageHeader() {
        // This returns the live map, so changes made by the caller alter the request's headers.
        return messageHeader;
    }

    /**
     * 설정한 적이 없다면 요소가 0 인 상태가 된다.
     *
     * @param headerParameters header 에 field 형태로 들어갈 파라매터들
     */
    public void putMessageHeader(Map<String, String> headerParameters) {
        // Null or empty input leaves the headers unchanged. On duplicate keys, the later value
        // wins.
        if (headerParameters == null || headerParameters.size() == 0) {
            return;
        }
        ToyLog.d("Message Header : " + headerParameters.toString());
        for (String key : headerParameters.keySet()) {
            messageHeader.put(key, headerParameters.get(key));
        }
    }

    /**
     * 결과값을 담을 class가 설정되어 있는경우 설정된 class가 반환된다. 없는경우 null 반환.
     *
     * @return Result를 담을 class.
     */
    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    /**
     * Set Result class. This class should extends {@link NXToyResult}.
     *
     * @param resultClass 결과를 담을 class.
     */
    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        ToyLog.d("Target result class : " + resultClass);
        this.resultClass = resultClass;
    }
}
