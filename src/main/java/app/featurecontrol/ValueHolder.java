package app.featurecontrol;

/**
 * A mutable container for a single value.
 *
 * @param <T> the type to store
 */
public interface ValueHolder<T> {
    void setValue(T value);

    /**
     * Null handling is left to each implementation.
     */
    T getValue();
}
