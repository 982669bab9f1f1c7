/*
 * Checks that UriEntrySet keeps each URI and flag pair once, treats equal parsed URIs as the same,
 * and compares and hashes by content regardless of insertion order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtobufUriEntrySetTest {
    @Test
    public void uriTriggerSetKeepsUniquePairs() {
        Uri uri = Uri.parse("content://media/1");
        UriEntrySet a = new UriEntrySet();
        a.addEntry(uri, true);
        a.addEntry(Uri.parse("content://media/1"), true);
        // The same URI with the other flag is a separate pair, so the count is 2.
        a.addEntry(uri, false);
        assertEquals(2, a.getEntryCount());
        UriEntrySet b = new UriEntrySet();
        b.addEntry(uri, false);
        b.addEntry(uri, true);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }
}
