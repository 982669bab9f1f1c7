package unnamed;

/**
 * Exposes a number, a descriptor and whether the element is final.
 */
public interface SizedSource {
    boolean isFinal();

    ProtoStream getDescriptor();

    int getNumber();
}
