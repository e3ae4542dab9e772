package app.util2;

/**
 * Argument and state checks that throw: NullPointerException for a null value,
 * IllegalArgumentException for a bad argument or an empty string, IllegalStateException for a
 * bad state. Each check that takes a value returns it, so it can wrap an assignment.
 */
public final class Preconditions2 {
    private Preconditions2() {
    }

    public static <T> T checkNotNull(final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(final T reference, final String message) {
        return checkNotNullWithMessage(reference, message);
    }

    public static <T> T checkNotNullWithMessage(final T reference, final String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static <T> T notNull(final T reference, final String message) {
        return checkNotNullWithMessage(reference, message);
    }

    public static <T extends CharSequence> T checkNotEmpty(final T value) {
        return checkNotEmpty(value, "Must not be null or empty.");
    }

    public static <T extends CharSequence> T checkNotEmpty(final T value, final String message) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static void checkArgument(final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(final boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
