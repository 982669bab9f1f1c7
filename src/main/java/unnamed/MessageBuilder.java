package unnamed;

/** A type named by FieldElement; nothing uses its members. */
public interface MessageBuilder {
}
