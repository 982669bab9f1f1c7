/*
 * Formats one field as a line of a message's text form, indented by the given number of spaces.
 */
package unnamed;

/** Prints fields for a message's text form. */
public final class FieldPrinter {
    /** Appends a new line, indent spaces and "name: value"; bytes are printed as quoted text. */
    public static void printField(StringBuilder sb, int indent, String name, Object value) {
        sb.append('\n');
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        sb.append(name).append(": ");
        if (value instanceof Blob) {
            // Blobs are decoded as UTF-8; other values are appended through their toString.
            sb.append('"').append(((Blob) value).toString(ProtoUtil.UTF_8)).append('"');
        } else {
            sb.append(value);
        }
    }
}
