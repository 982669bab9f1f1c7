package unnamed;

import android.os.Looper;
import android.provider.Settings;

import com.solrito.turfwars.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the app's tests: fresh singletons per test, the stand-in server's address, and a wait
 * that runs the main looper while the request threads work.
 */
public class AppTestSupport {
    public static void resetSingletons(String serverUrl) {
        System.setProperty("turfwars.server", serverUrl);
        UserSession.instance = null;
        ApiClient.instance = null;
        SocketManager.instance = null;
        MapFragment.instance = null;
        WebViewFragment.pendingResumes.clear();
    }

    /** Starts MainActivity on a device whose ANDROID_ID is set, as on a real phone. */
    public static ActivityController<MainActivity> startApp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e11a2b3c4d5e6f7");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
