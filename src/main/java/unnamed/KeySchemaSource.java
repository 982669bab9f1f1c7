/*
 * A one-method contract that returns a schema string for a request.
 */
package unnamed;

/**
 * Supplies the key schema of a request.
 */
public interface KeySchemaSource {
    String getSchema();
}
