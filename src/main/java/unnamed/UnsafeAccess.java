/*
 * Obtains the sun.misc.Unsafe instance once, when the class is initialized, and exposes offset
 * lookup plus object reads and writes by offset. A caller gets an offset from objectFieldOffset
 * first and then passes it to getObject or putObject.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/** Reads and writes object fields by offset through sun.misc.Unsafe. */
public final class UnsafeAccess {
    private static final Unsafe UNSAFE = loadUnsafe();

    private static Unsafe loadUnsafe() {
        try {
            // The instance sits in the private static field theUnsafe, so setAccessible is needed
            // to read it. Any reflective failure is rethrown as IllegalStateException during class
            // initialization.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long objectFieldOffset(Field field) {
        return UNSAFE.objectFieldOffset(field);
    }

    public static Object getObject(Object target, long offset) {
        return UNSAFE.getObject(target, offset);
    }

    public static void putObject(Object target, long offset, Object value) {
        UNSAFE.putObject(target, offset, value);
    }
}
