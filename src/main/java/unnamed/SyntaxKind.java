package unnamed;

/** Values of MessageInfo.getSyntax(): the syntax a message was declared in. */
public final class SyntaxKind {
    /** proto2-style: the only syntax with extensions. */
    public static final int LEGACY = 1;
}
