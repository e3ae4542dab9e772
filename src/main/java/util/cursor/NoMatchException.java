package util.cursor;

import java.util.Arrays;

/**
 * Thrown by {@link ArrayCursor#consumeMatching} when none of the given matchers matches the current
 * item (written from that caller: the item, its position and the matchers tried).
 */
public class NoMatchException extends RuntimeException {
    public NoMatchException(Object item, int position, Object[] matchers) {
        super("No matcher of " + Arrays.toString(matchers) + " matches " + item + " at position " + position);
    }
}
