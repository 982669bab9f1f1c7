/*
 * Starts the app's server access once the application exists.
 */
package unnamed;

import com.solrito.turfwars.TurfWarsApplication;

/**
 * Starts the app's server access (request queue, cookie store, user agent) once the application,
 * its analytics and its logger exist.
 */
public class AppInitializer {
    public static void initialize(TurfWarsApplication app) {
        // Called only for its side effect of creating the client singleton.
        ApiClient.getInstance();
    }
}
