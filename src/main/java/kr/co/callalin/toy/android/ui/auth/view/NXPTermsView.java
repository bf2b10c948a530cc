/*
 * Shows a terms-agreement screen: one row per term with a checkbox and a view-contents button,
 * plus agree-all, agree-and-start and close buttons. Term rows are inflated in setTermsList and
 * kept in termsItemList so their checkboxes can later be restyled together. Clicks on the fixed
 * buttons go through one shared listener, while each row gets its own listeners that report the
 * term object back to the host. initView must run before setTermsList or
 * setAllCheckBoxBackgroundResource, because it creates termsItemList.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.ToyLog;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPTermsView extends NXPLinearLayout {

    private NXPTermsAgreementStateChangeListener termsAgreementStateChangeListener;
    private NXPTermsAgreementButtonClickListener termsAgreementButtonClickListener;
    private NXPTermsViewContentsButtonClickListener termsViewContentsButtonClickListener;
    private View.OnClickListener closeButtonClickListener;
    private List<NXPTermsItem> termsItemList;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private AppCompatButton rightButton;
    private Button leftButton;
    private ImageButton closeButton;

    public NXPTermsView(Context context) {
        super(context);
    }

    public NXPTermsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the fixed views, hides the back button while keeping its space, and lets the agree-all
     * label auto-size between 3 and 14 sp in 1 sp steps so long text fits.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void initView() {
        View backButton = findViewById(R.id.backBtn);
        backButton.setVisibility(View.INVISIBLE); // Invisible

        titleTextView  = (TextView) findViewById(R.id.title);
        titleTextView.setMaxLines(2);

        descriptionTextView = (TextView)findViewById(R.id.terms_description);

        rightButton = (AppCompatButton) findViewById(R.id.npterms_agree_all);
        rightButton.setOnClickListener(onSwallowClickListener);
        rightButton.setAutoSizeTextTypeUniformWithConfiguration(3, 14, 1, TypedValue.COMPLEX_UNIT_SP);

        leftButton = (Button)findViewById(R.id.npterms_agree_and_start);
        leftButton.setOnClickListener(onSwallowClickListener);

        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);

        termsItemList = new ArrayList<>();
    }

    public void setOnCloseButtonClickListener(View.OnClickListener clickListener) {
        this.closeButtonClickListener = clickListener;
    }

    /**
     * Routes the two agreement buttons and the close button by view id. Nothing is dispatched
     * while termsAgreementButtonClickListener is unset, even a close click that has its own
     * callback.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            if(termsAgreementButtonClickListener == null)
            {
                ToyLog.d("NXPTermsAgreementButtonClickListener is null");
                return;
            }

            int id = v.getId();

            if(id == R.id.npterms_agree_all) {
                termsAgreementButtonClickListener.onRightButtonClick();
            }
            else if(id == R.id.npterms_agree_and_start) {
                termsAgreementButtonClickListener.onLeftButtonClick();
            }
            else if(id == R.id.closeBtn) {

                if(closeButtonClickListener == null)
                {
                    ToyLog.d("CloseButtonClickListener is null");
                    return;
                }

                closeButtonClickListener.onClick(v);

            }

        }
    };

    public void setTermsAgreementStateChangeListener(NXPTermsAgreementStateChangeListener stateChangeListener)
    {
        this.termsAgreementStateChangeListener = stateChangeListener;
    }

    public void setTermsAgreementButtonClickListener(NXPTermsAgreementButtonClickListener clickListener)
    {
        this.termsAgreementButtonClickListener = clickListener;
    }

    public void setTermsViewContentButtonClickListener(NXPTermsViewContentsButtonClickListener clickListener)
    {
        this.termsViewContentsButtonClickListener = clickListener;
    }

    /**
     * Appends one row per term to the npterms_terms container and to termsItemList, then enables
     * scrolling and makes terms_layout visible. Rows from an earlier call are not removed. A null
     * or empty list returns before terms_layout is touched.
     */
    public void setTermsList(List<NXToyTerm> termsList, NXLocale.COUNTRY countryType)
    {
        ToyLog.d("setTermsList :" + termsList);

        if(termsList == null || termsList.isEmpty())
        {
            ToyLog.d("setTermsList is null");
            return;
        }

        LinearLayout layout = (LinearLayout)findViewById(R.id.npterms_terms);

        for(NXToyTerm terms : termsList)
        {
            NXPTermsItem termsItem = createTermsItem(terms, countryType);
            layout.addView(termsItem);
            termsItemList.add(termsItem);
        }

        NPScrollView scrollView = ((NPScrollView)findViewById(R.id.terms_list_scrollview));

        if (scrollView != null) {
            scrollView.setScrollEnabled(true);
        }

        View v = findViewById(R.id.terms_layout);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one row and prefixes its title only for Korea: optional == 1 gives the optional
     * label, any other value gives the required label. For example, a required term titled Privacy
     * shows as the required string in parentheses, a space, then Privacy. Other countries show the
     * bare title. The row tag holds the term, and the view-contents callback receives the
     * unprefixed title.
     */
    private NXPTermsItem createTermsItem(NXToyTerm terms, NXLocale.COUNTRY country)
    {
        NXPTermsItem termsItem = (NXPTermsItem)inflate(getContext(), R.layout.nxp_terms_view_item, null);

        String requiredTypeText = "";

        if(country == NXLocale.COUNTRY.Korea)
        {
            if(terms.optional == 1)
            {
                requiredTypeText = String.format("(%s) ", getContext().getResources().getString(R.string.npterms_optional));
            }
            else
            {
                requiredTypeText = String.format("(%s) ", getContext().getResources().getString(R.string.npterms_required));
            }
        }

        String title = requiredTypeText + terms.title;
        termsItem.setTermsTitle(title);

        termsItem.setTag(terms);
        termsItem.setOnCheckBoxClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if(termsAgreementStateChangeListener != null)
                {
                    termsAgreementStateChangeListener.onCheckBoxClick(terms, termsItem);
                }
            }
        });

        termsItem.setOnTermsViewButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if(termsViewContentsButtonClickListener != null)
                {
                    termsViewContentsButtonClickListener.onShowTerms(terms.title, terms.termID);
                }
            }
        });

        return termsItem;
    }

    public void setTitleText(String titleText)
    {
        if(titleTextView != null)
        {
            titleTextView.setText(titleText);
        }
    }

    public void setDescriptionTextView(String descriptionText)
    {
        if(descriptionTextView != null)
        {
            descriptionTextView.setText(descriptionText);
        }
    }

    public void setCloseButtonVisibility(int visibility)
    {
        if(closeButton != null)
        {
            closeButton.setVisibility(visibility);
        }
    }

    public void setRightButtonText(String rightButtonText)
    {
        if(rightButton != null)
        {
            rightButton.setText(rightButtonText);
        }
    }

    public void setRightButtonEnabled(boolean enabled)
    {
        if(rightButton != null)
        {
            rightButton.setEnabled(enabled);
        }
    }

    public void setLeftButtonText(String leftButtonText)
    {
        if(leftButton != null)
        {
            leftButton.setText(leftButtonText);
        }
    }

    public void setLeftButtonEnabled(boolean enabled)
    {
        if(leftButton != null)
        {
            leftButton.setEnabled(enabled);
        }
    }

    /**
     * Applies the resource to every row created so far; rows added by a later setTermsList call
     * keep their own background.
     */
    public void setAllCheckBoxBackgroundResource(int resourceId)
    {
        for(NXPTermsItem item : termsItemList)
        {
            item.setCheckBoxBackgroundResource(resourceId);
        }
    }

    /**
     * Receives both the term and its row so the host can update that row's checkbox.
     */
    public interface NXPTermsAgreementStateChangeListener
    {
        void onCheckBoxClick(NXToyTerm terms, NXPTermsItem termsItem);
    }

    /**
     * Left maps to the agree-and-start button and right to the agree-all button.
     */
    public interface NXPTermsAgreementButtonClickListener
    {
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    public interface NXPTermsViewContentsButtonClickListener
    {
        void onShowTerms(String title, int termsId);
    }
}
