package unnamed;

/** Access tag of ListFieldSchema's constructor; only null is passed. */
public final class SchemaMarker {
}
