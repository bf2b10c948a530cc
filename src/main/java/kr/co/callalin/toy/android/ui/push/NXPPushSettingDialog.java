package kr.co.callalin.toy.android.ui.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's push settings, two switches. Push service version 1: push on/off, and SMS. Version 2
 * and above: ad pushes, and pushes at night, which stay off while ad pushes are off. Each change
 * goes to the Push server at once; its answer goes to the result listener, and a refused change
 * puts the switch back.
 */
public class NXPPushSettingDialog extends NPDialogBase {

    public static final String TAG = "NXPPushSettingDialog";

    private static final String KEY_VERSION = "pushVersion";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PUSH_LABEL = "pushLabel";
    private static final String KEY_SMS_LABEL = "smsLabel";

    private NPListener resultListener;
    private Switch firstSwitch;
    private Switch secondSwitch;
    private boolean v1;
    /** Set while a switch is put back or filled in, so that it sends nothing. */
    private boolean settingSwitches;

    /**
     * Sends the change of a switch. In version 2 and above, turning ad pushes off turns the night
     * switch off too, and it stays off until ad pushes are on again.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // setSwitch changes a switch with this flag set, so a put-back or filled-in value
            // returns here and must not be sent again.
            if (settingSwitches) {
                return;
            }
            // In version 1 the second switch is SMS, which goes through the policy manager rather
            // than as a push policy.
            if (v1 && button == secondSwitch) {
                sendSms(isChecked);
                return;
            }
            NXPPushPolicies policies = new NXPPushPolicies();
            // Stays null unless the ad switch forces night off; send() restores the night switch
            // only when this is non-null.
            Boolean nightBefore = null;
            if (button == secondSwitch) {
                policies.setEnableNightPolicy(isChecked);
            } else {
                policies.setEnableAdPolicy(isChecked);
                if (!v1) {
                    if (!isChecked) {
                        // Kept before the forced change so that a refused ad change can put the
                        // night switch back as it was.
                        nightBefore = secondSwitch.isChecked();
                        policies.setEnableNightPolicy(false);
                        // Through setSwitch so night sends no change of its own; its off value
                        // already travels in these policies.
                        setSwitch(secondSwitch, false);
                    }
                    secondSwitch.setEnabled(isChecked);
                }
            }
            // Safe cast: only the two Switch fields are given this listener.
            send(policies, (Switch) button, nightBefore);
        }
    };

    public static NXPPushSettingDialog newInstance(Activity activity, int pushVersion, NXPPushMenuOption option) {
        NXPPushSettingDialog dialog = new NXPPushSettingDialog();
        Bundle bundle = new Bundle();
        // The dialog's theme goes in through the arguments with the rest.
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt(KEY_VERSION, pushVersion);
        // With no option, createView falls back to the locale's default title and labels.
        if (option != null) {
            bundle.putString(KEY_TITLE, option.getTitle());
            bundle.putString(KEY_PUSH_LABEL, option.getPushLabel());
            bundle.putString(KEY_SMS_LABEL, option.getSmsLabel());
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        Bundle arguments = getArguments();
        // A missing version counts as 1; any other value takes the version 2 layout and behaviour.
        v1 = arguments.getInt(KEY_VERSION, 1) == 1;

        View view = View.inflate(applicationContext, R.layout.nxp_push_setting_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(text(localeManager, arguments.getString(KEY_TITLE), R.string.nppush_setting_title));
        ((TextView) view.findViewById(R.id.nppush_first_label)).setText(v1
                ? text(localeManager, arguments.getString(KEY_PUSH_LABEL), R.string.nppush_push_label)
                : localeManager.getString(R.string.nppush_ad_label));
        ((TextView) view.findViewById(R.id.nppush_second_label)).setText(v1
                ? text(localeManager, arguments.getString(KEY_SMS_LABEL), R.string.nppush_sms_label)
                : localeManager.getString(R.string.nppush_night_label));
        firstSwitch = (Switch) view.findViewById(R.id.nppush_first_switch);
        secondSwitch = (Switch) view.findViewById(R.id.nppush_second_switch);

        firstSwitch.setOnCheckedChangeListener(switchListener);
        secondSwitch.setOnCheckedChangeListener(switchListener);
        if (v1) {
            // Only a stored push agreement of exactly 1 shows the switch on.
            setSwitch(firstSwitch, NXToyCommonPreferenceController.getInstance().getPushAgree() == 1);
            loadSms();
        } else {
            loadPolicies();
        }

        view.findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return view;
    }

    /**
     * A text given by the menu option wins; null falls back to the locale's string.
     */
    private static String text(NXToyLocaleManager localeManager, String given, int defaultId) {
        return given != null ? given : localeManager.getString(defaultId);
    }

