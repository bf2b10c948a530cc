/*
 * Persists the account options in the shared common preference controller and rebuilds them on
 * request. setOptions writes three groups (the allowed login-type list, the Google sign-in flag
 * and the NGSM flag), and getOptions reads the same entries back into a new NPOptions. Both
 * methods hold the class lock, so a read never sees a write that is only partly done.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class NPOptionManager {
	private static NPOptionManager instance;
	/**
	 * When this finalizer callback runs, it drops the shared instance, so the next getInstance
	 * call builds a new manager.
	 */
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			instance = null;
		}
	};

	public static NPOptionManager getInstance() {
		if(instance == null) {
			synchronized (NPOptionManager.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// each creating a manager.
				if(instance == null) {
					instance = new NPOptionManager();
				}
			}
		}
		return instance;
	}

	private NPOptionManager() {
	}

	public void setOptions(NPOptions options) {
		synchronized (NPOptionManager.class) {
			// A null argument is only logged, and every stored option stays as it was.
			if(options == null) {
				ToyLog.d("setOptions param is null");
			} else {
				ToyLog.d("setOptions params:"+options);
				saveDefaultLoginTypes(options);
				saveGoogleSignInInsteadOfGcidLogin(options);
				saveUseNgsm(options);
			}
		}
	}

	public NPOptions getOptions() {
		synchronized (NPOptionManager.class) {
			NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
			String membershipStr = commonPrefCtl.getOptionUseMemberships();
			Type type = new TypeToken<LinkedList<Integer>>(){}.getType();
			List<Integer> membershipList = NXJsonUtil.fromObject(membershipStr, type);

		    int googleSignInInsteadOfGcidLogin = commonPrefCtl.getGoogleSignInInsteadOfGcidLogin();
		    int useNgsm = commonPrefCtl.getUseNgsm();

			NPOptions npOptions = new NPOptions(membershipList);
			// A stored flag reads as true only when it equals 1; any other stored value reads as
			// false.
			npOptions.setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin == 1);
			npOptions.setNgsmEnabled(useNgsm == 1);
			return npOptions;
		}
	}

	private void saveDefaultLoginTypes(NPOptions options) {
		List<Integer> memberships = options.getLoginTypeList();
		if (memberships == null || memberships.size() == 0) {
			ToyLog.d("memberships size is 0");
			return;
		} else {
			List<Integer> validList = new LinkedList<Integer>();
			boolean canSave = false;

			// A list holding only LoginTypeDefault forces a save even if no entry passes
			// validation. If Default itself is invalid, the JSON of an empty list is written,
			// which clears the stored memberships.
			if(memberships.size() == 1 && memberships.get(0) == NXToyLoginType.LoginTypeDefault.getValue()) {
				canSave = true;
				ToyLog.d("NPOption's membership should be reset");
			}

			// Invalid entries are dropped without notice. For example, [valid A, invalid B] stores
			// [A], while [invalid B] alone saves nothing and keeps the previous list.
			for (int i = 0, listSize = memberships.size(); i < listSize; i++) {
				int membership = memberships.get(i);
				if(NXToyLoginType.isValidLoginType(membership)) {
					validList.add(membership);
					canSave = true;
				}
			}

			if(canSave) {
				ToyLog.d("valid membershipList:"+validList);
				NXToyCommonPreferenceController commonPrefCtl = NXToyCommonPreferenceController.getInstance();
				String membershipStr = NXJsonUtil.toJsonString(validList);
				commonPrefCtl.setOptionUseMemberships(membershipStr);
			}
		}
	}

	private void saveGoogleSignInInsteadOfGcidLogin(NPOptions options) {
		int googleSignInInsteadOfGcidLogin = options.getGoogleSignInInsteadOfGcidLogin();
    	// -1 means the caller did not set this option, so the stored value is kept.
    	if (googleSignInInsteadOfGcidLogin != -1) {
    		NXToyCommonPreferenceController.getInstance().setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin);
		}
	}
	private void saveUseNgsm(NPOptions options) {
		int useNgsm = options.getNgsmEnabled();
		// Same -1 rule as above: only an explicit value overwrites the stored NGSM setting.
		if(useNgsm != -1) {
			NXToyCommonPreferenceController.getInstance().setUseNgsm(useNgsm);
		}
	}
}
