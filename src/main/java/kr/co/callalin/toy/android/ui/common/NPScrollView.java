/*
 * Adds an on/off switch in front of ScrollView's touch handling. While scrollEnabled is false,
 * both touch hooks return false without calling the ScrollView code, so the view neither
 * intercepts a gesture nor scrolls, and its children keep the touches.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that scrolls only once its owner enables it, when its content needs it.
 */
public class NPScrollView extends ScrollView {

    /**
     * Starts false, so scrolling stays off until setScrollEnabled(true) is called.
     */
    private boolean scrollEnabled;

    public NPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