    /**
     * The switches start from the user's policies, which the policy manager gives (both off for a
     * user the Push server does not know). A failure ends the dialog with that answer.
     */
    private void loadPolicies() {
        // Both stay disabled until the policies arrive, so no change can be sent from an unloaded
        // state.
        firstSwitch.setEnabled(false);
        secondSwitch.setEnabled(false);
        showProgressDialog();
        NXPPolicyManager.getInstance().getPushPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (resultListener != null) {
                        resultListener.onResult(result);
                    }
                    // The answer may come while the dialog is still being created; it ends once that is done.
                    getMainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                    return;
                }
                NXPPushPolicies policies = ((NXToyGetPushPolicyResult) result).result.policies;
                // A null policy counts as off.
                boolean ad = Boolean.TRUE.equals(policies.getEnableAdPolicy());
                setSwitch(firstSwitch, ad);
                // Night shows on only while ad is on, whatever the server holds for night.
                setSwitch(secondSwitch, ad && Boolean.TRUE.equals(policies.getEnableNightPolicy()));
                firstSwitch.setEnabled(true);
                secondSwitch.setEnabled(ad);
            }
        });
    }

    /**
     * Sends the change of the switch; when it is refused the switch, and the night switch that an
     * ad switch turned off (nightBefore), go back.
     */
    private void send(NXPPushPolicies policies, final Switch changed, final Boolean nightBefore) {
        showProgressDialog();
        NXPPush.setPolicy(applicationContext, policies, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The switch already holds the refused value, so inverting it restores the
                    // previous one.
                    setSwitch(changed, !changed.isChecked());
                    if (nightBefore != null) {
                        setSwitch(secondSwitch, nightBefore);
                    }
                    // Worked again from the ad switch after the put-back; a refused ad-off
                    // re-enables night, for example.
                    secondSwitch.setEnabled(firstSwitch.isChecked());
                }
                // The listener hears successes as well as failures.
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
            }
        });
    }

    /** The SMS switch is the phone number policy, which the policy manager keeps. */
    private void loadSms() {
        secondSwitch.setEnabled(false);
        // No progress dialog here; the switch only stays disabled until the answer comes.
        NXPPolicyManager.getInstance().getSmsEnabled(getActivity(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                setSwitch(secondSwitch, ((NXToyGetSmsEnabledResult) result).result.isEnable);
                // The value is shown either way, but the switch can be changed only after a
                // successful answer.
                secondSwitch.setEnabled(result.errorCode == NXToyErrorCode.SUCCESS.getCode());
            }
        });
    }

    /**
     * SMS is on while the user consents to the collection of this phone's number, which the
     * policy manager asks and collects; a refused change puts the switch back.
     */
    private void sendSms(boolean subscribe) {
        showProgressDialog();
        // 1 subscribes, 0 unsubscribes.
        NXPPolicyManager.getInstance().setPersonalInformationConsignmentState(getActivity(), subscribe ? 1 : 0, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The switch holds the refused value, so inverting it restores the previous
                    // one.
                    setSwitch(secondSwitch, !secondSwitch.isChecked());
                }
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
            }
        });
    }

    /**
     * CompoundButton calls its listener from within setChecked when the value changes, so the flag
     * is up for that whole call.
     */
    private void setSwitch(Switch target, boolean checked) {
        settingSwitches = true;
        target.setChecked(checked);
        settingSwitches = false;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }
}
