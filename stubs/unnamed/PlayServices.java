// Stand-in for Google Play services' GoogleApiAvailability. It reports the services as present
// (0), since the maps stand-in works without them.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class PlayServices {
    private static final PlayServices instance = new PlayServices();

    public static PlayServices getInstance() {
        return instance;
    }

    public int checkAvailability(Context context) {
        return 0;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
