/*
 * Collects distinct pairs of a Uri and an enabled flag in a hash set, with value equality on both
 * the set and each entry. Adding the same Uri with the same flag twice keeps one entry, while the
 * same Uri with a different flag gives two.
 */
package unnamed;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class UriEntrySet {
    /**
     * getEntries returns this set itself, so callers can change it directly.
     */
    public final Set<UriEntry> entries;

    public UriEntrySet() {
        this.entries = new HashSet<>();
    }

    public void addEntry(Uri uri, boolean enabled) {
        UriEntry uriEntry = new UriEntry(uri, enabled);
        this.entries.add(uriEntry);
    }

    public Set<UriEntry> getEntries() {
        return this.entries;
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Matches on the exact class, then compares set contents regardless of insertion order.
        if (object != null && UriEntrySet.class == object.getClass()) {
            UriEntrySet that = (UriEntrySet) object;
            return this.entries.equals(that.entries);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.entries.hashCode();
    }

    public final static class UriEntry {
        public final Uri uri;
        public final boolean enabled;

        public UriEntry(Uri uri, boolean enabled) {
            this.uri = uri;
            this.enabled = enabled;
        }

        public Uri getUri() {
            return (this.uri);
        }

        public boolean getEnabled() {
            return (this.enabled);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && UriEntry.class == object.getClass()) {
                UriEntry uriEntry = (UriEntry) object;
                // Both fields must match; Uri.equals compares the string forms of the two URIs.
                return this.enabled == uriEntry.enabled && this.uri.equals(uriEntry.uri);
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Adds the flag as 1 or 0, so entries that are equal hash equally, as the HashSet
            // requires.
            return (31 * this.uri.hashCode() + (this.enabled ? 1 : 0));
        }
    }
}
