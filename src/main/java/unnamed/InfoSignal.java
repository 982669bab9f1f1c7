/*
 * An immutable pair of two strings set once in the constructor; either may be null.
 */
package unnamed;

/**
 * Analytics info and extras for a request.
 */
public final class InfoSignal {
    public final String info;
    public final String extras;

    public InfoSignal(String info, String extras) {
        this.info = info;
        this.extras = extras;
    }
}
