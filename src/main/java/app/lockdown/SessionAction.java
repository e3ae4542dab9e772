/*
 * Maps login and logout actions to the integer codes 1 and 2, and converts a code back to an entry
 * through Companion.fromValue. The lookup walks getEntries in declaration order and stops at the
 * first match.
 */
package app.lockdown;

import java.util.Iterator;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SessionAction {
    LOGIN(1),
    LOGOUT(2);

    public static EnumEntries<SessionAction> getEntries() {
        return $ENTRIES;
    }

    public static final Companion Companion = new Companion(null);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int value;

    public static final class Companion {
        private Companion() {
        }

        /** Returns the entry with the given value, or null when none matches. */
        public final SessionAction fromValue(int value) {
            Iterator<SessionAction> iterator = SessionAction.getEntries().iterator();
            SessionAction match = null;
            while (true) {
                if (iterator.hasNext()) {
                    SessionAction next = iterator.next();
                    // fromValue(2) passes LOGIN, matches LOGOUT on the second step and stops
                    // there.
                    if (next.getValue() == value) {
                        match = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            // Unlike DirectoryType.fromValue, there is no fallback here, so any code other than 1
            // or 2, including 0, returns null and callers must handle that.
            return match;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private SessionAction(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
