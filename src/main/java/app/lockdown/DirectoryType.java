/*
 * Maps two directory kinds to an integer code and a display name, and turns a stored code back
 * into an entry through Companion.fromValue. The lookup walks getEntries in declaration order and
 * stops at the first entry whose code matches.
 */
package app.lockdown;

import java.util.Iterator;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DirectoryType {
    SOTI_IDP(0, "Example Sign-In"),
    MS_AUTHENTICATOR(1, "MS Authenticator");

    public static EnumEntries<DirectoryType> getEntries() {
        return $ENTRIES;
    }

    public static final Companion Companion = new Companion(null);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String directoryName;

    private final int value;

    public static final class Companion {
        private Companion() {
        }

        /** Returns the entry with the given value, or SOTI_IDP when none matches. */
        public final DirectoryType fromValue(int value) {
            Iterator<DirectoryType> iterator = DirectoryType.getEntries().iterator();
            DirectoryType match = null;
            while (true) {
                if (iterator.hasNext()) {
                    DirectoryType next = iterator.next();
                    // The codes are 0 and 1, so fromValue(1) matches MS_AUTHENTICATOR on the
                    // second step and stops there.
                    if (next.getValue() == value) {
                        match = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            // Unknown codes such as 5 or -1 leave match null and fall through to SOTI_IDP, so this
            // method never returns null.
            return match == null ? DirectoryType.SOTI_IDP : match;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private DirectoryType(int value, String directoryName) {
        this.value = value;
        this.directoryName = directoryName;
    }

    public final String getDirectoryName() {
        return this.directoryName;
    }

    public final int getValue() {
        return this.value;
    }
}
