package app.catalog;

import app.collections.k_2;

import java.util.Iterator;

/**
 * Permission decisions keyed by a stable integer code, from 0 for NONE to 3 for PROMPT.
 */
public enum PermissionDecision {
    NONE(0),
    ALLOW(1),
    DENY(2),
    PROMPT(3);

    private static final zh.a_2 $ENTRIES = zh.b_2.a(values());
    public static final PermissionDecisionCompanion Companion = new PermissionDecisionCompanion(null);

    private final int code;

    PermissionDecision(int code) {
        this.code = code;
    }

    /**
     * Unknown codes never throw; they map to NONE.
     */
    public static final PermissionDecision fromNativeCode(int code) {
        return Companion.fromCode(code);
    }

    public static zh.a_2<PermissionDecision> getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return code;
    }

    public static final class PermissionDecisionCompanion {
        private PermissionDecisionCompanion() {
        }

        public /* synthetic */ PermissionDecisionCompanion(k_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Linear search over the four entries; the first entry with an equal code wins.
         */
        public final PermissionDecision fromCode(int code) {
            Iterator<PermissionDecision> it = PermissionDecision.getEntries().iterator();
            Object element = null;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (((PermissionDecision) next).getCode() == code) {
                    element = next;
                    break;
                }
            }
            PermissionDecision decision = (PermissionDecision) element;
            // NONE doubles as the result for any code outside 0..3.
            return decision == null ? PermissionDecision.NONE : decision;
        }
    }
}
