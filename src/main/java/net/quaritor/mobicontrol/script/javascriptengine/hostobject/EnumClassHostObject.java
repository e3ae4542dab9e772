/*
 * Exposes a Java enum to scripts as an object named after the enum's leaf class name. It holds one
 * property per constant, each an EnumValueHostObject wrapper, and can test whether a wrapped value
 * belongs to this enum.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import org.mozilla.javascript.Scriptable;

/**
 * Host object exposing the constants of a Java enum as JavaScript properties.
 *
 * @param <E> type of Java enum
 */
public class EnumClassHostObject<E extends Enum<E>> extends BaseHostObject {

    private final Class<E> clazz;

    public EnumClassHostObject(final Class<E> clazz) {
        super(extractLeafClassName(clazz.getName()));
        this.clazz = clazz;
    }

    private EnumValueHostObject createEnumValue(final E enumValue) {
        return new EnumValueHostObject<>(enumValue);
    }

    /**
     * Keeps the text after the last dot. For a nested enum a.b.Outer$Kind this gives Outer$Kind,
     * and a name without dots is returned whole.
     */
    private static String extractLeafClassName(final String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Constants are defined after the base member collection, and each one gets a new wrapper.
     */
    @Override
    void initJavaScriptApiInternal(final int nesting, final Class<?> clazz, final Scriptable parent) {
        super.initJavaScriptApiInternal(nesting, clazz, parent);

        for (final E value : this.clazz.getEnumConstants()) {
            defineProperty(value.name(), createEnumValue(value), EMPTY);
        }
    }

    /**
     * True when the wrapped value's runtime class is this enum class or a subclass of it.
     */
    public boolean isAssignableFromEnumValue(final EnumValueHostObject<?> enumValueHostObject) {
        return clazz.isAssignableFrom(enumValueHostObject.unwrap().getClass());
    }
}
