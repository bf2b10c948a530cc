/*
 * Plays the host game's part for the example test. On creation it gets the shared NPAccount,
 * prints its uuid, locale and country, and asks for the details of two products. Only once
 * enterToy answers does its callback run the engine-style bridge calls: a guest login, then,
 * inside that login's callback, options written and read back as JSON and a clipboard round trip.
 * Only after those does it raise done, which ExampleGame waits on.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.wander.ccclipboard.CCClipBoard;
import com.unity3d.player.UnityPlayer;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.jnisupport.NPAccountJNISupport;

/**
 * The host game's part: an Activity that gets the SDK and calls it.
 */
public class GameActivity extends Activity {

    /**
     * Written on whichever thread runs the login callback and read by the test's wait condition;
     * volatile makes the write visible there.
     */
    volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NPAccount account = NPAccount.getInstance(this);
        System.out.println("uuid: " + account.getUUID());
        System.out.println("locale: " + account.getLocale() + ", country: " + account.getCountryLetterCode());
        account.billingRequestProducts(java.util.Arrays.asList("gem_100", "gem_550"), result -> System.out.println("products: " + result));
        account.enterToy(this, result -> {
            System.out.println("enterToy: " + result);
            playAsAnEngine(account);
        });
    }

    /** What a game engine does through the static bridge: a login, the options as JSON, the clipboard. */
    private void playAsAnEngine(NPAccount account) {
        NPAccountJNISupport.login(account, this, NXToyLoginType.LoginTypeGuest.getValue(), result -> {
            System.out.println("bridge login: " + result);
            NPAccountJNISupport.setOptions(account, "{\"loginTypeList\":[1,2],\"ngsmEnabled\":1}");
            System.out.println("bridge options: " + NPAccountJNISupport.getOptions(account));
            UnityPlayer.currentActivity = this;
            CCClipBoard.setText("coupon-42");
            System.out.println("clipboard: " + CCClipBoard.getText());
            // Set last, so the test stops only after every answer above has been printed.
            done = true;
        });
    }
}
