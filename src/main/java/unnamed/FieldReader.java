package unnamed;

/** Source of fields to merge into a message. */
public interface FieldReader {
}
