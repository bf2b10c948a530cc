/*
 * Shows a full-screen request that explains which runtime permissions are asked for, and reports
 * the confirm press to a caller-supplied listener before closing. newInstance serializes the
 * permission info to JSON in the fragment arguments, together with a theme. Each createView call
 * parses the arguments again. It then fills the title, footer, permission list and app image, and
 * registers the dialog as the view's confirm listener. A configuration change rebuilds the whole
 * view from those arguments, so the displayed content always comes from them, not from the old
 * view.
 */
package kr.co.callalin.toy.android.ui.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Iterator;

import kr.co.callalin.mdev.android.permission.NXPPermission;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.permission.view.NXPPermissionConfirmFullScreenView;

/**
 * 퍼미션 요청 다이얼로그
 */

public class NXPPermissionDialog extends NPDialogBase implements NXPPermissionConfirmFullScreenView.NXPPermissionConfirmListener {
    public final static String TAG = "NXPPermissionDialog";

    private final static String KEY_PERMISSION_INFO = "permissionsInfo";
    private static final String PATH_IMAGE_RES_FOLDER = "toy/custom/res/drawable/";
    private static final String PATH_PERMISSION_APP_IMAGE_FILE = PATH_IMAGE_RES_FOLDER + "permission_confirm_dialog.png";

    /* 이벤트 리스너 */
    private View.OnClickListener confirmClickListener;

    /* 퍼미션 정보 */
    private NXPRequestPermissionInfo permissionInfo;

