/*
 * The RelativeLayout twin of NXPLinearLayout: after XML inflation ends, onFinishInflate hands
 * control to the subclass's initView, where it binds its children. A layout built through a
 * constructor in code never reaches onFinishInflate, so initView is not called for it.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that binds its children in initView() once it is inflated.
 */
public abstract class NXPRelativeLayout extends RelativeLayout {

    public NXPRelativeLayout(Context context) {
        super(context);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The framework step comes first, so initView sees the inflated children.
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();
}
