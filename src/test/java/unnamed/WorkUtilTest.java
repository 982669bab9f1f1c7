/*
 * Plain JUnit tests, without Robolectric, of small helpers: the shared listener registry, a
 * chaining builder, a command with its two IDs, setting the SNI host name on a TLS socket,
 * version-line parsing, event-key equality, and a broadcaster that fans WebSocket events out to
 * listeners. The broadcaster test builds listeners as dynamic proxies that record each call as
 * "name method lastArgument" and can throw on every call. The order of the recorded calls shows
 * how a listener's failure is routed before the next listener runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class WorkUtilTest {

    @Test
    public void registryIsOneInstanceWithReadOnlyLiveView() {
        ListenerRegistry registry = ListenerRegistry.getInstance();
        assertSame(registry, ListenerRegistry.getInstance());
        Set<RegisteredListener> view = registry.getListeners();
        RegisteredListener listener = new RegisteredListener() { };
        // The view returned by getListeners is live: a listener added to the backing set shows up
        // in it, yet adding through the view throws.
        registry.listeners.add(listener);
        assertTrue(view.contains(listener));
        assertThrows(UnsupportedOperationException.class, () -> view.add(listener));
        // Removed again because getInstance always gives the same registry, so the listener would
        // otherwise remain for later tests.
        registry.listeners.remove(listener);
    }

    @Test
    public void builderChainsEachModuleOntoTheBuilder() {
        ComponentBuilder builder = new ComponentBuilder();
        FlagsModule flags = new FlagsModule();
        ExtrasModule extras = new ExtrasModule();
        OptionsModule options = new OptionsModule();
        ConfigModule config = new ConfigModule();
        ChainedBuilder chain = new ChainedBuilder(builder);
        // Each add returns the chain itself, while the module is stored on the wrapped builder.
        assertSame(chain, chain.addFlags(flags).addExtras(extras).addOptions(options).addConfig(config));
        assertSame(flags, builder.flags);
        assertSame(extras, builder.extras);
        assertSame(options, builder.options);
        assertSame(config, builder.config);
    }

    @Test
    public void commandCarriesItsIdsAndWrapperIsNotRetryable() {
        int[] applied = new int[2];
        Command command = new Command(3, 4) {
            @Override
            public void apply(CommandTarget target) {
                // primaryId and secondaryId carry the constructor's 3 and 4.
                applied[0] = primaryId;
                applied[1] = secondaryId;
            }
        };
        command.apply(new CommandTarget() { });
        assertEquals(3, applied[0]);
        assertEquals(4, applied[1]);
        assertFalse(new NonRetryableWrapper(new ComponentRegistry() { }).isRetryable());
    }

    /** Hands out copies of its parameters and keeps those set back, like a JDK TLS socket. */
    private static final class ParamsSocket extends SSLSocket {
        /**
         * Set only through setSSLParameters; getSSLParameters always builds a new object, so a
         * name shows up here only if the helper writes the parameters back.
         */
        List<SNIServerName> serverNames;

        @Override public SSLParameters getSSLParameters() {
            SSLParameters copy = new SSLParameters();
            if (serverNames != null) copy.setServerNames(serverNames);
            return copy;
        }
        @Override public void setSSLParameters(SSLParameters p) { serverNames = p.getServerNames(); }
        @Override public String[] getSupportedCipherSuites() { return null; }
        @Override public String[] getEnabledCipherSuites() { return null; }
        @Override public void setEnabledCipherSuites(String[] s) { }
        @Override public String[] getSupportedProtocols() { return null; }
        @Override public String[] getEnabledProtocols() { return null; }
        @Override public void setEnabledProtocols(String[] s) { }
        @Override public SSLSession getSession() { return null; }
        @Override public void addHandshakeCompletedListener(HandshakeCompletedListener l) { }
        @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener l) { }
        @Override public void startHandshake() { }
        @Override public void setUseClientMode(boolean b) { }
        @Override public boolean getUseClientMode() { return true; }
        @Override public void setNeedClientAuth(boolean b) { }
        @Override public boolean getNeedClientAuth() { return false; }
        @Override public void setWantClientAuth(boolean b) { }
        @Override public boolean getWantClientAuth() { return false; }
        @Override public void setEnableSessionCreation(boolean b) { }
        @Override public boolean getEnableSessionCreation() { return true; }
    }

    @Test
    public void sniNameIsSetOnTheTlsSocket() {
        // A fake socket: Robolectric tests in the same JVM install Conscrypt, which breaks JDK sockets.
        ParamsSocket socket = new ParamsSocket();
        SniHelper.applySniToSocket(socket, new String[]{"a.example"});
        // The single given host name must arrive as one SNIHostName.
        assertEquals(List.of(new SNIHostName("a.example")), socket.serverNames);
    }

    @Test
    public void versionEntryParsesAndRejects() {
        // Tokens are split on runs of spaces; the second token is the version and any further
        // tokens are ignored.
        assertEquals(12, new VersionEntry("lib  12 a b").getVersion());
        assertEquals(3, new VersionEntry("lib 3").getVersion());
        // A line with no second token is rejected with IllegalArgumentException; a non-numeric one
        // with NumberFormatException.
        assertThrows(IllegalArgumentException.class, () -> new VersionEntry("lib"));
        assertThrows(NumberFormatException.class, () -> new VersionEntry("lib x"));
    }

    @Test
    public void eventKeysEqualByTimestampAndCode() {
        // The timestamp is larger than Integer.MAX_VALUE; keys compare equal, with equal hashes,
        // when only the name differs, and unequal when the code or the timestamp differs.
        EventKey key = new EventKey(4294967297L, "a", 5);
        assertEquals(key, new EventKey(4294967297L, "b", 5));
        assertEquals(key.hashCode(), new EventKey(4294967297L, "b", 5).hashCode());
        assertNotEquals(key, new EventKey(4294967297L, "a", 6));
        assertNotEquals(key, new EventKey(1L, "a", 5));
    }

    private static SocketListener listener(String name, List<String> calls, WebSocket owner, boolean failing) {
        return (SocketListener) Proxy.newProxyInstance(SocketListener.class.getClassLoader(),
                new Class<?>[]{SocketListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        // equals, hashCode and toString are answered by identity and name, so the
                        // broadcaster can store proxies and removeListener can find them.
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return name;
                    }
                    // Every listener call must pass the owning socket first.
                    assertSame(owner, args[0]);
                    Object last = args[args.length - 1];
                    // A Throwable as the last argument is recorded by its message, so an error
                    // callback shows as "boom".
                    calls.add(name + " " + method.getName() + " "
                            + (last instanceof Throwable ? ((Throwable) last).getMessage() : last));
                    if (failing) {
                        throw new IllegalStateException("boom");
                    }
                    return null;
                });
    }

    @Test
    public void broadcasterFansOutAndSendsAListenersFailureToItsOnCallbackError() throws Exception {
        // createSocket only builds the socket; nothing in this test connects it.
        WebSocket owner = new WebSocketFactory().createSocket("ws://127.0.0.1:1/");
        List<String> calls = new ArrayList<>();
        SocketListener failing = listener("A", calls, owner, true);
        ListenerBroadcaster broadcaster = new ListenerBroadcaster(owner);
        broadcaster.addListener(failing);
        broadcaster.addListener(listener("B", calls, owner, false));

        broadcaster.notifyTextSent("hi");
        // A throws in onTextSent; the broadcaster passes that exception to A's onCallbackError,
        // which throws again, and still goes on to B.
        assertEquals(List.of("A onTextSent hi", "A onCallbackError boom", "B onTextSent hi"), calls);

        calls.clear();
        broadcaster.removeListener(failing);
        broadcaster.notifyStateChanged(WebSocketState.OPEN);
        // After removeListener, only B is notified.
        assertEquals(Collections.singletonList("B onStateChanged OPEN"), calls);
    }
}
