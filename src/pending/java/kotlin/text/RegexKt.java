package kotlin.text;

import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public final class RegexKt {
    public static final MatchStep findFrom(Matcher matcher, int i, CharSequence sequence) {
        return findAt(matcher, i, sequence);
    }

    public static final MatchStep matchEntire(Matcher matcher, CharSequence sequence) {
        return matchWhole(matcher, sequence);
    }

    public static final oi.c_2 fullRange(MatchResult result) {
        return fullRangeOf(result);
    }

    public static final oi.c_2 groupRange(MatchResult result, int i) {
        return groupRangeOf(result, i);
    }

    public static final int combineFlags(Iterable iterable) {
        return combineFlagsOf(iterable);
    }

    private static final MatchStep findAt(Matcher matcher, int i, CharSequence sequence) {
        if (!matcher.find(i)) {
            return null;
        }
        return new MatchSequence(matcher, sequence);
    }

    private static final MatchStep matchWhole(Matcher matcher, CharSequence sequence) {
        if (!matcher.matches()) {
            return null;
        }
        return new MatchSequence(matcher, sequence);
    }

    private static final oi.c_2 fullRangeOf(MatchResult result) {
        return oi.g_2.k(result.start(), result.end());
    }

    private static final oi.c_2 groupRangeOf(MatchResult result, int i) {
        return oi.g_2.k(result.start(i), result.end(i));
    }

    private static final int combineFlagsOf(Iterable<? extends RegexOption> iterable) {
        int i = 0;
        Iterator<? extends RegexOption> it = iterable.iterator();
        while (it.hasNext()) {
            i = i | it.next().getValue();
        }
        return i;
    }
}
