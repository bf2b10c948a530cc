package com.callalin.core.util;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * Builds the results of failed requests and gives their texts in the user's language.
 */
public class NXNetworkUtil {

    /**
     * An instance of resultClass (NXToyResult when it is null or can't be made) carrying the error.
     */
    public static NXToyResult makeErrorResult(int errorCode, String errorText, String errorDetail, Class<? extends NXToyResult> resultClass) {
        NXToyResult result = null;
        if (resultClass != null) {
            try {
                // Needs a public no-argument constructor.
                result = resultClass.newInstance();
            } catch (Exception e) {
                ToyLog.d("Can not make " + resultClass.getName() + " : " + e.getMessage());
            }
        }
        // On failure the caller gets a plain NXToyResult, not resultClass, so a cast to
        // resultClass would fail.
        if (result == null) {
            result = new NXToyResult();
        }
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Puts the localized message of the request layer's own errors into errorText; the server's
     * errors keep the server's text.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
        // A code with no constant converts to UNKNOWN_ERROR, whose code differs. It keeps its own
        // text. Only 90099 itself is localized.
        if (errorCode.getCode() != result.errorCode) {
            return;
        }
        int resId;
        switch (errorCode) {
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case NETWORK_TIMEOUT:
            case INVALID_NETWORK:
                resId = R.string.npres_check_network;
                break;
            case TOYSERVER_INTERNAL_SERVER_ERROR:
            case NEED_ADDITIONAL_ACTION:
            case INVALID_ARGS:
            case PARSE_ERR1:
            case PARSE_ERR2:
            case PARSE_ERR3:
            case PARSE_ERR5:
            case UNKNOWN_ERROR:
                resId = R.string.npres_request_failed;
                break;
            // Server codes, sign-in codes and SUCCESS keep their text.
            default:
                return;
        }
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        // Without an application context the text stays unchanged.
        if (context != null) {
            result.errorText = NXLocalizedString.getText(context, locale, resId);
        }
    }
}
