/*
 * Holds the views of the backup screen and offers setters for the title, the migration token and
 * its visibility, and the description. The text setters use fields cached by initView, so initView
 * must run before them. setOnCloseButtonClickListener looks the close button up afresh on each
 * call.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Backup screen: a title bar with a close button, the migration token and a description.
 */
public class NXPDataBackupView extends NXPLinearLayout {

	private TextView titleTextView;
	private TextView mgTokenTextView;
	private TextView descriptionTextView;

	public NXPDataBackupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		titleTextView = (TextView) findViewById(R.id.title);
		mgTokenTextView = (TextView) findViewById(R.id.mgToken);
		descriptionTextView = (TextView) findViewById(R.id.descCode);
	}

	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		findViewById(R.id.closeBtn).setOnClickListener(listener);
	}

	public void setTitleText(String title) {
		titleTextView.setText(title);
	}

	/**
	 * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public void setMgTokenTextVisibility(int visibility) {
		mgTokenTextView.setVisibility(visibility);
	}

	public void setMgTokenText(String mgToken) {
		mgTokenTextView.setText(mgToken);
	}

	public void setDescriptionCodeText(String text) {
		descriptionTextView.setText(text);
	}
}
