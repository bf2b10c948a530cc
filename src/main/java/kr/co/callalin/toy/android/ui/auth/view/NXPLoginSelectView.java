/*
 * Builds a login screen that offers a button per supported login type and, when initTPAView has
 * been called, an ID/password form with a main login button and sign-up, find-ID and find-password
 * links. All these views share one click listener, which routes each click by view id to the
 * callbacks the host registered through the setter methods. Login-type buttons are inflated at run
 * time from an integer login-type list, and their type is stored in the button tag so the shared
 * listener can report it. Form setters and getters do nothing or return defaults until initTPAView
 * has looked up the form views, so initTPAView must run before them.
 */
package kr.co.callalin.toy.android.ui.auth.view;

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

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

/**
 * Layout-backed view whose callback fields stay null until the host sets them; a null callback
 * means the matching click is ignored.
 */
public class NXPLoginSelectView extends NXPRelativeLayout {
    private NXPLoginButtonClickListener loginButtonClickListener;
    private View.OnClickListener signUpButtonClickListener;
    private View.OnClickListener searchIdButtonClickListener;
    private View.OnClickListener searchPwButtonClickListener;
    private NXInputEditView idInputView;
    private NXInputEditView passwordInputView;

    private ImageButton closeButton;
    private TextView loginTitleTextView;
    private TextView loginDescriptionTextView;
    private TextView signUpButtonTextView;
    private TextView searchIdButtonTextView;
    private TextView searchPwButtonTextView;
    private Button nexonLoginButton;
    private NXClickListener nexonLoginButtonClickListener;

    private boolean isTPAMode = false;

