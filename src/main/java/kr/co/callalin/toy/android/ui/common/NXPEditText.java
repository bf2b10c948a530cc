/*
 * Wraps the platform TextWatcher so that each callback also receives the edit text that fired it.
 * One NXPTextWatcher can then serve several fields and tell them apart by the view argument.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText whose text watcher is told which field changed.
 */
public class NXPEditText extends EditText {

    /**
     * Has the same three callbacks as TextWatcher, each with the changed view put first.
     */
    public interface NXPTextWatcher {
        void beforeTextChanged(View view, CharSequence s, int start, int count, int after);

        void onTextChanged(View view, CharSequence s, int start, int before, int count);

        void afterTextChanged(View view, Editable editable);
    }

    public NXPEditText(Context context) {
        super(context);
    }

    public NXPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds one more listener rather than replacing the previous one, so two calls
     * deliver every change twice. A null watcher is accepted here and only throws a
     * NullPointerException on the first text change.
     */
    public void setTextWatcher(final NXPTextWatcher watcher) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                watcher.beforeTextChanged(NXPEditText.this, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                watcher.onTextChanged(NXPEditText.this, s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                watcher.afterTextChanged(NXPEditText.this, s);
            }
        });
    }
}
