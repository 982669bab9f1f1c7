/*
 * Converts an ArrayList into an ArrayListValue wrapper through one shared instance; an empty list
 * becomes null, and input of any other type fails the cast.
 */
package unnamed;

import java.util.ArrayList;

public final class ListValueConverter implements ValueConverter {
    public static final ValueConverter INSTANCE = new ListValueConverter();

    @Override
    public final Object convert(Object value) {
        ArrayList<Object> list = (ArrayList<Object>) value;
        if (list.isEmpty()) {
            return null;
        }
        return new ArrayListValue(list);
    }
}
