/*
 * A callback for named app events, each carrying optional extra text.
 */
package unnamed;

/**
 * Receives app events; info may be null.
 */
public interface AnalyticsTracker {
    void onAppEvent(String name, String info);
}
