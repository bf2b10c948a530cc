package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.callalin.core.log.ToyLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images the host application ships in its assets.
 */
public class NXGraphicUtil {

    private NXGraphicUtil() {
    }

    /** The image at the assets path, or null when there is none. */
    public static Drawable getImageByFile(Context context, String path) {
        // The stream closes once the drawable is made, whether or not that succeeds.
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromResourceStream(context.getResources(), null, in, path);
        } catch (IOException e) {
            // A missing asset arrives here as an IOException from open. It is only logged, and the
            // caller gets null.
            ToyLog.d("getImageByFile : " + e.getMessage());
            return null;
        }
    }
}
