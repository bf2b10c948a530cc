/*
 * Stand-in for the support library's AppCompatButton (com.android.support:appcompat-v7), which is
 * not served here. The SDK inflates it from a layout and sizes its text with
 * setAutoSizeTextTypeUniformWithConfiguration, which the platform's TextView has had since API 26:
 * it is a plain Button.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppCompatButton extends Button {

    /**
     * Only this constructor; the library's AppCompatButton also has one- and three-argument ones.
     */
    public AppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
