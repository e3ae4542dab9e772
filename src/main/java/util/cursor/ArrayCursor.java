package util.cursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayCursor<E> implements Iterable<E> {

    public interface Matcher<E> {
        public boolean isMatchedBy(E item);
    }

    private final E[] items;
    private int position = 0;

    public ArrayCursor(E[] items) {
        this.items = items.clone();
    }

    public E next() {
        return position >= items.length ? null : items[position++];
    }

    @SafeVarargs
    public final <T extends Matcher<E>> E consumeMatching(T... matchers) {
        final E current = peekAt(1);
        for (T matcher : matchers) {
            if (matcher.isMatchedBy(current)) {
                return next();
            }
        }
        throw new NoMatchException(current, position, matchers);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public Iterator<E> iterator() {
        final int currentIndex = this.position;
        return new Iterator<E>() {

            private int index = currentIndex;

            @Override
            public boolean hasNext() {
                return index < items.length;
            }

            @Override
            public E next() {
                if (index >= items.length) {
                    throw new NoSuchElementException();
                }
                return items[index++];
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public E peek() {
        return peekAt(1);
    }

    public E peekAt(int offset) {
        final int peekAt = position + offset - 1;
        return peekAt < items.length ? items[peekAt] : null;
    }

    @SafeVarargs
    public final <T extends Matcher<E>> boolean currentMatchesAny(T... matchers) {
        for (T matcher : matchers) {
            if (matcher.isMatchedBy(peekAt(1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * Scans ahead in the stream until the specified terminator is found, or there are no more
     * entries in the stream.
     * </p>
     * <p>
     * If at any point up to (but not including) the position of the terminator, an
     * item is matched by any of the specified matchers, then this method immediately returns
     * with <code>true</code>.
     * </p>
     * <p>
     * If the terminator is encountered without a match being made (or the end of the stream is reached),
     * then <code>false</code> is immediately returned.
     * </p>
     *
     * @param terminator The terminator to scan up to.
     * @param matchers   The matchers.
     * @return <code>true</code> if the any matcher is matched before the terminator is found,
     * <code>false</code> otherwise.
     */
    @SafeVarargs
    public final <T extends Matcher<E>> boolean scanUntil(Matcher<E> terminator, T... matchers) {
        int offset = 1;
        while (offset <= items.length) {
            final E item = peekAt(offset);
            if (terminator.isMatchedBy(item)) {
                return false;
            }
            for (T matcher : matchers) {
                if (matcher.isMatchedBy(item)) {
                    return true;
                }
            }
            ++offset;
        }
        return false;
    }

    /**
     * <p>
     * If any items within the specified number of positions ahead of the
     * current are any of the specified matchers, then true is returned.
     * </p>
     * <p>
     * If no items are matched, false is returned.
     * </p>
     *
     * @param offset   The number of positions to look ahead.
     * @param matchers The matchers.
     * @return <code>true</code> if any item within the range is matched, <code>false</code> otherwise.
     */
    @SafeVarargs
    public final <T extends Matcher<E>> boolean matchesWithin(int offset, T... matchers) {
        for (int i = 1; i <= offset; i++) {
            E peek = peekAt(i);
            for (T matcher : matchers) {
                if (matcher.isMatchedBy(peek)) {
                    return true;
                }
            }
        }

        return false;
    }
}
