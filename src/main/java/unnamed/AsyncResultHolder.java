package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps a Promise. The constructor attaches a counting callback first, so it runs before any
 * callbacks added later.
 */
@Deprecated
public class AsyncResultHolder<T> {

    public final Promise<T> future = new Promise<>();
    /**
     * Starts at zero.
     */
    public final AtomicInteger pending = new AtomicInteger(0);

    public AsyncResultHolder() {
        Promise<T> future = this.future;
        CountingCallback wrapped = new CountingCallback(this);
        FutureUtil.addCallback(future, wrapped, AdExecutors.callbackExecutor);
    }

    public static AtomicInteger getPending(AsyncResultHolder holder) {
        return holder.pending;
    }

    @Deprecated
    public final void setResult(T value)
    {

        future.set(value);
    }

    /**
     * Fails the promise with a plain Exception that carries no message.
     */
    @Deprecated
    public final void setFailure(){
        future.setException(new Exception());
    }

    @Deprecated
    public final int getCount() {
        return pending.get();
    }

    /**
     * Callbacks run on the shared ad callback executor.
     */
    @Deprecated
    public final void addCallback(
         ResultListener<T>  callback,
             ErrorListener errback
    ) {

        Promise<T> future = this.future;
        CallbackAdapter wrapped = new CallbackAdapter(this, callback, errback);
        FutureUtil.addCallback(future, wrapped, AdExecutors.callbackExecutor);
    }



}
