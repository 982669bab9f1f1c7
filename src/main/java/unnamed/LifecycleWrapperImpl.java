/*
 * Stores a lifecycle owner and a callbacks object and records whether start was called; start only
 * sets the flag, and dump prints the host together with that flag.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/** Keeps a lifecycle host with its callbacks and whether it was started. */
public final class LifecycleWrapperImpl extends LifecycleWrapper {
    public final LifecycleOwner host;
    public final Object callbacks;
    /**
     * False until start is called; nothing here resets it.
     */
    public boolean started;

    public LifecycleWrapperImpl(LifecycleOwner host, Object callbacks) {
        this.host = host;
        this.callbacks = callbacks;
    }

    @Deprecated
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.println("LifecycleWrapper{host=" + host + " started=" + started + "}");
    }

    @Override
    public void start() {
        started = true;
    }
}
