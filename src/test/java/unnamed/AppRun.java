/*
 * Runs MainActivity in Robolectric and prints a text dump of each screen it reaches, with no
 * assertions. When the standin property is true it starts a local GameServer and registers a
 * player through the registration page. It then destroys that activity, clears the singletons and
 * starts again, so the second launch works only from what the first saved. Otherwise it points the
 * app at the turfwars.server property or a loopback default. Each dump first waits three seconds
 * so that slow requests can answer.
 */
package unnamed;

import android.app.Activity;

import com.solrito.turfwars.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.GameServer;

/**
 * README's start command: runs the app from its manifest in Robolectric and prints what the
 * screen shows. With -Dstandin=true it starts the stand-in game server first, registers a new
 * player on the registration page, then starts the app a second time as a returning player.
 * Not part of the test suite (its name matches no test pattern); run it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        GameServer server = null;
        if (Boolean.getBoolean("standin")) {
            server = AppTestSupport.startServer();
        } else {
            AppTestSupport.resetSingletons(System.getProperty("turfwars.server", "http://127.0.0.1:8080"));
        }
        ActivityController<MainActivity> first = AppTestSupport.startApp();
        show("First start", first.get());
        if (server != null) {
            // Null when the first start did not land on the registration page, for example because
            // a player was already saved by an earlier run; then no registration happens.
            RegistrationFragment registration = (RegistrationFragment) first.get().getFragmentManager().findFragmentByTag("regscreen");
            if (registration != null) {
                registration.processClientAction(new JSONObject("{\"type\":\"register\",\"data\":{\"name\":\"Newcomer\"}}"));
                show("After registering", first.get());
            }
            first.pause().stop().destroy();
            AppTestSupport.resetSingletons(server.getBaseUrl());
            show("Second start", AppTestSupport.startApp().get());
            server.stop();
        }
    }

    static void show(String when, Activity activity) {
        AppTestSupport.settle(activity);
        System.out.println("==== " + when + " ====\n" + AppTestSupport.describeScreen(activity));
    }
}
