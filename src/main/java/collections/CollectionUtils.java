package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Read-only sets that keep the order the elements are given in; a builder set is filled, then
 * handed out read-only by build.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    @SafeVarargs
    public static <T> Set<T> setOf(final T... elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }

    @SafeVarargs
    public static <T> Set<T> toSet(final T... elements) {
        return setOf(elements);
    }

    @SafeVarargs
    public static <T> Set<T> asSet(final T... elements) {
        return setOf(elements);
    }

    public static <T> Set<T> singleton(final T element) {
        return Collections.singleton(element);
    }

    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }

    public static <T> Set<T> createSetBuilder() {
        return new LinkedHashSet<>();
    }

    public static <T> Set<T> build(final Set<T> builder) {
        return Collections.unmodifiableSet(builder);
    }
}
