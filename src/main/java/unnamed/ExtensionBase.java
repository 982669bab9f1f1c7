package unnamed;

/** An extension of messages of type C with values of type T. */
public abstract class ExtensionBase<C extends ProtoStream, T> {
}
