/*
 * Robolectric tests that drive binder proxies and stubs through real Parcel transactions. Proxies
 * talk to an in-process Binder that checks the interface token and records each call as
 * code:argument, and stubs receive hand-built parcels through transact. Further tests cover native
 * ad video callbacks, event forwarding, JS engine replacement and frame-rendered callbacks. Fakes
 * append to the shared calls list, and tests assert its exact contents and order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodec;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.internal.ads.zzasq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsBinderTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Passed as the argument to proxy calls. The remote end compares the binder it receives
     * against this object by identity.
     */
    private final ObjectWrapper.Stub wrapper = new ObjectWrapper.Stub();

    /** A remote end that checks the token, records code:first-argument and replies with answer (or int 1). */
    private Binder remote(String descriptor, IBinder answer) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws if the proxy wrote a different interface token, which fails the test.
                data.enforceInterface(descriptor);
                // Code 7 carries an int and is recorded as "flag" plus that int. Any other code
                // reads a strong binder and records whether it is wrapper.
                calls.add(code + ":" + (code == 7 ? "flag" + data.readInt() : data.readStrongBinder() == wrapper));
                // The reply begins with the no-exception header, and the result follows it.
                reply.writeNoException();
                if (answer != null) {
                    reply.writeStrongBinder(answer);
                } else {
                    // Without a binder answer, int 1 is written, which a boolean-returning proxy
                    // reads as true.
                    reply.writeInt(1);
                }
                return true;
            }
        };
    }

    /**
     * A parcel holding only the interface token, the header a stub checks before reading
     * arguments.
     */
    private static Parcel tokenParcel(String descriptor) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Test
    public void proxyTransactionsRoundTripThroughABinder() {
        IResultCallback delay = new ShouldDelayBannerListenerProxy(
                remote("com.google.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener", null));
        assertTrue(delay.shouldDelayBannerRendering(wrapper));

        ObjectWrapper.Stub answer = new ObjectWrapper.Stub();
        SignalGenerator generator = new SignalGeneratorProxy(remote("com.google.android.gms.ads.internal.signals.ISignalGenerator", answer));
        assertSame(answer, generator.generateSignals(wrapper));
        generator.setConfig(new zzasq());
        // Code 2 comes from shouldDelayBannerRendering and code 4 from generateSignals, each
        // carrying wrapper. Code 7 comes from setConfig, whose first int is 1.
        assertEquals(List.of("2:true", "4:true", "7:flag1"), calls);
    }

    @Test
    public void httpAssetsCacheStubDispatchesCodeOne() throws Exception {
        String descriptor = "com.google.android.gms.ads.internal.httpcache.IHttpAssetsCacheCallback";
        List<ParcelFileDescriptor> files = new ArrayList<>();
        HttpAssetsCacheCallbackStub stub = new HttpAssetsCacheCallbackStub() {
            @Override
            public void onResponse(ParcelFileDescriptor file) {
                files.add(file);
            }
        };
        File file = File.createTempFile("asset", ".bin");
        Parcel data = tokenParcel(descriptor);
        file.deleteOnExit();
        // A read-only descriptor for a temporary file is written as a Parcelable after the token.
        ParcelHelper.writeParcelable(data, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        assertTrue(stub.transact(1, data, Parcel.obtain(), 0));
        // Code 1 is handled and delivers the descriptor. Code 2 is not handled, so transact
        // returns false and onResponse runs only once.
        assertFalse(stub.transact(2, tokenParcel(descriptor), Parcel.obtain(), 0));
        assertEquals(1, files.size());
        assertNotNull(files.get(0));
    }

    @Test
    public void nativeAdEventsReachTheirListeners() throws Exception {
        RemoteLifecycleCallbacks remote = (RemoteLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RemoteLifecycleCallbacks.class}, (proxy, method, args) -> calls.add(method.getName()));
        RemoteVideoController controller = () -> remote;
        NativeAdContent ad = (NativeAdContent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NativeAdContent.class}, (proxy, method, args) -> controller);
        VideoLifecycleCallbacks callbacks = new VideoLifecycleCallbacks(ad);
        // Transaction code 1 arrives as onVideoStart, and the direct onVideoPause call is
        // forwarded as well.
        assertTrue(callbacks.transact(1, tokenParcel("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks"), Parcel.obtain(), 0));
        callbacks.onVideoPause();
        assertEquals(List.of("onVideoStart", "onVideoPause"), calls);

        List<ResultHolder<?>> published = new ArrayList<>();
        new EventForwarder(published::add).dispatchEvent(ad);
        // The forwarder publishes a holder that yields the ad itself.
        assertSame(ad, published.get(0).get());

        AdVideoView view = new AdVideoView();
        List<String> events = new ArrayList<>();
        view.listener = new EventSink() {
            @Override
            public void onEvent(String eventName, Map<String, ?> params) {
                events.add(eventName);
            }

            @Override
            public void onJsonEvent(String eventName, org.json.JSONObject json) {
            }
        };
        new SurfaceCreatedTask(view).run();
        // Running the task reports a surfaceCreated event to the view's listener.
        assertEquals(List.of("surfaceCreated"), events);
    }

    @Test
    public void engineLoadMarksOnlyADifferentEngineDestroyable() {
        int[] destroyed = {0};
        // Invoking old adds 1 and invoking fresh adds 10, so the total shows which engines were
        // destroyed.
        JsEngine old = () -> destroyed[0]++;
        JsEngine fresh = () -> destroyed[0] += 10;
        JsEngineHolder holder = new JsEngineHolder();
        holder.current = old;
        holder.loadingState = 1;
        new EngineLoadCallback(holder, fresh).onEngineLoaded(fresh);
        new EngineLoadCallback(holder, fresh).onEngineLoaded(fresh);
        // The first load replaces old and destroys it, giving 1. Loading the same engine again
        // destroys nothing, so the total stays 1 rather than 11, and loadingState ends at 0.
        assertEquals(1, destroyed[0]);
        assertSame(fresh, holder.current);
        assertEquals(0, holder.loadingState);
    }

    @Test
    public void frameCallbacksReachOnlyTheCurrentListener() throws Exception {
        MediaCodec codec = MediaCodec.createByCodecName("test");
        CodecVideoRenderer renderer = new CodecVideoRenderer(codec);
        renderer.frameRenderedListener.onFrameRendered(codec, 0, 0);
        new FrameRenderedListener(renderer, codec).onFrameRendered(codec, 0, 0);
        // Two frame-rendered callbacks fire, but renderedFrames ends at 1, so only one of them is
        // counted.
        assertEquals(1, renderer.renderedFrames);
    }
}
