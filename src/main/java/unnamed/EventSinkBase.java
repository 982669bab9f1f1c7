/*
 * Declares one abstract method that subclasses implement to handle each native ad event.
 */
package unnamed;

/**
 * Receives native ad events.
 */
public abstract class EventSinkBase {
    public abstract void dispatchEvent(NativeAdContent event);
}
