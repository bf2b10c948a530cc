/*
 * Collects a restore code typed into four short text fields and hands it to a listener. initView
 * finds each field, gives it a shared length, upper-case and alphanumeric filter, and adds it to
 * mgTokenEditTextList. That list is what setInputFilters, getMigrationCode and the focus logic
 * iterate, so they depend on initView having run. Filling a field to four characters moves focus
 * to the next field that is not yet full. Passing the last field enables the restore button.
 * Shortening any field disables the button and hides the error text.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;

public class NXPDataRestoreView extends NXPLinearLayout implements NXPEditText.NXPTextWatcher {

	/**
	 * Both the per-field length cap and the "field is full" test in afterTextChanged and
	 * requestNextViewFocus use this value, so they must stay equal.
	 */
	private static final int LENGTH_FILTER_SIZE = 4;

	public interface RestoreButtonClickListener {
		void onClickRestoreButton(View v, String migration_code);
	}

	private View.OnClickListener closeButtonClickListener;

	private RestoreButtonClickListener restoreButtonClickListener;

	private List<NXPEditText> mgTokenEditTextList;

	private Button restoreButton;
	private TextView titleTextView;
	private TextView descriptionTextView;

	/**
	 * The order of these ids sets the order of the fields, the focus order and the order of
	 * concatenation; for example "AB12", "CD34", "EF56" and "GH78" give "AB12CD34EF56GH78".
	 */
	private List<Integer> mgTokenIdList = Arrays.asList(R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4);
	private TextView errorDescriptionTextView;

	public NXPDataRestoreView(Context context) {
		super(context);
	}

	public NXPDataRestoreView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPDataRestoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initView() {
		mgTokenEditTextList = new ArrayList<>();

		View backButton = findViewById(R.id.backBtn);

		if (backButton != null) {
			backButton.setVisibility(INVISIBLE);
		}

		View closeButton = findViewById(R.id.closeBtn);

		if (closeButton != null) {
			// Close and restore share one listener, which dispatches by view id.
			closeButton.setOnClickListener(onSwallowClickListener);
		}

		restoreButton = (Button) findViewById(R.id.dataRestoreCodeLoginBtn);

		if (restoreButton != null) {
			restoreButton.setOnClickListener(onSwallowClickListener);
		}

		titleTextView = (TextView) findViewById(R.id.title);
		descriptionTextView = (TextView) findViewById(R.id.descCode);

		// All four fields share this one array; the pattern filter is given a regex that matches
		// only ASCII letters and digits.
		InputFilter[] inputFilters = { new InputFilter.LengthFilter(LENGTH_FILTER_SIZE), new InputFilter.AllCaps(), new NXPPatternFilter("^[a-zA-Z0-9]+$") };

		for(int i = 0; i < mgTokenIdList.size(); i++) {
			NXPEditText editText = (NXPEditText) findViewById(mgTokenIdList.get(i));
			// A missing field is logged and skipped, so the list can hold fewer than four entries
			// and later logic works on whatever was found.
			if (editText == null) {
				ToyLog.d("mgToken TextView not found.");
			} else {
				editText.setFilters(inputFilters);
				editText.setTextWatcher(this);
				mgTokenEditTextList.add(editText);

				if (i == 0) {
					editText.requestFocus();
				}
			}
		}

		errorDescriptionTextView = (TextView) findViewById(R.id.dataRestoreErrorDescription);
	}

	/**
	 * Replaces the filters set in initView on every field found there.
	 */
	public void setInputFilters(InputFilter[] filters) {
		for (EditText editText : mgTokenEditTextList) {
			editText.setFilters(filters);
		}
	}

	/**
	 * Empty fields add nothing, so a partly filled form yields a code shorter than four times four
	 * characters.
	 */
	public String getMigrationCode() {
		StringBuilder sb = new StringBuilder();
		for (EditText editText : mgTokenEditTextList) {
			sb.append(editText.getText());
		}

		return sb.toString();
	}

	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		closeButtonClickListener = listener;
	}

	public void setOnRestoreButtonClickListener(RestoreButtonClickListener listener) {
		restoreButtonClickListener = listener;
	}

	public void setTitle(CharSequence title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	public void setDescriptionText(CharSequence text) {
		if (descriptionTextView != null) {
			descriptionTextView.setText(text);
		}
	}

	public void setRestoreButtonText(CharSequence text) {
		if (restoreButton != null) {
			restoreButton.setText(text);
		}
	}

	public void setRestoreButtonEnabled(boolean enabled) {
		if (restoreButton != null) {
			restoreButton.setEnabled(enabled);
		}
	}

	public void displayErrorText(String text) {
		// Text that NXStringUtil.isNull rejects is ignored and leaves the current error display
		// unchanged.
		if (NXStringUtil.isNull(text) == false && errorDescriptionTextView != null) {
			setErrorDescriptionVisibility(VISIBLE);
			errorDescriptionTextView.setText(text);
		}
	}

	public void setErrorDescriptionVisibility(int visibility) {
		if (errorDescriptionTextView != null) {
			errorDescriptionTextView.setVisibility(visibility);
		}
	}

	/**
	 * Recursion skips fields that are already full. Example: field 0 fills, field 1 already holds
	 * 4 characters and field 2 holds 2; the call recurses from 0 to 1, then focuses field 2 with
	 * the cursor at position 2. If every later field is full, the recursion reaches the last index
	 * and enables the restore button.
	 */
	private void requestNextViewFocus(View view) {
		int index = mgTokenEditTextList.indexOf(view);
		ToyLog.d("current TextView index:" + index);

		// A view that is not one of the collected fields does nothing.
		if (index != -1) {
			int nextIndex = index + 1;
			if (nextIndex < mgTokenEditTextList.size()) {
				try {
					NXPEditText nextEditText = mgTokenEditTextList.get(nextIndex);
					if (nextEditText.getText().length() == LENGTH_FILTER_SIZE) {
						requestNextViewFocus(nextEditText);
					} else {
						nextEditText.requestFocus();
						nextEditText.setSelection(nextEditText.getText().length());
					}
				} catch (IndexOutOfBoundsException ex) {
					ToyLog.e("exception:" + ex.toString());
				}
			} else {
				setRestoreButtonEnabled(true);
			}
		}
	}

	@Override
	public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(View view, CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(View view, Editable editable) {
		// Any field below four characters disables restore and clears the error. A full field
		// triggers the focus hop instead.
		if(view instanceof TextView){
			if(((TextView) view).getText().length() < LENGTH_FILTER_SIZE){
				setRestoreButtonEnabled(false);
				setErrorDescriptionVisibility(GONE);
			} else {
				requestNextViewFocus(view);
			}
		}
	}

	private NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View view) {
			int id = view.getId();
			if (id == R.id.closeBtn) {
				if (closeButtonClickListener != null) {
					closeButtonClickListener.onClick(view);
				}
			} else if (id == R.id.dataRestoreCodeLoginBtn) {
				if (restoreButtonClickListener != null) {
					// The old error is hidden before the listener runs, so the listener can show a
					// new one through displayErrorText.
					setErrorDescriptionVisibility(GONE);
					restoreButtonClickListener.onClickRestoreButton(view, getMigrationCode());
				}
			}
		}
	};
}
