package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

/**
 * Content of NXPFullAlertDialog (layout nxp_full_alert_dialog_view): full screen, with a close
 * button in its title bar.
 */
public class NXPFullAlertView extends NXPAlertViewBase {

    public NXPFullAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The close button is looked up on each call. If the layout has no closeBtn, this throws a
     * NullPointerException.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }
}
