/*
 * Builds its own chooser inside the dialog. createView asks PackageManager for the activities that
 * accept a text/plain ACTION_SEND intent and lists them through ShareTargetAdapter. A tap on a
 * cell calls share, which builds the same kind of intent, adds a subject and text taken from the
 * arguments, aims the intent at the chosen activity by class name, starts it, and dismisses the
 * dialog. Title, message and URL travel only in the arguments bundle.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPShareView;

/**
 * Lists the apps that take shared text; tapping one sends them the title, the message and the URL.
 */
public class NPShareDialog extends NPDialogBase {

    public static final String TAG = "NPShareDialog";

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_URL = "url";

    public static NPShareDialog newInstance(Activity activity, String title, String message, String url) {
        NPShareDialog dialog = new NPShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_URL, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        NXPShareView view = (NXPShareView) View.inflate(applicationContext, R.layout.nxp_share_view, null);
        view.setTitle(NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_share_title));
        // The share title is shown as the description line, under the localized fixed heading.
        view.setDescriptionText(getArguments().getString(KEY_TITLE));
        view.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                dismiss();
            }
        });

        PackageManager packageManager = applicationContext.getPackageManager();
        // Flags 0 applies no filtering beyond the intent itself; if no app matches, the adapter is
        // empty.
        view.setListAdapter(new ShareTargetAdapter(packageManager, packageManager.queryIntentActivities(makeShareIntent(), 0)));
        return view;
    }

    /**
     * The query and the send both use this one builder, so the listed apps are the ones that match
     * the intent actually sent.
     */
    private Intent makeShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return intent;
    }

    private void share(ResolveInfo target) {
        String message = getArguments().getString(KEY_MESSAGE);
        String url = getArguments().getString(KEY_URL);
        // Appends the URL after a space: message "Join me" and URL "U" give "Join me U". When
        // NXStringUtil.isNull holds for the message, the text is just the URL; with no URL, the
        // message is sent as it is.
        if (NXStringUtil.isNotNull(url)) {
            message = NXStringUtil.isNull(message) ? url : message + " " + url;
        }

        Intent intent = makeShareIntent();
        intent.putExtra(Intent.EXTRA_SUBJECT, getArguments().getString(KEY_TITLE));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // setClassName sends the intent straight to the chosen activity, so no system chooser
        // appears.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        getActivity().startActivity(intent);
        // Dismissed only after startActivity returns; if the start throws, the dialog stays open.
        dismiss();
    }

    /**
     * One cell per share target: its icon and its name.
     */
    private class ShareTargetAdapter extends BaseAdapter {
        private final PackageManager packageManager;
        private final List<ResolveInfo> targets;

        ShareTargetAdapter(PackageManager packageManager, List<ResolveInfo> targets) {
            this.packageManager = packageManager;
            this.targets = targets;
        }

        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public Object getItem(int position) {
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids follow list order rather than the app.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Reuses the recycled cell when one is given. Its icon, label and listener are all set
            // again below, so nothing from its previous target remains.
            View cell = convertView != null ? convertView : View.inflate(context, R.layout.nxp_share_item, null);
            final ResolveInfo target = targets.get(position);
            ((ImageView) cell.findViewById(R.id.npshare_item_icon)).setImageDrawable(target.loadIcon(packageManager));
            ((TextView) cell.findViewById(R.id.npshare_item_label)).setText(target.loadLabel(packageManager));
            // The listener is replaced on every bind, so a reused cell always shares to its
            // current target.
            cell.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    share(target);
                }
            });
            return cell;
        }
    }
}
