/*
 * A LinearLayout base for layouts declared in XML: once the framework has inflated the children,
 * onFinishInflate calls the subclass's initView to bind them. A layout made only through a
 * constructor in code never gets onFinishInflate, so initView does not run for it.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that binds its children in initView() once it is inflated.
 */
public abstract class NXPLinearLayout extends LinearLayout {

    public NXPLinearLayout(Context context) {
        super(context);
    }

    public NXPLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // super runs first, so the framework's own inflation step ends before the subclass looks
        // up its children.
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();
}
