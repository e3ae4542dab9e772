package net.quaritor.mobicontrol.preconditions;

import androidx.annotation.NonNull;

import killswitch.KillSwitch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state. This allows constructs such as
 * </p>
 *
 * <pre>
 *     public Foo(Bar bar) {
 *         this.bar = Preconditions.checkNotNull(bar);
 *     }</pre>
 *
 * <p>to be replaced with the more compact</p>
 *
 * <pre>
 *     public Foo(Bar bar) {
 *         this.bar = checkNotNull(bar);
 *     }</pre>
 *
 * <p>A failed check is always logged with its stack trace and then passed to the kill switch.
 * In test environment AssertionError will be thrown.</p>
 */
public final class Preconditions {
    /**
     * A failure is logged here before the kill switch runs, because in assert mode the switch
     * throws.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Preconditions.class);
    private static final String DEFAULT_WRONG_INDEX_MESSAGE = "Position index is wrong!";
    private static final String DEFAULT_FALSE_EXPRESSION_MESSAGE = "Expression check failed!";
    private static final String DEFAULT_NULL_POINTER_MESSAGE = "Null pointer check failed!";

    /**
     * Chosen once when the class loads, so every check uses the same mode.
     */
    private static final KillSwitch KILL_SWITCH = KillSwitchFactory.createKillSwitch();

    private Preconditions() {
    }

    public interface PairAction<T, K> {
        void accept(@NonNull T first, @NonNull K second);
    }

    public interface TripleAction<T, K, M> {
        void accept(@NonNull T first, @NonNull K second, @NonNull M last);
    }

    public interface NotNullAction<T> {
        void accept(@NonNull T element);
    }

    /**
     * Returns the checked value so callers can still branch on it. With a non-throwing kill
     * switch, fail returns and execution continues.
     */
    public static boolean checkExpression(final boolean expression, final String errorMessage) {
        if (!expression) {
            fail(errorMessage);
        }
        return expression;
    }

    public static boolean checkExpression(final boolean expression) {
        return checkExpression(expression, DEFAULT_FALSE_EXPRESSION_MESSAGE);
    }

    /**
     * Returns the element unchanged, so the call can wrap an assignment. With a non-throwing kill
     * switch, null is returned to the caller.
     */
    public static <T> T checkNotNull(final T element) {
        return checkNotNull(element, DEFAULT_NULL_POINTER_MESSAGE);
    }

    public static <T> T checkNotNull(final T element, final String message) {
        if (element == null) {
            fail(message);
        }
        return element;
    }

    public static int checkPositionIndex(final int position, final int collectionSize) {
        return checkPositionIndex(position, collectionSize, DEFAULT_WRONG_INDEX_MESSAGE);
    }

    /**
     * Passes only for 0 <= position < collectionSize. For example, with size 3, positions 0 to 2
     * pass, and 3 or -1 fail. The position is returned even when the check fails.
     */
    public static int checkPositionIndex(final int position, final int collectionSize, final String message) {
        if (position < 0 || position >= collectionSize) {
            fail(message);
        }
        return position;
    }

    public static void checkPositionIndexes(final int start, final int outerEnd, final int collectionSize) {
        checkPositionIndexes(start, outerEnd, collectionSize, DEFAULT_WRONG_INDEX_MESSAGE);
    }

    public static void checkPositionIndexes(final int start, final int outerEnd, final int collectionSize, final String message) {
        if (start >= 0 && outerEnd >= start && outerEnd <= collectionSize) {
            return;
        }
        fail(message);
    }

    /**
     * Wrapping creates a new stack trace at this call, and the given throwable is kept as its
     * cause.
     */
    public static void fail(final Throwable exception) {
        failInternal(new Exception(exception));
    }

    public static void fail(final String message) {
        failInternal(new Exception(message));
    }

    /**
     * Logging comes first so the failure is recorded even if the kill switch throws an
     * AssertionError.
     */
    private static void failInternal(final Exception e) {
        LOGGER.error("Precondition failed!", e);
        KILL_SWITCH.accept(e);
    }

    // *************************************** actIf{anyone}NotNull ***************************************

    /**
     * Calls specified action if parameter p is not null.
     *
     * @param p      Parameter which will be used for action.
     * @param action Action which will be executed if specified parameter is not null.
     * @param <T>    Parameter type.
     */
    public static <T> void actIfNotNull(final T p, final NotNullAction<T> action) {
        // The kill switch may return without throwing, so the null test below is still needed to
        // keep a null away from the action.
        checkNotNull(p);
        if (p != null) {
            action.accept(p);
        }
    }

    /**
     * Calls specified action if both parameter a and b are not null.
     *
     * @param a      First parameter which will be used for action.
     * @param b      Second parameter which will be used for action.
     * @param action Action which will be executed if both specified parameter is not null.
     * @param <T>    Parameter A type.
     * @param <K>    Parameter B type.
     */
    public static <T, K> void actIfNotNull(final T a, final K b, final PairAction<T, K> action) {
        // Each argument is checked on its own so that every null one is reported. The action runs
        // only if both are non-null.
        checkNotNull(a);
        checkNotNull(b);
        if (a != null && b != null) {
            action.accept(a, b);
        }
    }

    /**
     * Calls specified action if all parameters are not null.
     *
     * @param a      First parameter which will be used for action.
     * @param b      Second parameter which will be used for action.
     * @param c      Third parameter which will be used for action.
     * @param action Action which will be executed if all parameters are not null.
     * @param <T>    Parameter A type.
     * @param <K>    Parameter B type.
     * @param <M>    Parameter C type.
     */
    public static <T, K, M> void actIfNotNull(final T a, final K b, final M c, final TripleAction<T, K, M> action) {
        // As with two arguments, every null argument is reported, and the action is skipped if any
        // argument is null.
        checkNotNull(a);
        checkNotNull(b);
        checkNotNull(c);
        if (a != null && b != null && c != null) {
            action.accept(a, b, c);
        }
    }
}
