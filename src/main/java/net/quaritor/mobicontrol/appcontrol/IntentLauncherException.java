/*
 * Exception raised by intent launching that carries a Type of COMPONENT_NOT_FOUND, ILLEGAL_STATE
 * or UNKNOWN. Constructors given only a message or only a cause use UNKNOWN.
 */
package net.quaritor.mobicontrol.appcontrol;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.quaritor.mobicontrol.MobiControlException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class IntentLauncherException extends MobiControlException {

    private final Type type;

    public enum Type {

        COMPONENT_NOT_FOUND, ILLEGAL_STATE, UNKNOWN;

        /**
         * Built once from values(), so getEntries returns the constants in declaration order.
         */
        private static final EnumEntries<Type> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Type> getEntries() {
            return $ENTRIES;
        }
    }

    public final Type getType() {
        return this.type;
    }

    public IntentLauncherException(String message) {
        super(message);
        this.type = Type.UNKNOWN;
    }

    /**
     * A cause without a type has type UNKNOWN.
     */
    public IntentLauncherException(Throwable e) {
        this(e, Type.UNKNOWN);
    }

    public IntentLauncherException(Throwable e, Type exceptionType) {
        super(e);
        this.type = exceptionType;
    }

    // Falls back to Type.UNKNOWN when bit 2 of the mask is set
    public IntentLauncherException(Throwable cause, Type type, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        // The marker is ignored. A mask with the value-2 bit set, such as 2 or 3, discards the
        // given type and uses UNKNOWN, while 0 or 1 keep the given type.
        this(cause, (mask & 2) != 0 ? Type.UNKNOWN : type);
    }
}
