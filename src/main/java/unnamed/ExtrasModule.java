/*
 * Declares an empty ExtrasModule class with no fields or methods.
 */
package unnamed;

public class ExtrasModule {
}
