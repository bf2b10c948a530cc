/*
 * Loads a drawable by resource id, styled by the context's theme; an unknown id throws
 * Resources.NotFoundException to the caller.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources by id.
 */
public class NXResourcesUtil {

    /**
     * The private constructor keeps the class to its static method.
     */
    private NXResourcesUtil() {
    }

    public static Drawable getDrawableByResId(Context context, int resId) throws Resources.NotFoundException {
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
