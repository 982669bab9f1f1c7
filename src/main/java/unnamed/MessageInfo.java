/*
 * Three read-only queries that a schema makes about one message class; implementations supply the
 * answers.
 */
package unnamed;

/**
 * Describes a message class to its schema: whether it has the special (message-set) layout, its
 * prototype (the default instance) and the syntax it was declared in (see SyntaxKind).
 */
public interface MessageInfo {
    boolean hasSpecialLayout();

    ProtoStream getPrototype();

    int getSyntax();
}