    public NXPLoginSelectView(Context context) {
        super(context);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Base-class hook that binds the views present in every login layout; only the close button
     * gets the shared listener here.
     */
    @Override
    protected void initView()
    {
        loginTitleTextView = (TextView)findViewById(R.id.tvLoginTitleArea);
        loginDescriptionTextView = (TextView)findViewById(R.id.tvMessageArea);
        closeButton = (ImageButton)findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * Looks up the ID/password form views, so it is only useful with a layout that contains them;
     * until it runs, every id/password accessor below returns early. The main login button and the
     * three link views are null-checked because a layout may omit them, but both input views are
     * used without a check.
     */
    public void initTPAView()
    {
        nexonLoginButton = (Button)findViewById(R.id.nplogin_login_btn);
        if(nexonLoginButton != null)
        {
            nexonLoginButton.setOnClickListener(onSwallowClickListener);
        }

        idInputView = (NXInputEditView)findViewById(R.id.etIdInput);
        // Both inputs force an ASCII keyboard, disable the full-screen extract editor and show a
        // Done action key.
        idInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
        idInputView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        idInputView.setFocus();
        passwordInputView = (NXInputEditView)findViewById(R.id.etPasswordInput);
        passwordInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
        passwordInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputView.setTransformationMethod();

        signUpButtonTextView = (TextView)findViewById(R.id.nplogin_join_btn);
        if(signUpButtonTextView != null)
        {
            signUpButtonTextView.setOnClickListener(onSwallowClickListener);
        }

        searchIdButtonTextView = (TextView)findViewById(R.id.nplogin_searchid_btn);
        if(searchIdButtonTextView != null)
        {
            searchIdButtonTextView.setOnClickListener(onSwallowClickListener);
        }

        searchPwButtonTextView = (TextView)findViewById(R.id.nplogin_searchpw_btn);
        if(searchPwButtonTextView != null)
        {
            searchPwButtonTextView.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Inflates one button for loginType, choosing the wide TPA layout, the narrow TPA layout or
     * the normal selector layout, and returns null when the icon lookup reports -1 for an
     * unsupported type. The type goes into the tag so the shared listener can read it back on
     * click.
     */
    private Button createLoginButton(int loginType, boolean isTPA, boolean isTPAWide)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int iconResourcesID;
        Button loginSelector;
        if(isTPA)
        {
            iconResourcesID = NPLoginUIUtil.getTPALoginSelectorResourceId(loginType);
            if(isTPAWide)
            {
                loginSelector = (Button)layoutInflater.inflate(R.layout.nxp_tpa_login_select_button_wide, null);
            }
            else
            {
                loginSelector = (Button)layoutInflater.inflate(R.layout.nxp_tpa_login_select_button, null);
            }
        }
        else
        {
            iconResourcesID = NPLoginUIUtil.getLoginSelectorResourceId(loginType);
            loginSelector = (Button)layoutInflater.inflate(R.layout.nxp_login_select_view_button, null);
        }

        // On -1 the inflated button is thrown away, so callers must handle a null result.
        if(iconResourcesID == -1)
        {
            loginSelector = null;
        }
        else
        {
            loginSelector.setBackgroundResource(iconResourcesID);
            loginSelector.setPadding(0, 0, 0, 0);
            loginSelector.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginType));
            loginSelector.setTag(loginType);
            loginSelector.setOnClickListener(onSwallowClickListener);
        }

        return loginSelector;
    }

    /**
     * Adds the buttons to midContainer in list order; with five or more buttons it first enables
     * scrolling on the surrounding scroll view, so four or fewer stay fixed.
     */
    private void drawLinear(List<Button> loginSelectButtonList) {
        if (loginSelectButtonList.size() >= 5) {
            NPScrollView scrollView = (NPScrollView) findViewById(R.id.login_select_scrollview);
            scrollView.setScrollEnabled(true);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.midContainer);

        for (int i = 0; i < loginSelectButtonList.size(); ++i) {
            Button loginButton = loginSelectButtonList.get(i);
            layout.addView(loginButton);
        }
    }


    /**
     * Single dispatcher for every clickable view in this screen. Nothing is dispatched while
     * loginButtonClickListener is unset, including sign-up and search clicks that have their own
     * callbacks. For login_button the tag is turned into a string, so a button tagged with the int
     * 3 reports "3" to onLogin.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if (loginButtonClickListener == null) {
                ToyLog.d("NXPLoginViewStateChnageListener is null");
                return;
            }

            int id = v.getId();

            if(id == R.id.login_button)
            {
                String stringLoginType = String.valueOf(v.getTag());
                loginButtonClickListener.onLogin(stringLoginType);
            }
            else if(id == R.id.nplogin_login_btn)
            {
                if(nexonLoginButtonClickListener != null)
                {
                    nexonLoginButtonClickListener.onClick(v);
                }
            }
            else if (id == R.id.closeBtn) {
                loginButtonClickListener.onClose();
            }
            else if(id == R.id.nplogin_join_btn)
            {
                if(signUpButtonClickListener != null)
                {
                    signUpButtonClickListener.onClick(v);
                }
            }
            else if(id == R.id.nplogin_searchid_btn)
            {
                if(searchIdButtonClickListener != null)
                {
                    searchIdButtonClickListener.onClick(v);
                }
            }
            else if(id == R.id.nplogin_searchpw_btn)
            {
                if(searchPwButtonClickListener != null)
                {
                    searchPwButtonClickListener.onClick(v);
                }
            }

        }
    };

    /**
     * Callback the host registers to receive login-type selections, as the tag string, and close
     * requests.
     */
    public interface NXPLoginButtonClickListener {
        void onLogin(String loginButtonTag);
        void onClose();
    }

    public void setLoginViewStateChangeListener(NXPLoginButtonClickListener loginButtonClickListener) {
        this.loginButtonClickListener = loginButtonClickListener;
    }

    public void setTitleText(String title)
    {
        if(loginTitleTextView == null)
            return;

        loginTitleTextView.setText(title);
    }

    public void setDescriptionText(String description)
    {
        if(loginDescriptionTextView == null) {
            return;
        }

        loginDescriptionTextView.setText(description);
    }

    /**
     * Shows at most three third-party login buttons, keeping only Naver, Facebook and Google types
     * in their input order and hiding midContainer when none remain. Three or more kept types put
     * the first in the wide slot0 and the next two in slot1 and slot2, and any further types are
     * dropped. Two kept types hide slot0 and fill slot1 and slot2. One kept type goes wide in
     * slot0. For example, Google, an unsupported type and Naver give a kept list of Google and
     * Naver, so slot0 is hidden, Google goes in slot1 and Naver in slot2.
     */
    public void setTPAMembershipList(List<Integer> membershipList)
    {
        if (membershipList == null || membershipList.size() == 0) {
            View v = findViewById(R.id.midContainer);
            v.setVisibility(View.GONE);
            return;
        }

        List<Integer> list = new ArrayList<>();

        for (int loginType : membershipList)
        {
            switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType))
            {
                case LoginTypeNaver:
                case LoginTypeFaceBook:
                case LoginTypeGoogle:
                    list.add(loginType);
                    break;
                default:
                    break;
            }
        }

        LinearLayout container = (LinearLayout)findViewById(R.id.midContainer);

        if (list.size() == 0) {
            container.setVisibility(View.GONE);
            return;
        }

