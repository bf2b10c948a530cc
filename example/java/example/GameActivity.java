package example;

import android.app.Activity;
import android.os.Bundle;

import kr.co.callalin.npaccount.NPAccount;

/**
 * The host game's part: an Activity that gets the SDK and calls it.
 */
public class GameActivity extends Activity {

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
            done = true;
        });
    }
}
