/*
 * Self-comparable element that reports its kind, type and size, tests for zero and one, and has
 * combine and multiply operations.
 */
package unnamed;

public interface FieldElement<T extends FieldElement<T>> extends Comparable<T> {
    FieldKind getKind();

    FieldType getFieldType();

    int getSize();

    boolean isZero();

    boolean isOne();

    MutableMessage combine(MutableMessage polyA, MutableMessage polyB);

    MessageBuilder multiply(MessageBuilder a, MessageInstance b);
}
