/*
 * Builds the full-screen web dialog's content. It sets the layout, puts the current web view into
 * the layout's container so that it fills it, and binds the back button, the close button and the
 * progress bar into fields shared with NPWebDialogBase.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

/**
 * A web dialog over the whole screen; by default laid out as the notice is (nxp_common_web).
 */
public abstract class NPWebDialogFullScreen extends NPWebDialogBase {

	/**
	 * The content view must be set before the findViewById calls, because those calls search that
	 * layout. currentWebView must already be created when this runs, since addView rejects a null
	 * child.
	 */
	@Override
	void initContent(Dialog dialog) {
		dialog.setContentView(R.layout.nxp_common_web);
		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		backButton = (Button) dialog.findViewById(R.id.btnBack);
		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
	}
}
