/*
 * Adds nothing to NXPAlertViewBase; it gives the alert content a concrete class that a layout can
 * inflate through the constructor that takes attributes.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;

import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

/**
 * Content of NXPAlertDialog (layout nxp_alert_dialog_view).
 */
public class NXPAlertView extends NXPAlertViewBase {

    public NXPAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
