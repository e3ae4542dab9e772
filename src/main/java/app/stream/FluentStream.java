package app.stream;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.function.CurriedFunction;
import app.function.Function1;

/**
 * A sequence of items walked in order by chained operations.
 */
public final class FluentStream<T> implements Iterable<T> {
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

    public static <T> FluentStream<T> from(Iterable<T> items) {
        return of(items);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    /**
     * The results of the function on each item, in order.
     */
    public <R> FluentStream<R> map(Function1<R, ? super T> function) {
        List<R> results = new ArrayList<>();
        for (T item : items) {
            results.add(function.invoke(item));
        }
        return new FluentStream<>(results);
    }

    /**
     * Same as {@link #map}.
     */
    public <R> FluentStream<R> transform(Function1<R, ? super T> function) {
        return map(function);
    }

    /**
     * The items that the predicate accepts, in order.
     */
    public FluentStream<T> filter(Function1<Boolean, ? super T> predicate) {
        List<T> accepted = new ArrayList<>();
        for (T item : items) {
            if (Boolean.TRUE.equals(predicate.invoke(item))) {
                accepted.add(item);
            }
        }
        return new FluentStream<>(accepted);
    }

    /**
     * The items in the comparator's order; equal items keep their order.
     */
    public FluentStream<T> sorted(java.util.Comparator<? super T> comparator) {
        List<T> sortedItems = toList();
        sortedItems.sort(comparator);
        return new FluentStream<>(sortedItems);
    }

    public List<T> toList() {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * The items in an array, as Collection.toArray(array) gives them: in the given array when they
     * fit, else in a new array of its type.
     */
    public T[] toArray(T[] array) {
        return toList().toArray(array);
    }

    /**
     * The distinct items, in the order they first come.
     */
    public Set<T> toSet() {
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) {
            set.add(item);
        }
        return set;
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

    /**
     * Same as {@link #findFirst(Function1)}.
     */
    public Optional<T> firstMatch(Function1<Boolean, ? super T> predicate) {
        return findFirst(predicate);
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

    /**
     * {@link #reduce}, under the name that some callers give it.
     */
    public <R> R foldLeft(R initial, CurriedFunction<R, R, ? super T> function) {
        return reduce(initial, function);
    }
}
