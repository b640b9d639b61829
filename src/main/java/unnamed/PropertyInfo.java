package unnamed;

import java.lang.reflect.Method;

/**
 * A bean property accessor, read from the wrapped method.
 */
public final class PropertyInfo {

    private final Method method;

    PropertyInfo(Method method) {
        this.method = method;
    }

    /** The method's name, such as "getName" or "isEnabled". */
    String rawName() {
        return method.getName();
    }

    /** The method's return type. */
    Class<?> type() {
        return method.getReturnType();
    }

    /** The type of the method's parameter at index. */
    Class<?> parameterType(int index) {
        return method.getParameterTypes()[index];
    }
}
