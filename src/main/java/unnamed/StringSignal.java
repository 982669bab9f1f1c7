/*
 * Immutable holder for one string signal value.
 */
package unnamed;

/**
 * A signal carrying one string.
 */
public final class StringSignal {
    public final String value;

    public StringSignal(String value) {
        this.value = value;
    }
}
