/*
 * Parses text whose second space-separated field is an integer version. toString returns the text
 * unchanged.
 */
package unnamed;

public class VersionEntry {
    public final String source;
    public final int version;

    public VersionEntry(String data) {
        this.source = data;

        // Splits into at most three parts on runs of spaces. For example, "lib 12 more words"
        // gives version 12, and a single field throws.
        String[] components = data.split(" +", 3);
        if (components.length < 2) {
            throw new IllegalArgumentException();
        }
        String dependencyName = components[0];
        version = Integer.parseInt(components[1]);
        if (components.length == 3) {
            String extensions = components[2];
        }
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return source;
    }
}
