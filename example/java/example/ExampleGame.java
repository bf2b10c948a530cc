package example;

import static com.callalin.test.TestSupport.agreeToTermsUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the application named in the manifest and the game's Activity under Robolectric, and runs
 * the main thread until the game has its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * setup() takes the Activity through create, start and resume, so everything onCreate starts
     * is already underway when the wait begins.
     */
    @Test
    public void run() {
        // The Activity is built by Robolectric, so onCreate runs on the test's main thread.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // the player agrees to the terms when the login asks
        agreeToTermsUntil(game, () -> game.done);
    }
}
