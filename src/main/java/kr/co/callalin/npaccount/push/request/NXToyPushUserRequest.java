package kr.co.callalin.npaccount.push.request;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

/**
 * A call on the Push server for the signed-in user. Push requests carry no auth header, so the
 * service id, the session's npsn and token and the device's uuid go in the JSON body, beside the
 * call's own fields.
 */
public class NXToyPushUserRequest extends NXToyPushRequest {
    public static final String PATH_REGISTER = "/push/register";
    public static final String PATH_UNREGISTER = "/push/unregister";
    public static final String PATH_ON = "/push/v1/on";
    public static final String PATH_OFF = "/push/v1/off";
    public static final String PATH_GET_POLICY = "/push/v2/getPolicy";
    public static final String PATH_SET_POLICY = "/push/v2/setPolicy";

    public NXToyPushUserRequest(String path, Map<String, Object> fields, Class<? extends NXToyResult> resultClass) {
        // Every Push call goes out as a POST, whatever its path.
        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToHttpURL(path);

        // A session must exist, because its npsn and token are read without a check.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        Map<String, Object> body = new HashMap<>();
        body.put("serviceId", NXPApplicationConfigManager.getInstance().getServiceId());
        body.put("npsn", session.getNpsn());
        body.put("npToken", session.getNptoken());
        body.put("uuid", preferences.getUUID());
        body.put("os", preferences.getOs());
        // The call's fields go in after the identity fields, so a field with the same key, such as
        // "uuid", replaces the value set above.
        if (fields != null) {
            body.putAll(fields);
        }
        super.setMessageBody(body);

        super.setResultClass(resultClass);
    }
}
