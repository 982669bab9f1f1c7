package unnamed;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

// Stand-in for the Play services HTTP asset cache. It has no assets: load() returns null, so
// requests go to the network.
public class GmsAssetLoader {

    public GmsAssetLoader(Context context) {
    }

    public NetworkResponse load(Request<?> request) {
        return null;
    }
}
