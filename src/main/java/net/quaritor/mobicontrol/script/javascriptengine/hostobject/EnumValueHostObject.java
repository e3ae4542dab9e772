package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * One constant of a Java enum as a JavaScript value. It reads as the constant's name in string
 * contexts, and two values of the same constant are equal in JavaScript, with == and with ===.
 *
 * @param <E> type of Java enum
 */
public class EnumValueHostObject<E extends Enum<E>> extends ScriptableObject implements Wrapper {

    private final E value;

    public EnumValueHostObject(final E value) {
        this.value = value;
        preventExtensions();
    }

    @Override
    public E unwrap() {
        return value;
    }

    @Override
    public String getClassName() {
        return value.getDeclaringClass().getSimpleName();
    }

    @Override
    public Object getDefaultValue(final Class<?> typeHint) {
        return value.name();
    }

    /**
     * Compared with another enum value, equal when both are the same constant; compared with
     * anything else, as its name (the default value).
     */
    @Override
    protected Object equivalentValues(final Object other) {
        return other instanceof EnumValueHostObject ? Boolean.valueOf(equals(other)) : NOT_FOUND;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof EnumValueHostObject && ((EnumValueHostObject<?>) other).value == value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.name();
    }
}
