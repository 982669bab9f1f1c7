/*
 * Each get() fetches a fresh result promise and executor from its two providers and wraps them in
 * a new StringResultSource. create is a static shorthand for the constructor.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorStringFactory implements ProviderSource {
    public final ProviderSource<Promise<String>> resultProvider;
    public final ProviderSource<Executor> executorProvider;

    public ExecutorStringFactory(ProviderSource<Promise<String>> resultProvider, ProviderSource<Executor> executorProvider) {
        this.resultProvider = resultProvider;
        this.executorProvider = executorProvider;
    }

    public static ExecutorStringFactory create(ProviderSource<Promise<String>> resultProvider, ProviderSource<Executor> executorProvider) {
        return new ExecutorStringFactory(resultProvider, executorProvider);
    }

    @Override
    public final Object get() {
        // The result provider is queried before the executor provider on every call; nothing is
        // cached between calls.
        Promise<String> result = this.resultProvider.get();
        Executor executor = this.executorProvider.get();
        return new StringResultSource(result, executor);
    }
}
