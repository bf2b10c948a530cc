/*
 * Wraps one row of a terms list. initView finds the check box, the title and the view button in
 * the inflated layout, and the setters pass text, click listeners and the check box background on
 * to them. The setters need initView to have run first, because until then the fields are null.
 * The row keeps no checked state of its own; the caller shows the answer by choosing the
 * background resource.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * One term in NXPTermsView: a check box whose background shows the answer, the title and a button
 * that opens the term's text.
 */
public class NXPTermsItem extends NXPLinearLayout {

    private Button checkBox;
    private TextView titleTextView;
    private Button termsViewButton;

    public NXPTermsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        checkBox = (Button) findViewById(R.id.terms_item_checkbox);
        titleTextView = (TextView) findViewById(R.id.terms_item_title);
        termsViewButton = (Button) findViewById(R.id.terms_item_view);
    }

    public void setTermsTitle(String title) {
        titleTextView.setText(title);
    }

    public void setOnCheckBoxClickListener(View.OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public void setOnTermsViewButtonClickListener(View.OnClickListener listener) {
        termsViewButton.setOnClickListener(listener);
    }

    public void setCheckBoxBackgroundResource(int resourceId) {
        checkBox.setBackgroundResource(resourceId);
    }
}