        if (list.size() >= 3) {
            LinearLayout wideLayout = (LinearLayout)container.findViewById(R.id.slot0);
            wideLayout.addView(createLoginButton(list.get(0), true, true));

            LinearLayout leftCenterLayout = (LinearLayout)container.findViewById(R.id.slot1);
            leftCenterLayout.addView(createLoginButton(list.get(1), true, false));

            LinearLayout rightCenterLayout = (LinearLayout)container.findViewById(R.id.slot2);
            rightCenterLayout.addView(createLoginButton(list.get(2), true, false));
        }
        else if (list.size() == 2)
        {
            LinearLayout wideLayout = (LinearLayout)container.findViewById(R.id.slot0);
            wideLayout.setVisibility(View.GONE);

            LinearLayout leftCenterLayout = (LinearLayout)container.findViewById(R.id.slot1);
            leftCenterLayout.addView(createLoginButton(list.get(0), true, false));

            LinearLayout rightCenterLayout = (LinearLayout)container.findViewById(R.id.slot2);
            rightCenterLayout.addView(createLoginButton(list.get(1), true, false));
        }
        else if (list.size() == 1)
        {
            LinearLayout wideLayout = (LinearLayout)container.findViewById(R.id.slot0);
            wideLayout.addView(createLoginButton(list.get(0), true, true));
        }

    }

    /**
     * Builds normal-style buttons for each listed type, skipping types that createLoginButton
     * returns as null, and hands the rest to drawLinear. A null list only logs; an empty list adds
     * nothing.
     */
    public void setMembershipList(List<Integer> membershipList)
    {

        ToyLog.d("setMembershipList :" + membershipList);

        if(membershipList == null)
        {
            ToyLog.d("membershipList is null");
            return;
        }

        List<Button> loginSelectButtonList = new ArrayList<>();

        for(int i = 0; i < membershipList.size(); ++i)
        {
            int loginType = membershipList.get(i);
            Button loginSelectButton = createLoginButton(loginType, false, false);

            if(loginSelectButton != null) {
                loginSelectButtonList.add(loginSelectButton);
            }
        }

        drawLinear(loginSelectButtonList);
    }

    public void setIsTPAMode(boolean isTPAMode)
    {
        this.isTPAMode = isTPAMode;
    }

    public void setIdText(String idText)
    {
        if(idInputView == null) {
            return;
        }

        idInputView.setText(idText);
    }

    /**
     * Returns an empty string instead of null before initTPAView has bound the input.
     */
    public String getIdText()
    {
        if(idInputView == null) {
            return "";
        }

        return idInputView.getText();
    }

    public void setIdErrorMessage(String idErrorMessage)
    {
        if(idInputView == null) {
            return;
        }

        idInputView.setErrorMessage(idErrorMessage);
    }

    public void setIdEditHint(String idEditHint)
    {
        if(idInputView == null) {
            return;
        }

        idInputView.setHint(idEditHint);
    }

    public void setIdEditorActionListener(TextView.OnEditorActionListener editorActionListener)
    {
        if(idInputView == null) {
            return;
        }

        idInputView.setEditorActionListener(editorActionListener);
    }

    public void setPasswordEditorActionListener(TextView.OnEditorActionListener editorActionListener)
    {
        if(passwordInputView == null) {
            return;
        }

        passwordInputView.setEditorActionListener(editorActionListener);
    }

    public String getPasswordText()
    {
        if(passwordInputView == null) {
            return "";
        }

        return passwordInputView.getText();
    }

    /**
     * Unlike getPasswordText, returns null rather than an empty value when the password input is
     * not bound.
     */
    public byte[] getPasswordTextToBytes()
    {
        if(passwordInputView == null) {
            return null;
        }

        return passwordInputView.getTextToBytes();
    }

    public void clearPasswordText()
    {
        if(passwordInputView == null) {
            return;
        }

        passwordInputView.clearText();
    }

    /**
     * Shows the error on the password input, not on the ID input; ID errors go through
     * setIdErrorMessage.
     */
    public void setErrorMessage(String errorMessage)
    {
        if(passwordInputView == null) {
            return;
        }

        passwordInputView.setErrorMessage(errorMessage);
    }

    public void setPasswordEditHint(String hint)
    {
        if(passwordInputView == null) {
            return;
        }

        passwordInputView.setHint(hint);
    }

    public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener)
    {
        if(idInputView == null) {
            return;
        }

        idInputView.setListener(listener);
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener)
    {
        if(passwordInputView == null) {
            return;
        }

        passwordInputView.setListener(listener);
    }


    /**
     * Label and callback are both ignored when the layout has no main login button; otherwise the
     * callback is stored and later called by the shared dispatcher for clicks on
     * nplogin_login_btn.
     */
    public void setNexonLoginButton(String buttonText, NXClickListener clickListener)
    {
        if (nexonLoginButton != null)
        {
            nexonLoginButton.setText(buttonText);
            nexonLoginButtonClickListener = clickListener;
        }
    }

    public void setNexonLoginButtonEnabled(boolean enabled)
    {
        if (nexonLoginButton != null)
        {
            nexonLoginButton.setEnabled(enabled);
        }
    }

    /**
     * The callback is stored only when the link view exists, and it fires only while
     * loginButtonClickListener is also set.
     */
    public void setSignUpButton(String buttonText, View.OnClickListener clickListener)
    {
        if(signUpButtonTextView == null)
        {
            return;
        }

        signUpButtonTextView.setText(buttonText);
        signUpButtonClickListener = clickListener;
    }

    public void setSearchIdButton(String buttonText, View.OnClickListener clickListener)
    {
        if(searchIdButtonTextView == null)
        {
            return;
        }

        searchIdButtonTextView.setText(buttonText);
        searchIdButtonClickListener = clickListener;
    }

    public void setSearchPwButton(String buttonText, View.OnClickListener clickListener)
    {
        if(searchPwButtonTextView == null)
        {
            return;
        }

        searchPwButtonTextView.setText(buttonText);
        searchPwButtonClickListener = clickListener;
    }
}
