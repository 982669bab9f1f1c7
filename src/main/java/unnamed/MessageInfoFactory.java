/*
 * Maps a message class to its MessageInfo and says which classes it covers.
 */
package unnamed;

/** Gives the message info of the message classes it supports. */
public interface MessageInfoFactory {
    boolean isSupported(Class<?> type);

    MessageInfo messageInfoFor(Class<?> type);
}
