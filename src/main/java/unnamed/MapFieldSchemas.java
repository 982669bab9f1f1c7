/*
 * Offers one shared lite instance with no behaviour; full returns null, so callers must cope with
 * a missing full variant.
 */
package unnamed;

/** Handles map fields for FieldLayoutSchema; without a field table no map field is reached. */
public final class MapFieldSchemas {
    private static final MapFieldSchemas LITE = new MapFieldSchemas();

    public static MapFieldSchemas lite() {
        return LITE;
    }

    /** There is no full runtime here (see SchemaHelpers.fullUnknownFieldSchema). */
    public static MapFieldSchemas full() {
        return null;
    }
}
