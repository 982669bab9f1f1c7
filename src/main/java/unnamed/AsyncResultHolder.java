/*
 * Wraps a Promise that is completed with a value or with a generic failure, and lets listeners be
 * attached to its outcome. The constructor registers a CountingCallback on the callback executor,
 * and the pending counter that getCount reads is shared through getPending.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class AsyncResultHolder<T> {

    public final Promise<T> future = new Promise<>();
    public final AtomicInteger pending = new AtomicInteger(0);

    public AsyncResultHolder() {
        FutureUtil.addCallback(this.future, new CountingCallback(this), AdExecutors.callbackExecutor);
    }

    public static AtomicInteger getPending(AsyncResultHolder holder) {
        return holder.pending;
    }

    @Deprecated
    public final void setResult(T value)
    {

        future.set(value);
    }

    @Deprecated
    public final void setFailure(){
        // The failure carries a plain Exception with no message or cause.
        future.setException(new Exception());
    }

    @Deprecated
    public final int getCount() {
        return pending.get();
    }

    @Deprecated
    public final void addCallback(
         ResultListener<T>  callback,
             ErrorListener errback
    ) {

        // Listeners run on the callback executor, not on the caller's thread.
        FutureUtil.addCallback(this.future, new CallbackAdapter(this, callback, errback), AdExecutors.callbackExecutor);
    }



}
