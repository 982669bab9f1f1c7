/*
 * The three ways to treat work that already exists: replace, keep or append.
 */
package unnamed;

public enum ExistingWorkPolicy {
    REPLACE,
    KEEP,
    APPEND
}
