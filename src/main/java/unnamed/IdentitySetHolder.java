/*
 * Its constructor accepts a Database and builds a set keyed by object identity.
 */
package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;

public class IdentitySetHolder {
    public IdentitySetHolder(Database database) {
        Collections.newSetFromMap(new IdentityHashMap<>());
    }
}
