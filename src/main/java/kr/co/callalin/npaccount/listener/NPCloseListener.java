package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NPCloseListener {
    void onClose(NXToyResult result);
}
