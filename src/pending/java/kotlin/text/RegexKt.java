/*
 * Helpers that turn Matcher results into MatchSequence objects and IntRange values, with each
 * public function delegating to a private one.
 */
package kotlin.text;

import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class RegexKt {
    public static final MatchStep findFrom(Matcher matcher, int i, CharSequence sequence) {
        return findAt(matcher, i, sequence);
    }

    public static final MatchStep matchEntire(Matcher matcher, CharSequence sequence) {
        return matchWhole(matcher, sequence);
    }

    public static final IntRange fullRange(MatchResult result) {
        return fullRangeOf(result);
    }

    public static final IntRange groupRange(MatchResult result, int i) {
        return groupRangeOf(result, i);
    }

    public static final int combineFlags(Iterable iterable) {
        return combineFlagsOf(iterable);
    }

    private static final MatchStep findAt(Matcher matcher, int i, CharSequence sequence) {
        // find(int) resets the matcher and searches from index i; when nothing matches, the result
        // is null instead of a MatchSequence.
        if (!matcher.find(i)) {
            return null;
        }
        return new MatchSequence(matcher, sequence);
    }

    private static final MatchStep matchWhole(Matcher matcher, CharSequence sequence) {
        // Succeeds only when the whole input matches the pattern.
        if (!matcher.matches()) {
            return null;
        }
        return new MatchSequence(matcher, sequence);
    }

    private static final IntRange fullRangeOf(MatchResult result) {
        // The end is exclusive, so a match from 2 to 5 gives the range 2..4.
        return RangesKt.until(result.start(), result.end());
    }

    private static final IntRange groupRangeOf(MatchResult result, int i) {
        // For a group that did not take part, start and end are -1, which gives an empty range
        // starting at -1, the case MatchGroups.get checks for.
        return RangesKt.until(result.start(i), result.end(i));
    }

    private static final int combineFlagsOf(Iterable<? extends RegexOption> iterable) {
        int i = 0;
        Iterator<? extends RegexOption> it = iterable.iterator();
        while (it.hasNext()) {
            // Each option's value is ORed in, and an empty iterable gives 0.
            i = i | it.next().getValue();
        }
        return i;
    }
}
