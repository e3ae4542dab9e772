/*
 * Maps eight authentication event kinds to the fixed integer ids 1 to 8, and maps an id back to
 * its kind. getTypeId gives the id of a constant. The companion's fromTypeId looks up a constant
 * by scanning getEntries in declaration order.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Iterator;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AuthEventType {
    NFC_SCAN(1),
    AUTH_FAILED(2),
    AUTH_SUCCESS(3),
    IDP_PROVIDERS_LIST(4),
    NFC_ASSOCIATION(5),
    AUTHENTICATION_PROGRESS(6),
    DISMISS(7),
    FINISH(8);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final AuthEventTypeCompanion Companion = new AuthEventTypeCompanion(null);
    /**
     * Each id is used by only one constant, so the first match in fromTypeId is the only match. A
     * constant given an id already in use could never be returned by lookup, because an earlier
     * constant would match first.
     */
    private final int typeId;

    AuthEventType(int typeId) {
        this.typeId = typeId;
    }

    public static EnumEntries<AuthEventType> getEntries() {
        return $ENTRIES;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final static class AuthEventTypeCompanion {
        public AuthEventTypeCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private AuthEventTypeCompanion() {
        }

        // Unknown type ids fall back to FINISH
        public final AuthEventType fromTypeId(int typeId) {
            // Walks the constants in declaration order. For example, typeId 4 stops on the fourth
            // constant, IDP_PROVIDERS_LIST. An id of 0 or 9 runs the iterator to its end and
            // leaves match null.
            Iterator<AuthEventType> it = AuthEventType.getEntries().iterator();
            AuthEventType match;
            while (true) {
                if (!it.hasNext()) {
                    match = null;
                    break;
                }
                match = it.next();
                if (match.getTypeId() == typeId) {
                    break;
                }
            }

            if (match == null) {
                return FINISH;
            }
            return match;
        }
    }

}