    /**
     * 객체의 인스턴스를 생성하며, static 생성자
     *
     * @param requestPermissionInfo 요청할 퍼미션 list 정보
     * @return NXPPermissionDialog 다이얼로그 객체
     */
    public static NXPPermissionDialog newInstance(Activity activity, NXPRequestPermissionInfo requestPermissionInfo) {
        ToyLog.d("NXPPermissionInfo: " + requestPermissionInfo);

        // Keeping the info as a JSON string in the Bundle lets createView restore it from the
        // arguments whenever the view is rebuilt.
        String permissionInfos = NXJsonUtil.toJsonString(requestPermissionInfo);

        // Dialog객체 생성
        NXPPermissionDialog dialog = new NXPPermissionDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));

        // 퍼미션을 권한 해주는 다이얼로그에 띄워줄 정보를 담은 JSON 문자열을 파라미터로 전달한다.
        args.putString(KEY_PERMISSION_INFO, permissionInfos);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        // The view is inflated with the application context and no parent. The layout root must be
        // a NXPPermissionConfirmFullScreenView, or the cast fails.
        NXPPermissionConfirmFullScreenView view = (NXPPermissionConfirmFullScreenView)View.inflate(applicationContext, R.layout.nxp_permission_confirm_full_screen_view, null);

        // 퍼미션을 권한 해주는 다이얼로그에 띄워줄 정보를 담은 JSON 문자열을 파라미터로 전달해줬다..
        String permissionInfos = getArguments().getString(KEY_PERMISSION_INFO);
        // Reassigned on every createView call, so after a rotation permissionInfo is a fresh copy
        // parsed from the same arguments.
        this.permissionInfo = NXJsonUtil.fromObject(permissionInfos, NXPRequestPermissionInfo.class);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        view.setConfirmButtonText(localeManager.getString(R.string.confirm));
        view.setOnConfirmButtonClickListener(this);

        // 다이얼로그 상단 타이틀에는 어떤 어플리케이션에서 퍼미션을 요청하는지 어플리케이션 이름과 권한을 요청한다느 내용을 보여주고 있다.
        String headerString = permissionInfo.getTitle();
        // A title that NXStringUtil.isNull rejects falls back to the localized default title.
        if(NXStringUtil.isNull(headerString)) {
            headerString = localeManager.getString(R.string.npres_runtime_permission_title);
        }

        String serviceTitleString = NXToyCommonPreferenceController.getInstance().getServiceTitle();
        if(NXStringUtil.isNotNull(serviceTitleString)) {
            // A service title, when set, is prepended in brackets. Service "Game" and header
            // "Permissions" give "[Game] Permissions".
            headerString = String.format("[%s] %s", serviceTitleString, headerString);
        }

        view.setTitle(headerString);

        // 퍼미션을 요청하는 다이얼로그를 아래쪽에는 항상 필수 권한/선택 권한 알림에 대한 내용을 설명해주는 부분이다.
        String mandatoryNoticeText = permissionInfo.getCautionText();
        if(NXStringUtil.isNull(mandatoryNoticeText)) {
            mandatoryNoticeText = "";
        }

        view.setFooterText(mandatoryNoticeText);

        // 요청할 권한정보를 만들어준다.
        StringBuilder stringBuilder = new StringBuilder();
        // Each permission becomes one line, "group : description", for example "Camera : take
        // photos". Lines appear in the order the map's values() iteration yields.
        Iterator<NXPPermission> iterator = permissionInfo.getRequestPermissionsHashMap().values().iterator();
        while(iterator.hasNext()) {
            NXPPermission permission = iterator.next();
            String permissionContentsText = permission.getGroupName() + " : " + permission.getDescription();

            // With the prefix enabled, the line becomes the argument of a localized format string.
            // An option of 1 picks the necessary wording; any other value picks the optional
            // wording.
            if(permissionInfo.getVisiblePrefix() == true) {
                permissionContentsText = String.format(permission.getOption() == 1 ?
                        localeManager.getString(R.string.npres_permission_confirm_permission_necessary_contents)
                        : localeManager.getString(R.string.npres_permission_confirm_permission_optional_contents), permissionContentsText);
            }

            stringBuilder.append(permissionContentsText);

            // A newline goes only between entries, so the text has no trailing line break and is
            // empty when the map is empty.
            if (iterator.hasNext()) {
                stringBuilder.append("\n");
            }
        }

        view.setPermissionContentsText(stringBuilder.toString());

        Drawable appIconDrawable = null;
        Resources resources = getResources();
        // getIdentifier returns 0 when the app has no drawable named permission_confirm_dialog, so
        // the load below runs only for a real id.
        int expectedAppIconDrawableResId = resources.getIdentifier("permission_confirm_dialog", "drawable", getActivity().getPackageName());

        if (expectedAppIconDrawableResId > 0) {
            try {
                appIconDrawable = NXResourcesUtil.getDrawableByResId(getActivity(), expectedAppIconDrawableResId);
            } catch (Resources.NotFoundException e) {
                ToyLog.d("No matching id exists from screen orientation.");
            }
        }

        if(appIconDrawable == null) {
            // With no usable resource, the image is read from a file under the toy custom res
            // folder. A null result leaves the icon unset.
            Drawable imageDrawable = NXGraphicUtil.getImageByFile(getActivity(), PATH_PERMISSION_APP_IMAGE_FILE);
            if (imageDrawable != null) {
                appIconDrawable = imageDrawable;
            }
        }

        // 이미지를 보여주는 경우 이미지가 없는 상태더라도 디폴트 이미지를 보여주도록 한다.
        final boolean visibleImage = permissionInfo.getVisibleImage();
        // There are three outcomes. Image enabled and found shows it. Enabled but not found shows
        // the view's default image. Disabled hides the image area with GONE.
        if (visibleImage == true && appIconDrawable != null) {
            view.setAppImageResource(appIconDrawable);
        } else if(visibleImage == true && appIconDrawable == null) {
            view.setDefaultImageResource();
        } else {
            view.setVisibilityImageResource(View.GONE);
        }
        
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        /* orientation이 바뀌면 뷰를 다시 생성한다. */
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // createView inflates a new view and reapplies texts, image and listener, and this
            // replaces the dialog's content with a layout built for the new configuration.
            dialog.setContentView(createView());
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener clickListener) {
        this.confirmClickListener = clickListener;
    }

    @Override
    public void onConfirm(View v) {
        // The listener runs before dismiss, and the dialog closes even when no listener was set.
        if (confirmClickListener != null) confirmClickListener.onClick(v);
        dismiss();
    }
}
