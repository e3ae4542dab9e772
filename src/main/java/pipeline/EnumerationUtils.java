package pipeline;

import app.function.Predicate2;

/**
 * Predicate helpers of the agent's collection pipelines (written from their caller, the profile
 * list, which splits the profiles into mandatory ones and the others).
 */
public final class EnumerationUtils {

    private EnumerationUtils() {
    }

    /** Accepts what the predicate refuses. */
    public static <T> Predicate2<T> not(final Predicate2<T> predicate) {
        return item -> !Boolean.TRUE.equals(predicate.invoke(item));
    }
}
