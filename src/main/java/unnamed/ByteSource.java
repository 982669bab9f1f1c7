/*
 * A marker type with no methods.
 */
package unnamed;

public interface ByteSource {
}
