/*
 * An extension holder type parameterised by its containing ProtoStream type and value type.
 */
package unnamed;

public final class GeneratedExtensionHolder<ContainingType extends ProtoStream, Type> extends ExtensionBase<ContainingType, Type> {
}
