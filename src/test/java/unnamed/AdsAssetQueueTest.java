/*
 * Checks that GmsAssetRequestQueue sends an asset request through the supplied Volley HttpStack.
 * The stack's HttpResponse must come back as a NetworkResponse with the same status code and body
 * bytes. The shared asset URL pattern is widened for the test and set back in finally, so other
 * tests are not affected.
 */
package unnamed;

import android.app.Application;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsAssetQueueTest {
    @Test
    public void aRequestWithNoPlayServicesAssetGoesToTheHttpStack() throws Exception {
        final List<String> sent = new ArrayList<>();
        GmsAssetRequestQueue network = new GmsAssetRequestQueue(RuntimeEnvironment.getApplication(), new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) {
                sent.add(request.getUrl());
                return new HttpResponse(200, Collections.<Header>emptyList(), new byte[]{1});
            }
        });
        // This pattern matches every URL. The request must nonetheless reach the HTTP stack
        // exactly once.
        AdsConfigHolder.getInstance().set(ConfigKeys.gmscoreAssetUrlPattern, ".*");
        // A bare GET request. Parsing and delivery do nothing because the test checks only the raw
        // NetworkResponse.
        Request<String> request = new Request<String>(Request.Method.GET, "http://127.0.0.1/asset.js", null) {
            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            public void deliverResponse(String response) {
            }
        };

        try {
            NetworkResponse response = network.performRequest(request);
            assertEquals(200, response.statusCode);
            assertArrayEquals(new byte[]{1}, response.data);
            assertEquals(Collections.singletonList("http://127.0.0.1/asset.js"), sent);
        } finally {
            // "$^" matches no non-empty URL, so later tests see no URL matching the pattern.
            AdsConfigHolder.getInstance().set(ConfigKeys.gmscoreAssetUrlPattern, "$^");
        }
    }
}
