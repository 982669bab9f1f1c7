/*
 * Builds client event protos and sends them through a clearcut logger whose construction runs on
 * the supplied executor. create starts that construction as a Promise. logFull fills a ClientEvent
 * with the package name, the duration, the process-wide event source and an optional exception,
 * message and details, then waits on the promise and logs the serialized bytes under the given
 * event code. The other log methods are shortcuts that pass fixed nulls or zero to logFull.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.clearcut.ClearcutLogger;

import java.util.Map;
import java.util.concurrent.Executor;

public final class ClearcutEventLogger {

    /**
     * Volatile, so a source set on one thread is seen by later logFull calls on any thread; it is
     * read once each time an event is built.
     */
    public static volatile ClientEvent.Source sEventSource = ClientEvent.Source.UNKNOWN;
    public final Context context;
    public final Executor executor;
    public final Promise<ClearcutLogger> clientFuture;

    public static void setEventSource(ClientEvent.Source source) {
        sEventSource = source;
    }

    public ClearcutEventLogger(Context context, Executor executor, Promise<ClearcutLogger> clientFuture) {
        this.context = context;
        this.executor = executor;
        this.clientFuture = clientFuture;
    }

    public static ClearcutEventLogger create(Context context, Executor executor) {
        // Client construction runs off the calling thread; if it fails, every later log call
        // resolves to false.
        Promise<ClearcutLogger> clientFuture = FutureUtil.call(executor, () -> new ClearcutLogger(context, "GLAS", null));
        return new ClearcutEventLogger(context, executor, clientFuture);
    }

    public final Promise<Boolean> logFull(int eventCode, long totalMillis, Exception exception, String details, Map<String, String> extraInfo, String message) {
        ClientEvent.Builder builder = ClientEvent.newBuilder();
        builder.setPackageName(context.getPackageName());
        builder.setDuration(totalMillis);
        builder.setSource(sEventSource);
        if (exception != null) {
            builder.setStackTrace(android.util.Log.getStackTraceString(exception));
            builder.setExceptionClass(exception.getClass().getName());
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (details != null) {
            builder.setDetails(details);
        }
        // Logs the event once the clearcut client is available.
        return clientFuture.continueWith(executor, clientTask -> {
            // The builder's fields are set before the continuation is queued, so the event carries
            // the source and values current at call time, not at the time the client becomes
            // ready.
            if (clientTask.isSuccessful()) {
                ClearcutLogger.LogEventBuilder event = clientTask.getResult().newEvent(builder.build().toByteArray());
                event.setEventCode(eventCode);
                event.log();
                return Boolean.TRUE;
            }
            // A failed client promise yields FALSE rather than passing the exception on.
            return Boolean.FALSE;
        });
    }

    public final Promise<Boolean> logException(int eventCode, long totalMillis, Exception exception) {
        return logFull(eventCode, totalMillis, exception, null, null, null);
    }


    public final Promise<Boolean> logWithDetails(int eventCode, long totalMillis, String details) {
        return logFull(eventCode, totalMillis, null, details, null, null);
    }

    public final Promise<Boolean> logMessage(int eventCode, String message) {
        // Message-only events always carry a duration of zero.
        return logFull(eventCode, 0L, null, null, null, message);
    }

    public final Promise<Boolean> logWithExtras(int eventCode, long totalMillis, String details, Map<String, String> extraInfo) {
        return logFull(eventCode, totalMillis, null, details, null, null);
    }

    public final Promise<Boolean> logDuration(int eventCode, long totalMillis) {
        return logFull(eventCode, totalMillis, null, null, null, null);
    }
}
