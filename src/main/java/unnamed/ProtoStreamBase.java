/*
 * Declares the default-instance accessor shared by messages and builders.
 */
package unnamed;

/** What a message and its builder share. */
public interface ProtoStreamBase {
    ProtoStream getDefaultInstanceForType();
}
