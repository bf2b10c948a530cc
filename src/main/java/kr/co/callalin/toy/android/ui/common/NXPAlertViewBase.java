/*
 * Holds the four views of an alert's content and a setter over each of them, so subclasses differ
 * only in their layout. initView binds the views by id, so every setter relies on initView having
 * run first. It also relies on the layout having a TextView for title and message and a Button for
 * positiveBtn and negativeBtn; otherwise a cast fails or a setter throws on a null field.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Content of the SDK's alert dialogs: a title shown once set, a message, a positive button and a
 * negative button shown once it has a text.
 */
public abstract class NXPAlertViewBase extends NXPLinearLayout {

    /**
     * Protected so that subclasses can reach the bound views directly.
     */
    protected TextView titleView;
    protected TextView messageView;
    protected Button positiveButton;
    protected Button negativeButton;

    public NXPAlertViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positiveBtn);
        negativeButton = (Button) findViewById(R.id.negativeBtn);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Only a null title hides the title view; an empty string still leaves it visible, with no
        // text.
        titleView.setVisibility(title == null ? GONE : VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
    }

    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
        // Any call, even with null text, makes the button visible, and nothing in this class hides
        // it again.
        negativeButton.setVisibility(VISIBLE);
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
