package app.arrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Reads arrays, such as the arguments of a command, without index errors: an index past the end
 * gives null.
 */
public final class ArgumentsUtils {

    private ArgumentsUtils() {
    }

    public static <T> T getOrNull(final T[] array, final int index) {
        return index >= 0 && index < array.length ? array[index] : null;
    }

    public static <T> T getArgument(final T[] array, final int index) {
        return getOrNull(array, index);
    }

    public static <T> T getFirst(final T[] array) {
        return getOrNull(array, 0);
    }

    public static <T> int lastIndex(final T[] array) {
        return array.length - 1;
    }

    public static <T> int indexOf(final T[] array, final T element) {
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], element)) {
                return i;
            }
        }
        return -1;
    }

    public static <T> boolean contains(final T[] array, final T element) {
        return indexOf(array, element) >= 0;
    }

    // A copy; null gives an empty list.
    public static <T> List<T> toList(final T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    // A view of the array.
    public static <T> List<T> asList(final T[] array) {
        return Arrays.asList(array);
    }

    // All but the first count elements.
    public static <T> List<T> drop(final T[] array, final int count) {
        if (count >= array.length) {
            return Collections.emptyList();
        }
        return new ArrayList<>(Arrays.asList(array).subList(Math.max(count, 0), array.length));
    }

    // All but the last count elements.
    public static <T> List<T> dropLast(final T[] array, final int count) {
        if (count >= array.length) {
            return Collections.emptyList();
        }
        return new ArrayList<>(Arrays.asList(array).subList(0, array.length - Math.max(count, 0)));
    }
}
