/*
 * Shows a share panel with a title, description text, close button and a grid of share options.
 * Each view is looked up once in initView and filled later through the setters. Every setter
 * checks that its view was found, so a layout lacking one of these ids turns that call into a
 * no-op instead of a crash.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPShareView extends NXPLinearLayout {

    private ImageButton closeButton;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private GridView shareGridView;

    public NXPShareView(Context context) {
        super(context);
    }

    public NXPShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) this.findViewById(R.id.title);
        closeButton = (ImageButton) this.findViewById(R.id.closeBtn);
        View backButton = this.findViewById(R.id.backBtn);
        if (backButton != null) {
            // INVISIBLE hides the back button while keeping its space in the layout.
            backButton.setVisibility(View.INVISIBLE);
        }
        descriptionTextView = (TextView) this.findViewById(R.id.npshare_title);
        shareGridView = (GridView) this.findViewById(R.id.share_type_Info);
    }

    /**
     * Has an effect only once initView has found the close button. The listener is attached as
     * given, without wrapping.
     */
    public void setOnCloseButtonClickListener(final View.OnClickListener clickListener) {
        if(closeButton!=null){
            closeButton.setOnClickListener(clickListener);
        }
    }

    public void setTitle(String title) {
        if(titleTextView!=null){
            titleTextView.setText(title);
        }
    }

    public void setDescriptionText(String descriptionText) {
        if(descriptionTextView!=null){
            descriptionTextView.setText(descriptionText);
        }
    }

    public void setListAdapter(ListAdapter adapter) {
        // A null adapter is logged and ignored, so any adapter already set on the grid stays in
        // place.
        if(adapter == null) {
            ToyLog.d("NXPShareView Adapter is null");
        }
        else {
            if (shareGridView != null) {
                shareGridView.setAdapter(adapter);
            }
        }
    }
}
