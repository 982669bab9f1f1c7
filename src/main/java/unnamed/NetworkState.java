/*
 * An immutable set of four network flags, compared by value.
 */
package unnamed;

/** A snapshot of the active network. */
public final class NetworkState {
    public final boolean connected;
    /**
     * Filled by NetworkStateTracker from the network's validated capability.
     */
    public final boolean verified;
    public final boolean metered;
    public final boolean notRoaming;

    public NetworkState(boolean connected, boolean verified, boolean metered, boolean notRoaming) {
        this.connected = connected;
        this.verified = verified;
        this.metered = metered;
        this.notRoaming = notRoaming;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isMetered() {
        return metered;
    }

    public boolean isNotRoaming() {
        return notRoaming;
    }

    @Override
    public boolean equals(Object o) {
        // Null fails the instanceof check, so the result is false.
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState other = (NetworkState) o;
        return connected == other.connected && verified == other.verified
                && metered == other.metered && notRoaming == other.notRoaming;
    }

    @Override
    public int hashCode() {
        // Packs the flags into the bits 1, 2, 4 and 8, giving each of the 16 combinations its own
        // hash from 0 to 15; connected and metered alone give 5.
        return (connected ? 1 : 0) | (verified ? 2 : 0) | (metered ? 4 : 0) | (notRoaming ? 8 : 0);
    }
}
