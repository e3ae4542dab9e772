package app.util2;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Looks enum constants up by their exact constant name, and turns constants back into names.
 * The lookups are one rule under the names that the enums of the agent call: an unknown or null
 * name gives absent.
 */
public final class Enums {

    private Enums() {
    }

    public static <T extends Enum<T>> Optional<T> getIfPresent(Class<T> enumClass, String name) {
        if (name == null) {
            return Optional.absent();
        }
        return com.google.common.base.Enums.getIfPresent(enumClass, name);
    }

    public static <T extends Enum<T>> Optional<T> fromName(Class<T> enumClass, String name) {
        return getIfPresent(enumClass, name);
    }

    public static <T extends Enum<T>> Optional<T> forName(Class<T> enumClass, String name) {
        return getIfPresent(enumClass, name);
    }

    public static <T extends Enum<T>> Optional<T> lookup(Class<T> enumClass, String name) {
        return getIfPresent(enumClass, name);
    }

    public static <T extends Enum<T>> Optional<T> optionalValueOf(Class<T> enumClass, String name) {
        return getIfPresent(enumClass, name);
    }

    /**
     * The constant names, in the collection's order.
     */
    public static Set<String> toNames(Collection<? extends Enum<?>> constants) {
        final Set<String> names = new LinkedHashSet<>();
        for (Enum<?> constant : constants) {
            names.add(constant.name());
        }
        return names;
    }
}
