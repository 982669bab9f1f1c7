package unnamed;

import androidx.lifecycle.LifecycleOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LifecycleWrapper {

    /**
     * T must be both a LifecycleOwner and HostCallbacks. Its getCallbacks result is passed alongside
     * it.
     */
    public static <T extends LifecycleOwner & HostCallbacks> LifecycleWrapper wrap(T host) {
        return new LifecycleWrapperImpl(host, host.getCallbacks());
    }

    @Deprecated
    public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    public abstract void start();
}
