/*
 * Lists the audit outcomes and, through the OutcomeLookup companion, maps a numeric severity level
 * to the set of outcomes it covers.
 */
package audit;

import java.util.Set;
import kotlin.collections.SetsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum AuditOutcome {
    UNDEFINED,
    SUCCESS,
    FAILURE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final OutcomeLookup Companion = new OutcomeLookup(null);

    public static EnumEntries<AuditOutcome> getEntries() {
        return $ENTRIES;
    }

    public static final class OutcomeLookup {

        public OutcomeLookup(DefaultConstructorMarker marker) {
            this();
        }

        private OutcomeLookup() {
        }


        /**
         * Level 0 gives FAILURE, 1 gives SUCCESS, 2 gives both and 3 gives an empty set; UNDEFINED
         * is never returned.
         */
        public final Set<AuditOutcome> outcomesFor(int severityLevel) {
            return switch (severityLevel) {
                case 0 -> SetsKt.setOf(AuditOutcome.FAILURE);
                case 1 -> SetsKt.setOf(AuditOutcome.SUCCESS);
                case 2 -> SetsKt.setOf(new AuditOutcome[]{AuditOutcome.SUCCESS, AuditOutcome.FAILURE});
                case 3 -> SetsKt.emptySet();
                // Any other level, including negatives or 4, falls back to both outcomes, the same
                // as level 2.
                default ->
                        SetsKt.setOf(new AuditOutcome[]{AuditOutcome.SUCCESS, AuditOutcome.FAILURE});
            };
        }

    }

    public static final Set<AuditOutcome> getOutcomes(int i) {
        return Companion.outcomesFor(i);
    }
}
