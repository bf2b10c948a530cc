/*
 * Builds an email-and-password login screen with close, login, sign-up, find-ID and find-password
 * controls, plus three third-party login buttons placed into fixed slots. One shared click
 * listener receives every click and routes it by view id to the callback the caller registered
 * through the setters. Any other clicked view whose tag is a number is treated as a third-party
 * button and reported by that number. initView looks up the child views, configures both input
 * fields, wires the clicks and fills the slots. Setters and getters afterwards are null-guarded so
 * a layout without a given view makes them do nothing or return a default.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPNexonLoginView extends NXPRelativeLayout {
	/**
	 * Callback for third-party login buttons; tpaType is the login type value that
	 * createLoginButton stored as the button's tag.
	 */
	public interface NXPTPAButtonClickListener {
		void onClick(int tpaType);
	}

	private ImageButton closeButton;

	private Button loginButton;
	private View signUpLayout;
	private TextView signUpButtonTextView, searchIdButtonTextView, searchPwButtonTextView;

	private View topContainer;
	private View midContainer;
	private View bottomContainerLayout;

	private TextView titleTextView;

	private NXPTPAButtonClickListener tpaClickListener;

	private NXInputEditView idInputView;
	private NXInputEditView passwordInputView;

	/**
	 * Caller-supplied callbacks read at click time by onSwallowClickListener; a null field means
	 * that click is logged and ignored.
	 */
	private View.OnClickListener closeButtonClickListener;
	private View.OnClickListener loginButtonClickListener;
	private View.OnClickListener signUpButtonClickListener;
	private View.OnClickListener searchIdButtonClickListener;
	private View.OnClickListener searchPwButtonClickListener;

	/**
	 * Single listener attached to every clickable child, so behaviour lives in the callback
	 * fields, not in per-view listeners. Clicks arrive through the NXClickListener onSwallowClick
	 * hook and are matched against the fixed resource ids in order.
	 */
	private NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View view) {
			int id = view.getId();
			ToyLog.d("onClick, id:" + id + ", class:" + view.getClass());
			if(id == R.id.closeBtn) {
				if(closeButtonClickListener != null) {
					closeButtonClickListener.onClick(view);
				}
			} else if (id == R.id.nplogin_login_btn){
				if(loginButtonClickListener != null) {
					loginButtonClickListener.onClick(view);
				}
			} else if (id == R.id.nplogin_join_btn){
				if(signUpButtonClickListener != null) {
					signUpButtonClickListener.onClick(view);
				}
			} else if (id == R.id.nplogin_searchid_btn){
				if(searchIdButtonClickListener != null) {
					searchIdButtonClickListener.onClick(view);
				}
			} else if (id == R.id.nplogin_searchpw_btn){
				if(searchPwButtonClickListener != null) {
					searchPwButtonClickListener.onClick(view);
				}
			} else {
				// Fallback branch: createLoginButton tags each third-party button with its Integer
				// login type, so for example a button tagged with the Google type value forwards
				// that value to tpaClickListener. Untagged or non-numeric tags are dropped.
				Object tag = view.getTag();
				if(tag != null && tag instanceof Number) {
					int tpaType = ((Number) view.getTag()).intValue();
					if (tpaClickListener != null) {
						tpaClickListener.onClick(tpaType);
					}
				}
			}
		}
	};

	public NXPNexonLoginView(Context context) {
		super(context);
	}

	public NXPNexonLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPNexonLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Order matters: the input views are used without null checks, so the layout must contain
	 * etIdInput and etPasswordInput, and initClickableView runs last because it also inflates the
	 * third-party buttons that use onSwallowClickListener.
	 */
	@Override
	protected void initView() {
		titleTextView = (TextView) findViewById(R.id.title);

		topContainer = findViewById(R.id.topContainer);
		midContainer = findViewById(R.id.midContainer);

		idInputView = (NXInputEditView) findViewById(R.id.etIdInput);
		// Both fields show a Done action, suppress the fullscreen extract editor and ask the
		// keyboard for ASCII input.
		idInputView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);

		idInputView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		idInputView.setFocus();

		passwordInputView = (NXInputEditView) findViewById(R.id.etPasswordInput);
		passwordInputView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);

		passwordInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Combined with the password input type, this hides the typed characters in the password
		// field.
		passwordInputView.setTransformationMethod();

		signUpLayout = findViewById(R.id.signup_layout);
		bottomContainerLayout = findViewById(R.id.bottomContainer);

		// INVISIBLE rather than GONE keeps the back button's space in the layout, so the title row
		// does not shift.
		View v = findViewById(R.id.backBtn);
		if(v != null) {
			v.setVisibility(INVISIBLE);
		}
		initClickableView();
	}

	/**
	 * Each control is optional in the layout and only gets the shared listener if it is found.
	 */
	private void initClickableView(){
		closeButton = (ImageButton) findViewById(R.id.closeBtn);
		if(closeButton != null) {
			closeButton.setOnClickListener(onSwallowClickListener);
		}

		loginButton = (Button) findViewById(R.id.nplogin_login_btn);
		if(loginButton != null) {
			loginButton.setOnClickListener(onSwallowClickListener);
		}

		//회원 가입
		signUpButtonTextView = (TextView) findViewById(R.id.nplogin_join_btn);
		if(signUpButtonTextView != null) {
			signUpButtonTextView.setOnClickListener(onSwallowClickListener);
		}

		searchIdButtonTextView = (TextView) findViewById(R.id.nplogin_searchid_btn);
		if(searchIdButtonTextView != null) {
			searchIdButtonTextView.setOnClickListener(onSwallowClickListener);
		}

		searchPwButtonTextView = (TextView) findViewById(R.id.nplogin_searchpw_btn);
		if(searchPwButtonTextView != null) {
			searchPwButtonTextView.setOnClickListener(onSwallowClickListener);
		}

		setMembershipList();
	}

	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		closeButtonClickListener = listener;
	}

	private void setTopContainerVisibility(int visibility) {
		if(topContainer != null) {
			topContainer.setVisibility(visibility);
		}
	}

	private void setMidContainerVisibility(int visibility) {
		if(midContainer != null) {
			midContainer.setVisibility(visibility);
		}
	}

	public void setTitle(String title) {
		if(titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	public void setIdText(String idText) {
		if(idInputView != null) {
			idInputView.setText(idText);
		}
	}

	/**
	 * Returns an empty string rather than null when the id field is missing.
	 */
	public String getIdText() {
		return idInputView != null ? idInputView.getText() : "";
	}

	public void setIdErrorMessage(String message) {
		if(idInputView != null) {
			idInputView.setErrorMessage(message);
		}
	}

	public void setIdEditHint(String hint) {
		if(idInputView != null) {
			idInputView.setHint(hint);
		}
	}

	public void setIdEditorActionListener(TextView.OnEditorActionListener editorActionListener){
		if (idInputView != null){
			idInputView.setEditorActionListener(editorActionListener);
		}
	}

	public void setPasswordEditorActionListener(TextView.OnEditorActionListener editorActionListener){
		if (passwordInputView != null){
			passwordInputView.setEditorActionListener(editorActionListener);
		}
	}

	public String getPasswordText() {
		return passwordInputView != null ? passwordInputView.getText() : "";
	}

	/**
	 * Unlike getPasswordText, yields null when the password field is missing, so callers must
	 * check for null.
	 */
	public byte[] getPasswordTextToBytes() {
		return passwordInputView != null ? passwordInputView.getTextToBytes() : null;
	}


	public void clearPasswordText(){
		if(passwordInputView != null) {
			passwordInputView.clearText();
		}
	}

	/**
	 * Despite the general name, the message is shown on the password field; setIdErrorMessage
	 * targets the id field.
	 */
	public void setErrorMessage(String message) {
		if(passwordInputView != null) {
			passwordInputView.setErrorMessage(message);
		}
	}

	public void setPasswordEditHint(String hint) {
		if(passwordInputView != null) {
			passwordInputView.setHint(hint);
		}
	}

	public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
		if(idInputView != null) {
			idInputView.setListener(listener);
		}
	}

	public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
		if(passwordInputView != null) {
			passwordInputView.setListener(listener);
		}
	}

	/**
	 * The text and callback are stored only when the button exists; since the shared listener
	 * reads the field on each click, calling this again replaces the callback.
	 */
	public void setLoginButton(String text, View.OnClickListener listener) {
		if(loginButton != null) {
			loginButton.setText(text);
			loginButtonClickListener = listener;
		}
	}

	public void setLoginButtonEnabled(boolean enabled) {
		if(loginButton != null) {
			loginButton.setEnabled(enabled);
		}
	}

	public void setSignUpVisibility(int visibility) {
		if(signUpLayout != null) {
			signUpLayout.setVisibility(visibility);
		}
	}

	public void setSignUpButton(String text, View.OnClickListener listener) {
		if(signUpButtonTextView != null) {
			signUpButtonTextView.setText(text);
			signUpButtonClickListener = listener;
		}
	}

	public void setSearchIdButton(String text, View.OnClickListener listener) {
		if(searchIdButtonTextView != null) {
			searchIdButtonTextView.setText(text);
			searchIdButtonClickListener = listener;
		}
	}

	public void setSearchPwButton(String text, View.OnClickListener listener) {
		if(searchPwButtonTextView != null) {
			searchPwButtonTextView.setText(text);
			searchPwButtonClickListener = listener;
		}
	}

	public void setTPALoginVisibility(int visibility) {
		if(bottomContainerLayout != null) {
			bottomContainerLayout.setVisibility(visibility);
		}
	}

	/**
	 * Inflating with a null parent means the root's layout_ attributes from the XML are not
	 * applied, so the button takes default params from the slot it is added to.
	 */
	private Button createLoginButton(int tpaType, boolean isWide) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		Button button;

		if(isWide) {
			button = (Button) layoutInflater.inflate(R.layout.nxp_tpa_login_select_button_wide, null);
		} else {
			button = (Button) layoutInflater.inflate(R.layout.nxp_tpa_login_select_button, null);
		}

		button.setPadding(0, 0, 0, 0);

		int selectorResId = NPLoginUIUtil.getTPALoginSelectorResourceId(tpaType);
		// A result of -1 means there is no selector for this type; the method then returns null
		// before text, tag or listener are set.
		if(selectorResId == -1) {
			return null;
		}

		button.setBackgroundResource(selectorResId);
		button.setPadding(0, 0, 0, 0);
		button.setText(NPLoginUIUtil.getLoginButtonDisplayText(tpaType));
		// The autoboxed Integer tag is what the shared listener's Number check reads back.
		button.setTag(tpaType);
		button.setOnClickListener(onSwallowClickListener);

		return button;
	}

	/**
	 * Fixed order: the first type goes into slot0 as the wide button, the next two into slot1 and
	 * slot2 as regular buttons. The slot lookups are cast and used without null checks, so the
	 * layout must provide all three slots.
	 */
	private void setMembershipList() {
		List<Integer> membershipList = Arrays.asList(
				new Integer[]{
						NXToyLoginType.LoginTypeFaceBook.getValue(),
						NXToyLoginType.LoginTypeGoogle.getValue(),
						NXToyLoginType.LoginTypeNaver.getValue()}
		);
		ToyLog.d("setMembershipList :" +membershipList);

		((LinearLayout) findViewById(R.id.slot0)).addView(createLoginButton(membershipList.get(0), true));
		((LinearLayout) findViewById(R.id.slot1)).addView(createLoginButton(membershipList.get(1), false));
		((LinearLayout) findViewById(R.id.slot2)).addView(createLoginButton(membershipList.get(2), false));
	}

	/**
	 * Replaces any earlier listener; passing null makes third-party clicks do nothing.
	 */
	public void setLoginTPAButtonClickListener(NXPTPAButtonClickListener listener) {
		tpaClickListener = listener;
	}
}
