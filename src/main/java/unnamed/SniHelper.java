/*
 * Sets Server Name Indication host names on SSL sockets through reflection. Class initialization
 * looks up the SNIHostName(String) constructor and SSLParameters.setServerNames(List).
 * applySniToSocket wraps each host in an SNIHostName, sets that list on the socket's parameters
 * and writes the parameters back to the socket.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class SniHelper {
    static {
        try {
            // Exceptions are printed rather than rethrown, so loading the class goes on even if
            // the lookup fails.
            initReflection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Constructor<?> sniHostNameConstructor;
    public static Method setServerNamesMethod;

    public static Object createSniHostName(String hostname) {
        return CommonUtils.newInstance(sniHostNameConstructor, hostname);
    }

    /**
     * One SNIHostName per host, in array order; hosts must be non-null here.
     */
    public static List<Object> createSniHostNames(String[] hosts) {
        List<Object> list = new ArrayList<>(hosts.length);
        for (String host : hosts) {
            list.add(createSniHostName(host));
        }
        return list;
    }

    public static void initReflection() {
        sniHostNameConstructor = CommonUtils.getConstructor("javax.net.ssl.SNIHostName", new Class[]{String.class});
        setServerNamesMethod = CommonUtils.getMethod("javax.net.ssl.SSLParameters", "setServerNames", new Class[]{List.class});
    }

    public static void applySniToSocket(Socket socket, String[] hosts) {
        // A plain socket, a null host array or null parameters each return without changing
        // anything.
        if (!(socket instanceof SSLSocket)) return;
        if (hosts == null) return;
        SSLParameters sslParameters = ((SSLSocket) socket).getSSLParameters();
        if (sslParameters == null) return;
        applySniToParameters(sslParameters, hosts);
        ((SSLSocket) socket).setSSLParameters(sslParameters);
    }

    public static void applySniToParameters(SSLParameters params, String[] hosts) {
        // The whole list is passed as the single List argument of setServerNames on params.
        CommonUtils.invoke(setServerNamesMethod, params, createSniHostNames(hosts));
    }
}
