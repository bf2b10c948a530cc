package kr.co.callalin.android.sns.daum;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the login dialog's redirect (what = request id, obj = callback Uri) to run() on the main
 * thread.
 */
public abstract class NPDaumOAuthLoginHandler extends Handler {

    public NPDaumOAuthLoginHandler() {
        // Bound to the main looper, so run() is on the main thread whichever thread sends the
        // message.
        super(Looper.getMainLooper());
    }

    public abstract void run(int requestId, Uri resultUri);

    @Override
    public void handleMessage(Message msg) {
        // obj must be a Uri or null; anything else throws ClassCastException.
        run(msg.what, (Uri) msg.obj);
    }
}
