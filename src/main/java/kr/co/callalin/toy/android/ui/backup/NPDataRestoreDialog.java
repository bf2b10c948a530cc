/*
 * Lets the user enter a migration token and restore data with it, then reports the outcome through
 * a listener set with setResultListener. The restore button first validates the token on the
 * server. A failure shows its error text in the view; a success asks for confirmation, and
 * confirming calls dataRestoreByCode. That static method logs out a current guest account, sends
 * the migration request, and on success stores the new npsn, token and guest login type in the
 * saved session. The outcome is shown in an alert whose dismissal forwards the result, tagged
 * DataRestore, to the listener; closing the dialog forwards a RESTORE_CANCEL result instead.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataRestoreView;
import kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataRestoreDialog extends NPDialogBase {
    public static final String TAG = "NPDataRestoreDialog";

    public static final String KEY_TITLE = "title";

    private NPListener resultListener;
    private String title;

    private NXPDataRestoreView dataRestoreView;

    private NXToyLocaleManager localeManager;

    public static NPDataRestoreDialog newInstance(Activity activity, String title) {
        NPDataRestoreDialog dataRestoreDialog = new NPDataRestoreDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_TITLE, title);

        dataRestoreDialog.setArguments(bundle);

        return dataRestoreDialog;
    }

    @Override
    public View createView() {
        dataRestoreView = (NXPDataRestoreView) View.inflate(applicationContext, R.layout.nxp_data_restore_view, null);

        // Defaults to empty text when no title was passed. getTitle then uses
        // NXStringUtil.isNotNull to choose between this title and the localized one.
        this.title = getArguments().getString(KEY_TITLE, "");
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // Listener
        dataRestoreView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        dataRestoreView.setOnRestoreButtonClickListener(new NXPDataRestoreView.RestoreButtonClickListener() {
            @Override
            public void onClickRestoreButton(View view, String mgToken) {
                // The view supplies the token the user entered, and this dialog passes it to the
                // server validation as it is.
                requestDataRestore(mgToken);
            }
        });

        dataRestoreView.setTitle(getTitle());
        dataRestoreView.setDescriptionText(localeManager.getStringEx(R.string.npres_restore_description_code, ""));
        dataRestoreView.setRestoreButtonText(localeManager.getStringEx(R.string.npres_restore, ""));

        return dataRestoreView;
    }

    private String getTitle() {
        if (NXStringUtil.isNotNull(title)) {
            return title;
        } else {
            // The localized title is stored back into the field, so later calls, including the
            // alert titles, reuse it without another lookup.
            title = localeManager.getStringEx(R.string.npres_data_restore_title, "");
            return title;
        }
    }

    @Override
    public void onBackPressed() {
        // Relies on createView having already set localeManager. The cancel text is passed as both
        // text arguments of the RESTORE_CANCEL result.
        String errorText = localeManager.getStringEx(R.string.npres_cancel, "");
        NXToyResult result = new NXToyResult(NXToyErrorCode.RESTORE_CANCEL.getCode(),  errorText, errorText);

        result.requestTag = NXToyRequestTag.DataRestore.getValue();
        // Reported before the base back handling runs, and only if a result listener was set.
        dispatchDataRestoreCallback(result);

        super.onBackPressed();
    }

    public void setResultListener(NPListener listener) {
        this.resultListener = listener;
    }

    /**
     * Created with the dialog, but it reads localeManager and the activity only when it is called,
     * which happens after dataRestoreByCode has finished.
     */
    private NPListener dataRestoreCallback = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            String dialogMessage;

            // Only a success gets the localized message. Any failure, including a failed logout
            // passed on by dataRestoreByCode, shows the result's own error text.
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                dialogMessage = localeManager.getStringEx(R.string.npres_restore_restore_success, "");
            } else {
                dialogMessage = result.errorText;
            }

            new NXPFullAlertDialog.FullBuilder(getActivity())
                    .setTitle(getTitle())
                    .setMessage(dialogMessage)
                    .setPositiveButton(localeManager.getStringEx(R.string.confirm, ""), new NXClickListener() {
                        @Override
                        protected void onSwallowClick(View v) {
                            // The confirm button and cancelling the alert both forward the same
                            // result and then dismiss this dialog, so the listener gets the
                            // outcome however the alert is closed.
                            dispatchDataRestoreCallback(result);
                            dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dispatchDataRestoreCallback(result);
                            dismiss();
                        }
                    }).show();
        }
    };

    // 마이그레이션 토큰 입력
    private void requestDataRestore(final String mgToken) {
        NXToyValidateMGTokenRequest validateMGTokenRequest = new NXToyValidateMGTokenRequest(mgToken);
        NXToyRequestPostman.getInstance().postRequest(validateMGTokenRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // A failed validation only shows the error in the view. The dialog stays open and
                // no result reaches the listener.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // 마이그레이션 토큰 유효성 실패
                    dataRestoreView.displayErrorText(result.errorText);
                    return;
                }

                // 마이그레이션 토큰 유효성 성공
                String message = localeManager.getStringEx(R.string.npres_restore_restore, "");
                String positiveStr = localeManager.getStringEx(R.string.npres_restore, "");
                String negativeStr = localeManager.getStringEx(R.string.npres_cancel, "");

                // Asks for confirmation before restoring. The cancel button has no listener, so
                // declining starts no restore and this dialog stays open.
                new NXPFullAlertDialog.FullBuilder(getActivity())
                        .setTitle(getTitle())
                        .setMessage(message)
                        .setPositiveButton(positiveStr, new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                // mgToken is the token that just passed validation;
                                // dataRestoreCallback then receives the migration result or a
                                // failed logout result.
                                dataRestoreByCode(getActivity(), mgToken, dataRestoreCallback);
                            }
                        }).setNegativeButton(negativeStr, null).show();

            }
        });
    }

    // 계정 복구 처리
    public static void dataRestoreByCode(Activity activity, final String mgToken, final NPListener listener) {
        // Restores with the given token; any failure is passed to listener unchanged. Also
        // used by NPAccount.showDataRestore to restore with a code the game gives.
        NPAccount account = NPAccount.getInstance(activity);

        // Captured for the migration callback, which updates the current session and saves it.
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();

        // 계정 복구 진행
        final Runnable migrationTask = new Runnable() {
            @Override
            public void run() {
                NXToyMigrationRequest migrationRequest = new NXToyMigrationRequest(mgToken);
                NXToyRequestPostman.getInstance().postRequest(migrationRequest, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        // The cast assumes that a successful migration request yields an
                        // NXToyMigrationResult. The session gets the new npsn and token, is marked
                        // as a guest login, and is saved before the listener runs, so the listener
                        // sees the restored session.
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            NXToyMigrationResult migrationResult = (NXToyMigrationResult) result;
                            NXToySession session = sessionManager.getSession();
                            session.setNpsn(migrationResult.result.npsn);
                            session.setNPToken(migrationResult.result.npToken);
                            session.setType(NXToyLoginType.LoginTypeGuest.getValue());
                            sessionManager.saveSession();
                        }

                        // Called for success and failure alike; a null listener is allowed.
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        };

        // 기존 게스트 로그인 계정은 로그아웃 후 복구
        if (account.getLoginType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            // Migration runs only after a successful logout. For any other login type it starts at
            // once.
            account.logout(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                        return;
                    }
                    migrationTask.run();
                }
            });
        } else {
            migrationTask.run();
        }
    }

    private void dispatchDataRestoreCallback(NXToyResult result) {
        if (resultListener == null) {
            return;
        }

        // Overwrites any tag the result already had, so every result this dialog reports, whether
        // success, failure or cancel, arrives tagged DataRestore.
        result.requestTag = NXToyRequestTag.DataRestore.getValue();
        resultListener.onResult(result);
    }
}
