package unnamed;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.BaseHttpStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsAssetQueueTest {
    @Test
    public void aRequestWithNoPlayServicesAssetGoesToTheHttpStack() throws Exception {
        final List<String> sent = new ArrayList<>();
        final NetworkResponse answer = new NetworkResponse(200, new byte[]{1}, Collections.<String, String>emptyMap());
        GmsAssetRequestQueue network = new GmsAssetRequestQueue(RuntimeEnvironment.getApplication(), new BaseHttpStack() {
            @Override
            public NetworkResponse executeRequest(Request<?> request) {
                sent.add(request.getUrl());
                return answer;
            }
        });
        AdsConfigHolder.getInstance().set(ConfigKeys.gmscoreAssetUrlPattern, ".*");
        Request<String> request = new Request<String>(0, "http://127.0.0.1/asset.js", null) {
            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            public void deliverResponse(String response) {
            }
        };

        try {
            assertSame(answer, network.performRequest(request));
            assertEquals(Collections.singletonList("http://127.0.0.1/asset.js"), sent);
        } finally {
            AdsConfigHolder.getInstance().set(ConfigKeys.gmscoreAssetUrlPattern, "$^");
        }
    }
}
