/*
 * Models whether a job's constraints hold: either the one shared ConstraintsMet instance or a
 * ConstraintsNotMet value carrying an integer reason.
 */
package app.jobs;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ConstraintState {

    /**
     * The marker argument is never read; the nested subtypes call this overload with null to reach
     * the private constructor.
     */
    public ConstraintState(DefaultConstructorMarker marker) {
        this();
    }

    private ConstraintState() {}

    public static final class ConstraintsMet extends ConstraintState {

        /**
         * The private constructor leaves the instance field below as the only ConstraintsMet, and
         * with no equals override comparison is by identity.
         */
        private ConstraintsMet() { super(null); }

        public static final ConstraintsMet instance = new ConstraintsMet();
    }

    public static final class ConstraintsNotMet extends ConstraintState {

        private final int reason;

        public ConstraintsNotMet(int reason) {
            super(null);
            this.reason = reason;
        }

        public final int getReason() {
            return this.reason;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Equality depends on the reason alone, so new ConstraintsNotMet(3) equals any other
            // ConstraintsNotMet(3).
            if (!(o instanceof ConstraintState.ConstraintsNotMet)) return false;
            ConstraintState.ConstraintsNotMet other = (ConstraintState.ConstraintsNotMet) o;
            return this.reason == other.reason;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.reason);
        }

        @Override
        public String toString() {
            return "ConstraintsNotMet(reason=" + this.reason + ")";
        }
    }

}
