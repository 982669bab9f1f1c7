/*
 * When run, stores a new session timeout in milliseconds in the owner's preference store and logs
 * the value at debug level.
 */
package unnamed;

public final class SessionTimeoutTask implements Runnable {

    public final long timeoutMillis;

    public final MeasurementComponent owner;

    public SessionTimeoutTask(MeasurementComponent owner, long timeoutMillis) {
        this.owner = owner;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        owner.host.getPreferenceStore().sessionTimeout.setValue(timeoutMillis);
        owner.host.getLogger().debug().log("Session timeout duration set", timeoutMillis);
    }
}
