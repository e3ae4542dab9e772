/*
 * Enum of permission decisions with integer codes 0 to 3; fromNativeCode and the companion's
 * fromCode map a code back by searching the cached entries.
 */
package app.catalog;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Iterator;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionDecision {
    NONE(0),
    ALLOW(1),
    DENY(2),
    PROMPT(3);

    /**
     * Entry list built once from values() and returned by every getEntries call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final PermissionDecisionCompanion Companion = new PermissionDecisionCompanion(null);

    private final int code;

    PermissionDecision(int code) {
        this.code = code;
    }

    /**
     * Static entry point that delegates to the companion instance.
     */
    public static final PermissionDecision fromNativeCode(int code) {
        return Companion.fromCode(code);
    }

    public static EnumEntries<PermissionDecision> getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return code;
    }

    public static final class PermissionDecisionCompanion {
        private PermissionDecisionCompanion() {
        }

        public /* synthetic */ PermissionDecisionCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Linear search for the first matching code, defaulting to NONE. Example: 2 gives DENY,
         * while 7 finds nothing and also gives NONE, the same result as code 0.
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
            return decision == null ? PermissionDecision.NONE : decision;
        }
    }
}
