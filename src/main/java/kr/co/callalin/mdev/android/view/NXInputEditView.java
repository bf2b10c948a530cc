/*
 * Builds a vertical pair in code: a single-line EditText and a red TextView under it that stays
 * GONE until setErrorMessage gets text. The setters pass straight through to the EditText, and its
 * text changes reach one optional NPTextChangedListener through an inner TextWatcher.
 * getTextToBytes reads the text as a char array rather than a String, for callers that handle
 * secrets.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.util.NXByteUtil;

/**
 * An input field with an error line under it.
 */
public class NXInputEditView extends LinearLayout {

    /**
     * Same arguments as TextWatcher.onTextChanged: the text, where the change starts, how many
     * chars were replaced and how many were added.
     */
    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * Both children are created and added in the constructor and never replaced, so every setter
     * can reach them.
     */
    private final EditText editText;
    private final TextView errorText;
    /**
     * Only one listener at a time; setListener replaces it, and null stops the forwarding.
     */
    private NPTextChangedListener listener;

    public NXInputEditView(Context context) {
        this(context, null);
    }

    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        // Single line, so Enter goes to the editor action rather than adding a new line.
        editText.setSingleLine(true);
        errorText = new TextView(context);
        errorText.setTextColor(Color.RED);
        // GONE, not INVISIBLE, so the hidden error line takes no space in the layout.
        errorText.setVisibility(GONE);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(errorText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only onTextChanged forwards anything; the other two callbacks are required by
        // TextWatcher and left empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is read on each change, so a listener set after construction still
                // gets every later change.
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setInputType(int inputType) {
        // TYPE_CLASS_TEXT is always ORed in, so callers pass only a variation;
        // TYPE_TEXT_VARIATION_PASSWORD, for example, becomes a text password field.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
    }

    public void setFocus() {
        editText.requestFocus();
    }

    /**
     * Masks the text, as for a password.
     */
    public void setTransformationMethod() {
        // Takes no argument: the only transformation it applies is the password mask.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * The text as UTF-8 bytes, made without a String of it.
     */
    public byte[] getTextToBytes() {
        Editable text = editText.getText();
        // The array is sized to the current length, and getChars copies the whole text into it.
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        // the chars are cleared as they are encoded
        return NXByteUtil.charArrayToBytes(chars);
    }

    public void clearText() {
        // Clears the Editable in place; when there was text, the TextWatcher reports it as a
        // change to the listener.
        editText.getText().clear();
    }

    /**
     * Shows the message under the field; null or empty hides it.
     */
    public void setErrorMessage(String message) {
        errorText.setText(message);
        // The text is set even when hiding it, so a null or empty message also blanks the line.
        errorText.setVisibility(message == null || message.length() == 0 ? GONE : VISIBLE);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        editText.setOnEditorActionListener(editorActionListener);
    }

    public void setListener(NPTextChangedListener listener) {
        this.listener = listener;
    }
}
