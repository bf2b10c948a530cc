/*
 * Shows a single closing banner, whose JSON arrives in the fragment arguments and is parsed into
 * an NXToyBanner in createView. The banner image is loaded through Universal Image Loader when a
 * URL exists; otherwise a default image is shown. The image, the optional work-on button, the exit
 * button and the back key all call NXBannerManager.clickClosingBanner, with types 0, 1, 2 and 3.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;

public class NXPClosingBannerDialog extends NPDialogBase {

	public static final String TAG = "NXPClosingBannerDialog";
	/**
	 * Argument key under which newInstance stores the banner JSON that createView reads back.
	 */
	public static final String KEY_ENDING_BANNER_DATA = "endingBannerData";
	private NXToyBanner endingBanner;
	/**
	 * Set by the image-loader bridge when the banner image finishes loading.
	 */
	private Bitmap closingBannerBitmap;
	private static final int WORK_ON_BTN_TYPE_NONE = 2;

	public static NXPClosingBannerDialog newInstance(Activity activity, String endingBannerData) {
		NXPClosingBannerDialog dialog = new NXPClosingBannerDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_ENDING_BANNER_DATA, endingBannerData);

		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View createView() {
		NXPClosingBannerView closingBannerView = (NXPClosingBannerView) View.inflate(applicationContext, R.layout.nxp_closing_banner_view, null);
		// Must run before any endingBanner field is read below; setEndingBannerData never leaves
		// it null.
		setEndingBannerData(getArguments().getString(KEY_ENDING_BANNER_DATA));

		closingBannerView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		// The image click handler is attached only when there is an image URL; the default image
		// gets none.
		if (NXStringUtil.isNotNull(endingBanner.imgURL)) {
			// The view itself receives the forwarded load results through the bridge.
			ImageLoadingListener bridgeListener = createImageLoaderBridge(closingBannerView);
			loadImage(endingBanner.imgURL, bridgeListener);

			closingBannerView.setOnClosingBannerClickListener(new NXClickListener() {
				@Override
				protected void onSwallowClick(View v) {
					// banner image click
					handleClosingBannerEvent(0);
				}
			});
		} else {
			closingBannerView.setDefaultClosingBannerImage();
		}

		// The work-on button is added only when it has text and landType is not 2.
		if (NXStringUtil.isNotNull(endingBanner.buttonText) && !TextUtils.equals(WORK_ON_BTN_TYPE_NONE + "", endingBanner.landType + "")) {
			closingBannerView.setCustomButton(endingBanner.buttonText, new NXClickListener() {
				@Override
				protected void onSwallowClick(View v) {
					// work-on button click
					handleClosingBannerEvent(1);
				}
			});
		}

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		closingBannerView.setExitButton(localeManager.getString(R.string.quit_game), new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				// exit button click
				handleClosingBannerEvent(2);
			}
		});

		return closingBannerView;
	}

	/**
	 * The shared ImageLoader is destroyed if already set up and then set up again with disk
	 * caching before the asynchronous load reports to the listener.
	 */
	private void loadImage(@NonNull String imageUrl, final ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();

		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).build();

		imageLoader.init(configuration);

		ImageLoader.getInstance().loadImage(imageUrl, options, listener);
	}

	/**
	 * Does nothing once the dialog is detached and getActivity returns null.
	 */
	private void handleClosingBannerEvent(int buttonType) {
		Activity activity = getActivity();

		if (activity != null) {
			NXBannerManager bannerManager = NXBannerManager.getInstance(activity);
			bannerManager.clickClosingBanner(activity, this, endingBanner, buttonType);
		}
	}

	/**
	 * The bridge records the loaded bitmap first, then forwards completion or failure; a null
	 * listener is tolerated.
	 */
	private SimpleImageLoadingListener createImageLoaderBridge(final ImageLoadingListener listener) {
		return new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				closingBannerBitmap = loadedImage;

				if (listener != null) {
					listener.onLoadingComplete(imageUri, view, loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);

				if (listener != null) {
					listener.onLoadingFailed(imageUri, view, failReason);
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// back key
		handleClosingBannerEvent(3);
		// The back event is reported to the banner manager before the base class handles the key.
		super.onBackPressed();
	}

	/**
	 * Null or empty JSON, or a parse that yields null, falls back to an empty NXToyBanner, so
	 * createView can read its fields without null checks.
	 */
	private void setEndingBannerData(String endingBannerJson) {
		ToyLog.d("endingBannerJson:" + endingBannerJson);

		if (NXStringUtil.isNotNull(endingBannerJson)) {
			endingBanner = new Gson().fromJson(endingBannerJson, NXToyBanner.class);
		}

		if (endingBanner == null) {
			endingBanner = new NXToyBanner();
		}
	}
}
