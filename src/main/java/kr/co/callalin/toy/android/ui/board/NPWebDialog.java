package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.nio.charset.StandardCharsets;

/**
 * A web page in a dialog: FAQ, forum, a page the game names (with a title, or with no title bar
 * text), an event page. With postData the page is asked for with a POST of that body.
 */
public class NPWebDialog extends NPWebDialogFullScreen {

	public static final String TAG = "NPWebDialog";
	private static final String KEY_TITLE = "title";
	private static final String KEY_URL = "url";
	private static final String KEY_POST_DATA = "postData";

	/**
	 * @param title the title bar's text; null shows none
	 * @param postData a POST body, or null for a GET
	 */
	public static NPWebDialog newInstance(Activity activity, String title, String url, String postData) {
		NPWebDialog dialog = new NPWebDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_TITLE, title);
		args.putString(KEY_URL, url);
		args.putString(KEY_POST_DATA, postData);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	void initContent(Dialog dialog) {
		// The base layout is set up first, so the title view exists when it is looked up.
		super.initContent(dialog);
		String title = getArguments().getString(KEY_TITLE);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		titleView.setText(title);
		// INVISIBLE, not GONE: the title bar keeps its space when there is no title.
		titleView.setVisibility(title == null ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected String getURL() {
		String url = getArguments().getString(KEY_URL);
		// the session's headers go to the page server only, not to the other sites a game names
		if (url != null && url.startsWith(getPageServerUrl())) {
			// Only these pages get the session headers. Any other URL loads with the empty default
			// map.
			setExtraHeader(getToyHeader());
		}
		return url;
	}

	@Override
	public void loadURL(String url) {
		String postData = getArguments().getString(KEY_POST_DATA);
		if (postData == null) {
			super.loadURL(url);
		} else {
			// postUrl takes no headers, so a POST carries none of extraHeader. The body is sent as
			// UTF-8 bytes.
			currentWebView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
		}
	}
}
