/*
 * Represents one successful regex match over an input, together with its groups, and is built by
 * RegexKt after find or matches succeeds. The wrapped Matcher itself serves as the match result,
 * so group queries read its current state. next starts a fresh Matcher from the same pattern
 * instead of moving this one, which keeps this match's data unchanged. MatchGroups exposes the
 * groups as a list whose index 0 is the whole match.
 */
package kotlin.text;

import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import kotlin.collections.AbstractList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;

final class MatchSequence implements MatchStep {
    private final Matcher matcher;
    private final CharSequence input;
    private final MatchGroupCollection groups;

    final class MatchGroups extends AbstractList<MatchGroup> implements MatchGroupCollection {
        MatchGroups() {
        }

        private static final MatchGroup groupAt(MatchGroups groups, int i) {
            return groups.get(i);
        }

        @Override
        public final boolean contains(Object o1) {
            // A null argument is passed on to the list search, while any other object that is not
            // a MatchGroup returns false.
            if (o1 == null ? false : !(o1 instanceof MatchGroup)) {
                return false;
            }
            return this.containsGroup((MatchGroup) o1);
        }

        public boolean containsGroup(MatchGroup group) {
            return super.contains(group);
        }

        @Override
        public int getSize() {
            // One more than groupCount because index 0 is the whole match; for example, a pattern
            // with two groups gives size 3.
            return MatchSequence.matchResultOf(MatchSequence.this).groupCount() + 1;
        }

        // Returns null when the group did not take part in the match.
        public MatchGroup get(int i) {
            IntRange range = RegexKt.groupRange(MatchSequence.matchResultOf(MatchSequence.this), i);
            if (range.getStart().intValue() >= 0) {
                String value = MatchSequence.matchResultOf(MatchSequence.this).group(i);
                Intrinsics.checkNotNullExpressionValue(value, "group(...)");
                return new MatchGroup(value, range);
            }
            return null;
        }

        @Override
        public boolean isEmpty() {
            // The list is never empty, as group 0 always exists.
            return false;
        }

        @Override
        public Iterator<MatchGroup> iterator() {
            MatchGroups self = this;
            // Groups are produced lazily by index through get, so the iterator can yield null for
            // a group that did not match.
            return SequencesKt.map(CollectionsKt.asSequence(CollectionsKt.getIndices(this)), i -> groupAt(self, (int) i)).iterator();
        }
    }

    public MatchSequence(Matcher matcher, CharSequence input) {
        super();
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        Intrinsics.checkNotNullParameter(input, "input");
        this.matcher = matcher;
        this.input = input;
        this.groups = new MatchGroups();
    }

    public static final MatchResult matchResultOf(MatchSequence seq) {
        return seq.getMatchResult();
    }

    private final MatchResult getMatchResult() {
        return matcher;
    }

    @Override
    public IntRange getRange() {
        return RegexKt.fullRange(getMatchResult());
    }

    @Override
    public MatchStep next() {
        // An empty match advances by one character so the search cannot stall.
        int i = getMatchResult().end() + (getMatchResult().end() == getMatchResult().start() ? 1 : 0);
        // Example: an empty match at 3..3 searches again from 4; once the start index passes the
        // input length, there is no next match.
        if (i <= input.length()) {
            Matcher matcher = this.matcher.pattern().matcher(input);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            return RegexKt.findFrom(matcher, i, input);
        }
        return null;
    }
}
