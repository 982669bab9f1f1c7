package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Builds client events and logs them once the clearcut client is ready.
 */
public final class ClearcutEventLogger {

    /**
     * Volatile, so a source set on any thread applies to events built afterwards.
     */
    public static volatile ClientEvent.Source sEventSource = ClientEvent.Source.UNKNOWN;
    public final Context context;
    public final Executor executor;
    public final lp4<gn3> clientFuture;

    public static void setEventSource(ClientEvent.Source source) {
        sEventSource = source;
    }

    public ClearcutEventLogger(Context context, Executor executor, lp4<gn3> clientFuture) {
        this.context = context;
        this.executor = executor;
        this.clientFuture = clientFuture;
    }

    /**
     * The client is created on the executor asynchronously; logging calls made before it exists
     * wait on the future.
     */
    public static ClearcutEventLogger create(Context context, Executor executor) {
        lp4<gn3> clientFuture = op4.c(executor, () -> new gn3(context, "GLAS", null));
        return new ClearcutEventLogger(context, executor, clientFuture);
    }

    /**
     * The event is built on the calling thread at call time; only sending waits for the client.
     * Null exception, message or details leave those fields unset.
     */
    public final lp4<Boolean> logFull(int eventCode, long totalMillis, Exception exception, String details, Map<String, String> extraInfo, String message) {
        ClientEvent.Builder builder = ClientEvent.newBuilder();
        builder.setPackageName(context.getPackageName());
        builder.setDuration(totalMillis);
        builder.setSource(sEventSource);
        if (exception != null) {
            builder.setStackTrace(StackTraces.getStackTrace(exception));
            builder.setExceptionClass(exception.getClass().getName());
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (details != null) {
            builder.setDetails(details);
        }
        // Logs the event once the clearcut client is available.
        return clientFuture.h(executor, clientTask -> {
            // The future resolves TRUE after a successful log and FALSE if the client task failed.
            if (clientTask.o()) {
                kn3 event = clientTask.k().a(((ClientEvent) builder.w()).d());
                event.c(eventCode);
                event.a();
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        });
    }

    public final lp4<Boolean> logException(int eventCode, long totalMillis, Exception exception) {
        return logFull(eventCode, totalMillis, exception, null, null, null);
    }


    public final lp4<Boolean> logWithDetails(int eventCode, long totalMillis, String details) {
        return logFull(eventCode, totalMillis, null, null, null, details);
    }

    /**
     * Uses a zero duration.
     */
    public final lp4<Boolean> logMessage(int eventCode, String details) {
        return logFull(eventCode, 0L, null, null, null, details);
    }

    public final lp4<Boolean> logWithExtras(int eventCode, long totalMillis, String details, Map<String, String> extraInfo) {
        return logFull(eventCode, totalMillis, null, details, null, null);
    }

    public final lp4<Boolean> logDuration(int eventCode, long totalMillis) {
        return logFull(eventCode, totalMillis, null, null, null, null);
    }
}
