/*
 * Binds the permission screen's five views by id in initView and offers one setter per view, so a
 * dialog can fill in the texts and the image and react to the confirm tap. Every setter uses a
 * field bound in initView, so each one only works after initView has run. All permission lines go
 * in as a single text through setPermissionContentsText.
 */
package kr.co.callalin.toy.android.ui.permission.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The full-screen content of NXPPermissionDialog: title, image, one line per permission, caution
 * footer and a confirm button.
 */
public class NXPPermissionConfirmFullScreenView extends NXPLinearLayout {

    /**
     * Receives the tapped button view.
     */
    public interface NXPPermissionConfirmListener {
        void onConfirm(View v);
    }

    private TextView titleText;
    private ImageView appImage;
    private TextView contentsText;
    private TextView footerText;
    private Button confirmButton;

    public NXPPermissionConfirmFullScreenView(Context context) {
        super(context);
    }

    public NXPPermissionConfirmFullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPPermissionConfirmFullScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.nppermission_title);
        appImage = (ImageView) findViewById(R.id.nppermission_image);
        contentsText = (TextView) findViewById(R.id.nppermission_contents);
        footerText = (TextView) findViewById(R.id.nppermission_footer);
        confirmButton = (Button) findViewById(R.id.nppermission_confirm_btn);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setFooterText(String text) {
        footerText.setText(text);
    }

    public void setPermissionContentsText(String text) {
        contentsText.setText(text);
    }

    public void setConfirmButtonText(String text) {
        confirmButton.setText(text);
    }

    /**
     * A null listener is allowed, and taps are then ignored. Each call replaces the previous
     * listener.
     */
    public void setOnConfirmButtonClickListener(final NXPPermissionConfirmListener listener) {
        confirmButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (listener != null) {
                    listener.onConfirm(v);
                }
            }
        });
    }

    /**
     * Takes a Drawable rather than a resource id; passing null clears the image.
     */
    public void setAppImageResource(Drawable drawable) {
        appImage.setImageDrawable(drawable);
    }

    /**
     * Replaces any drawable set before with the bundled default image.
     */
    public void setDefaultImageResource() {
        appImage.setImageResource(R.drawable.nxp_permission_default_image);
    }

    /**
     * Shows or hides the image view using a View visibility constant such as VISIBLE, INVISIBLE or
     * GONE.
     */
    public void setVisibilityImageResource(int visibility) {
        appImage.setVisibility(visibility);
    }
}
