package app.stream;

import com.google.common.base.Optional;

import java.util.Arrays;

import app.function.CurriedFunction;
import app.function.Function1;

/**
 * A sequence of items walked in order by chained operations.
 */
public final class FluentStream<T> {
    private final Iterable<T> items;

    private FluentStream(Iterable<T> items) {
        this.items = items;
    }

    public static <T> FluentStream<T> of(Iterable<T> items) {
        return new FluentStream<>(items);
    }

    @SafeVarargs
    public static <T> FluentStream<T> of(T... items) {
        return new FluentStream<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> FluentStream<T> ofArray(T... items) {
        return of(items);
    }

    /**
     * The first item, in order, that the predicate accepts; absent when none does.
     */
    public Optional<T> findFirst(Function1<Boolean, ? super T> predicate) {
        for (T item : items) {
            if (Boolean.TRUE.equals(predicate.invoke(item))) {
                return Optional.of(item);
            }
        }
        return Optional.absent();
    }

    public boolean anyMatch(Function1<Boolean, ? super T> predicate) {
        return findFirst(predicate).isPresent();
    }

    /**
     * Calls the function on each item in order; its results are dropped.
     */
    public void forEach(Function1<?, ? super T> function) {
        for (T item : items) {
            function.invoke(item);
        }
    }

    /**
     * Folds the items from the left: each step gets the result so far and the next item.
     */
    public <R> R reduce(R initial, CurriedFunction<R, R, ? super T> function) {
        R result = initial;
        for (T item : items) {
            result = function.apply(result, item);
        }
        return result;
    }
}
