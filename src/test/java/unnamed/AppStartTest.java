/*
 * Starts the app against an address where no game server answers. It checks that the app lands on
 * the auth screen showing the timeout error and a retry button. It also checks that a second
 * launch, after the first activity is destroyed, still reaches that screen.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.solrito.turfwars.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsOnTheAuthScreenAndShowsTheConnectionErrorWithNoServer() {
        AppTestSupport.resetSingletons("http://127.0.0.1:9");
        MainActivity activity = AppTestSupport.startApp().get();

        AppTestSupport.waitFor("the auth screen", () -> activity.getFragmentManager().findFragmentByTag("authscreen") != null);
        AuthFragment auth = (AuthFragment) activity.getFragmentManager().findFragmentByTag("authscreen");
        // The error shows only after the failed request comes back, so this waits on visibility
        // instead of checking as soon as the screen exists.
        AppTestSupport.waitFor("the connection error", () -> auth.errorContainer.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(com.solrito.turfwars.R.string.auth_error_timeout_primary),
                ((TextView) auth.errorPrimary).getText().toString());
        assertEquals(View.VISIBLE, auth.retryButton.getVisibility());
    }

    @Test
    public void reopeningTheAppAfterItWasClosedStartsAgainOnTheAuthScreen() {
        // The session outlives the closed activity; its next check-in must not reach that one.
        AppTestSupport.resetSingletons("http://127.0.0.1:9");
        AppTestSupport.startApp().pause().stop().destroy();
        // A fresh controller; the wait passing means the second activity got its own auth screen.
        MainActivity activity = AppTestSupport.startApp().get();
        AppTestSupport.waitFor("the auth screen", () -> activity.getFragmentManager().findFragmentByTag("authscreen") != null);
    }
}
