package audit;

import java.util.Set;

public enum AuditOutcome {
    UNDEFINED,
    SUCCESS,
    FAILURE;

    private static final zh.a_2 $ENTRIES = zh.b_2.a(values());
    public static final OutcomeLookup Companion = new OutcomeLookup(null);

    public static zh.a_2<AuditOutcome> getEntries() {
        return $ENTRIES;
    }

    public static final class OutcomeLookup {

        public OutcomeLookup(ii.k_2 marker) {
            this();
        }

        private OutcomeLookup() {
        }


        /**
         * Level 0 gives only FAILURE, 1 only SUCCESS, and 2 both. Level 3 has its own result.
         * Every other value, negatives included, gives the same set as 2.
         */
        public final Set<AuditOutcome> outcomesFor(int severityLevel) {
            return switch (severityLevel) {
                case 0 -> rh.t0_2.d(AuditOutcome.FAILURE);
                case 1 -> rh.t0_2.d(AuditOutcome.SUCCESS);
                case 2 -> rh.t0_2.i(new AuditOutcome[]{AuditOutcome.SUCCESS, AuditOutcome.FAILURE});
                case 3 -> rh.t0_2.e();
                default ->
                        rh.t0_2.i(new AuditOutcome[]{AuditOutcome.SUCCESS, AuditOutcome.FAILURE});
            };
        }

    }

    /**
     * Static shortcut to Companion.outcomesFor.
     */
    public static final Set<AuditOutcome> getOutcomes(int i) {
        return Companion.outcomesFor(i);
    }
}
