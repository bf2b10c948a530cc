/*
 * Holds the ending banner's views and serves as the image loader's listener for the banner image.
 * A finished load puts the bitmap into the image view and a failed load shows the bundled default
 * image; the start and cancel events are ignored. Callers wire the close, image, custom and exit
 * buttons through the setters once initView has found them. The custom button becomes visible only
 * when setCustomButton is called, while the exit button keeps the visibility its layout gives it.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * The ending banner: the banner image (or the default one), an optional work-on button, the
 * "quit game" button and a close button. It shows the image that the image loader hands it.
 */
public class NXPClosingBannerView extends NXPLinearLayout implements ImageLoadingListener {

    private View closeButton;
    private ImageView bannerImage;
    private Button customButton;
    private Button exitButton;

    public NXPClosingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        closeButton = findViewById(R.id.npclosingbanner_close);
        bannerImage = (ImageView) findViewById(R.id.npclosingbanner_image);
        customButton = (Button) findViewById(R.id.npclosingbanner_custom);
        exitButton = (Button) findViewById(R.id.npclosingbanner_exit);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnClosingBannerClickListener(OnClickListener listener) {
        bannerImage.setOnClickListener(listener);
    }

    public void setDefaultClosingBannerImage() {
        bannerImage.setImageResource(R.drawable.nxp_closing_banner_default);
    }

    public void setCustomButton(String text, OnClickListener listener) {
        customButton.setText(text);
        customButton.setOnClickListener(listener);
        // Shown only here, so a banner with no custom button keeps the layout's visibility for it.
        customButton.setVisibility(View.VISIBLE);
    }

    public void setExitButton(String text, OnClickListener listener) {
        exitButton.setText(text);
        exitButton.setOnClickListener(listener);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed download still ends with an image on screen: the bundled default.
        setDefaultClosingBannerImage();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The bitmap always goes into bannerImage, whatever view the loader passes in.
        bannerImage.setImageBitmap(loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
