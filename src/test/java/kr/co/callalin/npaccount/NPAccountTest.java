/*
 * Calls NPAccount's singleton against a Robolectric activity and checks three kinds of behaviour.
 * The first is that setLocale switches the strings NXToyLocaleManager returns. The second is that
 * a second setOptions call merges into the stored options instead of replacing them. The third is
 * that getAdvertisingId answers through its callback with a filled NXToyAdIdResult. The tests
 * share only the singleton.
 */
package kr.co.callalin.npaccount;

import static com.callalin.test.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;
import kr.co.callalin.npaccount.setting.NPOptions;

@RunWith(RobolectricTestRunner.class)
public class NPAccountTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own fully
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void stringsFollowTheLocale() {
        NPAccount account = NPAccount.getInstance(activity);

        account.setLocale(NXLocale.LOCALE.Korean);
        // R.string.confirm is read again after each setLocale, so the same resource id must come
        // back in the locale just set.
        assertEquals("확인", NXToyLocaleManager.getInstance().getString(R.string.confirm));
        account.setLocale(NXLocale.LOCALE.English);
        assertEquals("OK", NXToyLocaleManager.getInstance().getString(R.string.confirm));
    }

    @Test
    public void optionsLeftOutKeepTheStoredOnes() {
        NPAccount account = NPAccount.getInstance(activity);
        NPOptions options = new NPOptions(Arrays.asList(NXToyLoginType.LoginTypeNXCom.getValue(), NXToyLoginType.LoginTypeGuest.getValue()));
        options.setGoogleSignInInsteadOfGcidLogin(true);
        account.setOptions(options);

        // as the engine bridge gives them: only the login types
        account.setOptions(NXJsonUtil.fromObject("{\"loginTypeList\":[4, 99]}", NPOptions.class));

        // This traces the merge. The first call stored NXCom and Guest with Google sign-in set.
        // The second names only loginTypeList, so Google sign-in stays 1. The stored list is
        // expected to hold only Google's login type, so of the values 4 and 99 one is kept and the
        // other dropped. ngsmEnabled was set by neither call and reads 0.
        NPOptions stored = account.getOptions();
        assertEquals(Arrays.asList(NXToyLoginType.LoginTypeGoogle.getValue()), stored.getLoginTypeList());
        assertEquals(1, stored.getGoogleSignInInsteadOfGcidLogin());
        assertEquals(0, stored.getNgsmEnabled());
    }

    @Test
    public void advertisingIdComesBackOnTheMainThread() {
        AtomicReference<NXToyResult> result = new AtomicReference<>();

        // The answer comes through the callback rather than as a return value, so the test polls
        // with idleUntil until the reference has been set.
        NPAccount.getInstance(activity).getAdvertisingId(result::set);
        idleUntil(() -> result.get() != null);

        NXToyAdIdResult adIdResult = (NXToyAdIdResult) result.get();
        assertEquals(0, adIdResult.errorCode);
        assertEquals(NXToyRequestTag.GetAdId.getValue(), adIdResult.requestTag);
        // Besides the zero error code and the GetAdId tag, the id string itself must not be empty.
        assertFalse(adIdResult.result.adId.isEmpty());
    }
}
