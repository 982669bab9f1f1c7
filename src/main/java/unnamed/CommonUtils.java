/*
 * Reflection and text helpers that collapse every failure into null. Constructor and method
 * lookups feed newInstance and invoke, and a null lookup result passes through them as null.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Reflection and text helpers for the websocket pieces. Each lookup or call returns null when its
 * input is null or the reflection fails.
 */
public class CommonUtils {
    public static byte[] getBytes(String string) {
        // Encodes the string as UTF-8.
        return string == null ? null : string.getBytes(StandardCharsets.UTF_8);
    }

    public static Constructor<?> getConstructor(String className, Class<?>[] parameterTypes) {
        try {
            // Finds only public constructors. Class.forName also initializes the class, which runs
            // its static initializers.
            return Class.forName(className).getConstructor(parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Method getMethod(String className, String methodName, Class<?>[] parameterTypes) {
        try {
            return Class.forName(className).getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object newInstance(Constructor<?> constructor, Object... args) {
        if (constructor == null) return null;
        try {
            // Exceptions thrown inside the constructor also become null, so the cause of a failure
            // is lost.
            return constructor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(Method method, Object target, Object... args) {
        if (method == null) return null;
        try {
            // For a static method, target may be null. A void method also returns null, which
            // cannot be told apart from a failure.
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
