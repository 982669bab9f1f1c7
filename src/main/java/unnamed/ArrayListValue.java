/*
 * Wraps a list as a value, keeping the caller's list itself, so later changes to that list show
 * through.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A non-empty list value.
 */
public final class ArrayListValue {
    public final ArrayList<Object> list;

    public ArrayListValue(ArrayList<Object> list) {
        this.list = list;
    }
}
