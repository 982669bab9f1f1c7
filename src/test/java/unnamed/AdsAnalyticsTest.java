/*
 * Robolectric tests for ad-request bundle fillers, signal suppliers, gmsg handlers, listener sets,
 * timers, Clearcut logging and measurement tasks. Many tests change the shared AdsConfigHolder
 * flags or ScionBridge fields, and several restore them in finally blocks so the values do not
 * reach later tests. Collaborators are lambdas that run tasks inline with Runnable::run, or proxy
 * fakes that append every call to calls. Tests then compare calls against the exact expected
 * order.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.proto.ProtoInputStream;

import com.google.android.gms.clearcut.ClearcutLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.ads.zzait;
import com.google.android.gms.internal.ads.zzatq;
import com.google.android.gms.internal.ads.zzazn;
import com.google.android.gms.internal.ads.zzvu;
import com.google.android.gms.internal.ads.zzvx;
import com.google.android.gms.measurement.internal.zzp;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsAnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getInstance hands back a shared holder, so a flag one test sets may still be set in a later
     * test. Each test therefore sets the flags it relies on itself.
     */
    private final AdsConfigHolder flags = AdsConfigHolder.getInstance();
    /**
     * Filled by every fake in call order. Each entry is a method name, followed by the argument
     * list when there are arguments.
     */
    private final List<String> calls = new ArrayList<>();

    /** An implementation that records each call as name[args] and answers by method name. */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type, Object... answers) {
        // answers are name/value pairs: fake(Session.class, "isActive", true) makes isActive
        // return true. An unlisted method returns null, and a proxy returning null from a
        // primitive method throws NullPointerException, so primitive getters a test relies on must
        // be listed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Example: onResume(ctx) is recorded as "onResume[ctx]". A call with no arguments
            // records just its name, because args is null then.
            calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
            // Even indexes hold method names and odd indexes hold the value to return. The first
            // matching name wins.
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) {
                    return answers[i + 1];
                }
            }
            return null;
        });
    }

    /**
     * True if any message Robolectric captured for the tag contains msg as a substring.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(msg));
    }

    @Test
    public void batteryAndAppOpenFillersWriteTheirKeys() {
        Bundle bundle = new Bundle();
        Bundle device = new Bundle();
        device.putString("model", "m");
        bundle.putBundle("device", device);
        // The battery bundle is added inside the existing device bundle, and the model check shows
        // the device bundle's other keys survive.
        new DeviceBatteryFiller(0.5, true).accept(bundle);
        Bundle battery = bundle.getBundle("device").getBundle("battery");
        assertTrue(battery.getBoolean("is_charging"));
        assertEquals(0.5, battery.getDouble("battery_level"), 0);
        assertEquals("m", bundle.getBundle("device").getString("model"));

        // With APP_OPEN_VERSION_MIN set to 3, these inputs make the filler write app_open_version
        // "2" and avo "l".
        flags.set(ConfigKeys.APP_OPEN_VERSION_MIN, 3);
        new AppOpenBundleFiller(new zzvx(2), new zzazn(3)).accept(bundle);
        assertEquals("2", bundle.getString("app_open_version"));
        assertEquals("l", bundle.getString("avo"));
    }

    @Test
    public void providersGiveFillersForTheirValues() {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "pkg";
        PackageInfo info = new PackageInfo();
        info.versionCode = 7;
        info.versionName = "1.7";
        flags.set(ConfigKeys.includeVersionName, true);
        Bundle bundle = new Bundle();
        // buildBundle returns a result whose value is the Consumer<Bundle> to apply. pn, vc and
        // vnm come from the package name and version fields, and vnm is written because
        // includeVersionName is on.
        new PackageBundleFiller(app, info).buildBundle().getResult().accept(bundle);
        assertEquals("pkg", bundle.getString("pn"));
        assertEquals(7, bundle.getInt("vc"));
        assertEquals("1.7", bundle.getString("vnm"));

        // The first supplier yields a null result instead of a filler. A supplier returning "s1"
        // gives a filler that writes key_schema.
        assertNull(new SchemaBundleSupplier(() -> "").buildBundle().getResult());
        new SchemaBundleSupplier(() -> "s1").buildBundle().getResult().accept(bundle);
        assertEquals("s1", bundle.getString("key_schema"));
        new StringSetBundleSupplier(Collections.singleton("a")).buildBundle().getResult().accept(bundle);
        assertEquals(List.of("a"), bundle.getStringArrayList("names"));

        AdRequestConfig config = new AdRequestConfig();
        config.client = new zzvx(1);
        // The ContextHolder runs tasks inline. The resulting filler keeps config.client itself, by
        // identity, as its source.
        AppOpenBundleFiller filler = new RendererProvider(new ContextHolder(Runnable::run), config, new zzazn(1)).buildBundle().getResult();
        assertSame(config.client, filler.source);
    }

    @Test
    public void qualitySignalsFillerWritesSignalsSequenceAndSession() {
        flags.set(ConfigKeys.EAGER_QUALITY_SIGNALS, false);
        flags.set(ConfigKeys.LOCKED_QUALITY_SIGNALS, true);
        Bundle signals = new Bundle();
        signals.putInt("q", 1);
        List<AdRequestInfo> reported = new ArrayList<>();
        AdRequestConfig config = new AdRequestConfig();
        config.requestInfo = new AdRequestInfo();
        // The five suppliers show up as seq_num "5", session_id "sid", a reporter collecting
        // AdRequestInfo, the nested quality_signals bundle and the request config.
        ServiceFactory factory = ServiceFactory.create(() -> "5", () -> "sid", () -> reported::add, () -> () -> signals, () -> config);
        Bundle bundle = new Bundle();
        ((Consumer<Bundle>) ((QualitySignalsBundler) factory.get()).buildBundle().getResult()).accept(bundle);
        assertEquals(1, bundle.getBundle("quality_signals").getInt("q"));
        assertEquals("5", bundle.getString("seq_num"));
        assertEquals("sid", bundle.getString("session_id"));
        // After one fill, the reporter has received config.requestInfo exactly once.
        assertEquals(List.of(config.requestInfo), reported);

        // While sessionStatus reports true, session_id is written as an empty string instead of
        // "sid". The finally block puts back a false status for later tests.
        ScionBridge.getInstance().sessionStatus = () -> true;
        try {
            ((Consumer<Bundle>) ((QualitySignalsBundler) factory.get()).buildBundle().getResult()).accept(bundle);
            assertEquals("", bundle.getString("session_id"));
        } finally {
            ScionBridge.getInstance().sessionStatus = () -> false;
        }
    }

    @Test
    public void fingerprintTaskFillsAndStoresTheSessionFingerprints() {
        AdSettings settings = ScionBridge.getRuntime().getSettings();
        // The fake info answers both fingerprint getters, and the fake session reports itself
        // active and hands out that info.
        SessionInfo info = fake(SessionInfo.class, "getFingerprint", "f1", "getVersionFingerprint", "f0");
        settings.session = fake(Session.class, "isActive", true, "getInfo", info);
        try {
            Bundle bundle = new Bundle();
            new CacheProvider(context, new ContextHolder(Runnable::run)).buildBundle().getResult().accept(bundle);
            assertEquals("f1", bundle.getString("fingerprint"));
            assertEquals("f0", bundle.getString("v_fp"));
            // The vertical fingerprint is "no_hash" here. Afterwards the settings return the
            // filled fingerprint, and the fake session has received a stop call.
            assertEquals("no_hash", bundle.getString("v_fp_vertical"));
            assertEquals("f1", settings.getFingerprint());
            assertTrue(calls.contains("stop"));
        } finally {
            // Clears the fake session so it cannot reach other tests.
            settings.session = null;
        }
    }

    @Test
    public void factoriesAndConvertersBuildFromTheirInputs() throws Exception {
        // The provider yields a three-element set, and ExecutorStringFactory keeps the very
        // Promise it was given.
        assertEquals(3, ((Set<?>) RequestStateSetProvider.create().get()).size());
        Promise<String> pending = new Promise<>();
        assertSame(pending, ((StringResultSource) ExecutorStringFactory.create(() -> pending, () -> Runnable::run).get()).result);
        int[] updates = {0};
        // The entry's executor increments the counter while the listener action does nothing. One
        // dispatch over one entry therefore counts 1, proving the executor ran once.
        Set<ListenerEntry<BoundListener>> entries = Set.of(new ListenerEntry<>(new BoundListener() { }, command -> updates[0]++));
        ((ListenerSet<?>) SetValueProviderFactory.create(() -> entries).get()).dispatch(listener -> { });
        assertEquals(1, updates[0]);

        ScionBridge.getInstance().info = "i";
        // InfoSupplier reports the info string just set on ScionBridge.
        assertEquals("i", ((InfoSignal) InfoSupplier.INSTANCE.call()).info);
        assertEquals(0, new EmptySignalProvider().getSignals(context).length());
        assertEquals("s", ((StringSignal) StringToRequestFunction.INSTANCE.apply("s").getResult()).value);
        // An empty list converts to null. A non-empty list converts to an ArrayListValue wrapping
        // the same list object.
        assertNull(ListValueConverter.INSTANCE.convert(new ArrayList<>()));
        ArrayList<Object> list = new ArrayList<>(List.of(1));
        assertSame(list, ((ArrayListValue) ListValueConverter.INSTANCE.convert(list)).list);
    }

    @Test
    public void adUnitMatcherPicksTheEffectiveUnit() throws Exception {
        // Rule one includes "ab" and excludes "abc". Rule two lists the pattern "[" before "a".
        JSONObject config = new JSONObject("{\"units\":[{\"including\":[\"ab\"],\"excluding\":[\"abc\"],"
                + "\"effective_ad_unit_id\":\"one\"},{\"including\":[\"[\",\"a\"],\"effective_ad_unit_id\":\"two\"}]}");
        flags.set(ConfigKeys.effectiveAdUnitIdEnabled, true);
        // "abd/1" passes rule one, giving "one". "abc/1" is excluded by rule one and falls to rule
        // two: "[" leads to the hasAtleastOneRegexMatch log line, yet "a" still matches, giving
        // "two". "x" matches nothing, giving "". With the flag off, even a matching unit gives "".
        assertEquals("one", AdUnitMatcher.getEffectiveAdUnitId(config, "abd/1", "units"));
        assertEquals("two", AdUnitMatcher.getEffectiveAdUnitId(config, "abc/1", "units"));
        assertTrue(logged(AppLog.TAG, "RtbAdapterMap.hasAtleastOneRegexMatch"));
        assertEquals("", AdUnitMatcher.getEffectiveAdUnitId(config, "x", "units"));
        flags.set(ConfigKeys.effectiveAdUnitIdEnabled, false);
        assertEquals("", AdUnitMatcher.getEffectiveAdUnitId(config, "abd/1", "units"));
    }

    @Test
    public void samplingReporterPingsOnlyWhenSampled() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        // Local HTTP server on a free port that records each raw query string and answers 204 with
        // no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/r", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            flags.set(ConfigKeys.reportUrl, "http://127.0.0.1:" + server.getAddress().getPort() + "/r");
            flags.set(ConfigKeys.fixedSamplingEnabled, true);
            // With fixed sampling on, a false sampling value suppresses the ping and a true value
            // sends it. Only the second dispatch reaches the server, with its space encoded as
            // %20.
            flags.set(ConfigKeys.fixedSamplingValue, false);
            new SamplingReporter(Runnable::run, ReportSink.HTTP_GET, ReportEncoder.URL_QUERY) { }.dispatch(Map.of("a", "b c"));
            flags.set(ConfigKeys.fixedSamplingValue, true);
            new SamplingReporter(Runnable::run, ReportSink.HTTP_GET, ReportEncoder.URL_QUERY) { }.dispatch(Map.of("a", "b c"));
            assertEquals(List.of("a=b%20c"), queries);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void asyncResultHolderCountsBeforeLaterCallbacks() throws Exception {
        AsyncResultHolder<String> holder = new AsyncResultHolder<>();
        // The latch lets the assertion wait up to five seconds for both callbacks, whatever thread
        // runs them.
        CountDownLatch done = new CountDownLatch(2);
        List<Object> seen = new CopyOnWriteArrayList<>();
        holder.addCallback(result -> {
            seen.add(holder.getCount());
            seen.add(result.get());
            done.countDown();
        }, () -> { });
        holder.setResult("v");
        AsyncResultHolder<String> failed = new AsyncResultHolder<>();
        failed.addCallback(result -> { }, () -> {
            seen.add(failed.getCount());
            done.countDown();
        });
        failed.setFailure();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // getCount read inside a callback is 1 after setResult and -1 after setFailure. The
        // success callback also sees the value "v".
        assertEquals(List.of(1, "v", -1), seen);
    }

    @Test
    public void listenerSetsNotifyTheirListeners() {
        flags.set(ConfigKeys.PRELOAD_NOTIFY_ENABLED, true);
        AdRequestConfig config = new AdRequestConfig();
        config.format = 1;
        config.preloadSettings = new zzvu(3);
        List<zzvu> preloads = new ArrayList<>();
        PreloadObserver observer = new PreloadObserver(Set.of(new ListenerEntry<AdEventListener>(preloads::add, Runnable::run)), config);
        // onAdLoaded alone notifies nothing. The preload settings reach the listener on execute,
        // and a second execute adds nothing, so the list holds a single entry.
        observer.onAdLoaded();
        assertTrue(preloads.isEmpty());
        observer.execute();
        observer.execute();
        assertEquals(List.of(config.preloadSettings), preloads);

        int[] updates = {0};
        // Both entries run inline: 1 plus 10 gives 11, which shows each listener was called
        // exactly once.
        new CompositeListener(Set.of(new ListenerEntry<UpdateListener>(() -> updates[0]++, Runnable::run),
                new ListenerEntry<UpdateListener>(() -> updates[0] += 10, Runnable::run))).onUpdate();
        assertEquals(11, updates[0]);
    }

    @Test
    public void adaptersRelayTheirPayloadAndContext() {
        zzatq error = new zzatq();
        new ConsumerAdapter(error).accept(fake(CallbackListener.class));
        new ContextInitializer(context).accept(fake(ContextCallback.class));
        // ConsumerAdapter passes its stored error to onError, and ContextInitializer passes its
        // context to onResume, in that order.
        assertEquals(List.of("onError[" + error + "]", "onResume[" + context + "]"), calls);
    }

    @Test
    public void refreshTimerAndExpiringTaskExpire() {
        // Fake clock starting at 1000 ms.
        long[] now = {1000};
        TimeSource clock = () -> now[0];
        RefreshTimer timer = new RefreshTimer(clock);
        // A timer that was never marked counts as expired.
        assertTrue(timer.isExpired(60000));
        // Marked at 1000 ms. At 60999 ms, 59999 ms have elapsed and the timer is not expired. At
        // 61000 ms exactly 60000 ms have elapsed and it is, so reaching the limit is enough.
        timer.markTime();
        now[0] += 59999;
        assertFalse(timer.isExpired(60000));
        now[0]++;
        assertTrue(timer.isExpired(60000));

        // Created at 61000 ms with a 500 ms limit. At 61500 ms, with 500 ms elapsed, the task is
        // not expired; at 61501 ms it is. The task only expires past its limit, unlike the timer.
        ExpiringTask<Consumer<Bundle>> task = new ExpiringTask<>(new Promise<>(), 500, clock);
        now[0] += 500;
        assertFalse(task.isExpired());
        now[0]++;
        assertTrue(task.isExpired());
    }

    @Test
    public void gmsgHandlersReactToTheirMaps() {
        List<String> events = new ArrayList<>();
        AppEventTracker tracker = new AppEventTracker((name, info) -> events.add(name + "=" + info));
        tracker.handle(null, Map.of("name", "n", "info", "i"));
        tracker.handle(null, Map.of("info", "i"));
        // The map without a name logs a warning and records nothing, so only "n=i" arrives.
        assertEquals(List.of("n=i"), events);
        assertTrue(logged(AppLog.TAG, "App event with no name parameter."));

        // getOverlay is not answered and returns null. This leaves the secondary overlay as the
        // one that gets closed.
        Playable playable = fake(Playable.class, "getCloseListener", fake(ClosableListener.class),
                "getSecondaryOverlay", fake(Overlay.class));
        new CloseOverlayHandler().handle(playable, Map.of());
        new StartStopHandler().handle(playable, Map.of("stop", ""));
        // CloseOverlayHandler asks for the close listener twice, calls onClose, then tries both
        // overlays and closes one. StartStopHandler, given a stop key, calls setPlaying(false).
        assertEquals(List.of("getCloseListener", "getCloseListener", "onClose", "getOverlay", "getSecondaryOverlay",
                "close", "setPlaying[false]"), calls);

        ScionEventHandler scion = new ScionEventHandler(context);
        scion.handle(null, Map.of("eventName", "_ai", "eventId", "7"));
        scion.handle(null, Map.of("eventName", "_zz", "eventId", "8"));
        // "_ai" is accepted and logged with its event ID, while "_zz" is rejected with the
        // unsupported-eventName log line.
        assertTrue(logged(AppLog.TAG, "Analytics event _ai eventId=7"));
        assertTrue(logged(AppLog.TAG, "logScionEvent gmsg contained unsupported eventName"));
    }

    @Test
    public void serviceAndConnectionFailuresFailTheirPromises() throws Exception {
        // Each failure path completes its Promise exceptionally with a fixed message: "no fill"
        // for NO_FILL and "Connection failed." for a failed connection.
        Promise<?> request = new ServiceCallbackAdapter(null, new zzait()).invoke(AdRequestService.NO_FILL);
        assertEquals("no fill", request.getException().getMessage());
        Promise<Object> connection = new Promise<>();
        new ConnectionFailureListener(null, connection).onConnectionFailed(new ConnectionResult());
        assertEquals("Connection failed.", connection.getException().getMessage());
        assertEquals("additional_video_csi", FeatureConstants.FEATURES[0].name);
    }

    /**
     * Reads the newest ClearcutLogger log line and checks its prefix. The text after the last
     * space is Base64-decoded as the payload bytes.
     */
    private static byte[] lastClearcutPayload(String prefix) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("ClearcutLogger");
        String msg = items.get(items.size() - 1).msg;
        assertTrue(msg, msg.startsWith(prefix));
        return Base64.getDecoder().decode(msg.substring(msg.lastIndexOf(' ') + 1));
    }

    @Test
    public void clearcutLoggerLogsExceptionClassMessageAndDuration() throws Exception {
        ClearcutEventLogger logger = ClearcutEventLogger.create(context, Runnable::run);
        // logException completes with TRUE. Its payload carries the exception class and message
        // plus the package name.
        assertEquals(Boolean.TRUE, logger.logException(42, 7, new IllegalStateException("boom")).getResult());
        String payload = new String(lastClearcutPayload("GLAS 42 "), UTF_8);
        assertTrue(payload.contains("java.lang.IllegalStateException: boom"));
        assertTrue(payload.contains(context.getPackageName()));

        // The event starts 1500 ms in the past.
        new TimedLogSink(logger).logEvent(9, System.currentTimeMillis() - 1500, "details");
        ProtoInputStream in = new ProtoInputStream(lastClearcutPayload("GLAS 9 "));
        // Stays -1 if field 2 is absent, which fails the check below.
        long duration = -1;
        while (in.nextField() != ProtoInputStream.NO_MORE_FIELDS) {
            if (in.getFieldNumber() == 2) {
                // Field 2 is read as a single int64. It must be at least 1500, and under 60000 to
                // allow for a slow run.
                duration = in.readLong(ProtoInputStream.FIELD_TYPE_INT64 | ProtoInputStream.FIELD_COUNT_SINGLE | 2);
            }
        }
        assertTrue(String.valueOf(duration), duration >= 1500 && duration < 60000);

        Promise<ClearcutLogger> noClient = new Promise<>();
        noClient.setException(new Exception());
        // With the ClearcutLogger promise already failed, logDuration completes with FALSE instead
        // of throwing.
        assertEquals(Boolean.FALSE, new ClearcutEventLogger(context, Runnable::run, noClient).logDuration(1, 5).getResult());
    }

    @Test
    public void measurementTasksFetchRunAndStore() {
        MeasurementHost host = new MeasurementHost(context);
        ServiceClient client = new ServiceClient(host);
        AtomicReference<Object> result = new AtomicReference<>();
        new ConditionalPropertiesFetcher(client, result, null, "app", "origin", new zzp()).run();
        // Without a service the fetcher stores an empty list. After a fake service is set, it
        // stores that service's answer and stamps lastUsedMillis.
        assertEquals(List.of(), result.get());
        client.service = fake(RemoteMeasurementService.class, "getConditionalProperties", List.of("p"));
        new ConditionalPropertiesFetcher(client, result, null, "app", "origin", new zzp()).run();
        assertEquals(List.of("p"), result.get());
        assertTrue(client.lastUsedMillis > 0);

        // Clearing drops the earlier fetch calls, so only the engine fake's calls remain: prepare,
        // then handleRequest with the same request.
        calls.clear();
        zzp request = new zzp();
        new ServiceActionRunnable(new MeasurementBinder(fake(MeasurementBinder.Engine.class)), request).run();
        assertEquals(List.of("prepare", "handleRequest[" + request + "]"), calls);
    }

    @Test
    public void longPreferenceCachesAndSessionTimeoutStores() {
        MeasurementHost host = new MeasurementHost(context);
        LongPreference timeout = host.getPreferenceStore().sessionTimeout;
        // The session timeout defaults to 1800000 ms.
        assertEquals(1800000L, timeout.getValue());
        host.getPreferenceStore().getPreferences().edit().putLong("session_timeout", 5L).commit();
        // Writing the preference directly leaves the value read earlier unchanged, so the value is
        // cached after the first read.
        assertEquals(1800000L, timeout.getValue());
        new SessionTimeoutTask(new MeasurementComponent(host), 60000L).run();
        assertEquals(60000L, timeout.getValue());
        // SessionTimeoutTask updates both the cached value and storage, since a fresh host also
        // reads 60000.
        assertEquals(60000L, new MeasurementHost(context).getPreferenceStore().sessionTimeout.getValue());
    }

    @Test
    public void sequenceGeneratorPayloadsCountUp() {
        SequenceGenerator generator = new SequenceGenerator();
        // Each call returns the next counter value as decimal UTF-8 text, starting at "1".
        assertEquals("1", new String(generator.generate(), UTF_8));
        assertEquals("2", new String(generator.generate(), UTF_8));
        generator.counter = Long.MAX_VALUE;
        // From Long.MAX_VALUE the next value wraps back to "1" instead of overflowing to a
        // negative number.
        assertEquals("1", new String(generator.generate(), UTF_8));
    }
}
