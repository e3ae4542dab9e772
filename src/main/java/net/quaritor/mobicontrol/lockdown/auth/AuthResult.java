/*
 * Represents the outcome of an authentication attempt as one of two value types. A success carries
 * a single resource id. A failure carries a message resource id plus the arguments to format into
 * that message. All fields are final, so copy builds a new instance instead of changing the
 * existing one. Equality, hashing and toString are all derived from the fields, so two instances
 * with the same contents are interchangeable as map keys or in comparisons.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class AuthResult {
    private AuthResult() {
    }

    public final static class AuthResultSuccess extends AuthResult {
        private final int resId;

        public AuthResultSuccess(int resId) {
            super();
            this.resId = resId;
        }

        /**
         * A set bit 1 in mask means resId was not supplied, so the current value is kept. For
         * example, mask 1 on Success(resId=7) returns a new Success(resId=7) whatever resId is
         * passed. Mask 0 uses the passed resId. The marker argument is ignored.
         */
        public static AuthResultSuccess copy$default(AuthResultSuccess success, int resId, int mask, Object marker) {
            return success.copy((mask & 1) != 0 ? success.resId : resId);
        }

        public final int getResId() {
            return this.resId;
        }

        public final AuthResultSuccess copy(int resId) {
            return new AuthResultSuccess(resId);
        }

        /**
         * An alias of getResId; both methods read the same field.
         */
        public final int getResourceId() {
            return this.resId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Equal only to another success with the same resId. A failure never equals a success,
            // even when the ids match.
            return (obj instanceof AuthResultSuccess) && this.resId == ((AuthResultSuccess) obj).resId;
        }

        public int hashCode() {
            return Integer.hashCode(this.resId);
        }

        public String toString() {
            return "Success(resId=" + this.resId + ")";
        }
    }

    public final static class AuthResultFailure extends AuthResult {
        private final int messageResId;
        private final List<Object> formatArgs;

        public AuthResultFailure(int messageResId, List<? extends Object> formatArgs) {
            super();

            this.messageResId = messageResId;
            // The field holds the very list object the caller passed in, through an unchecked
            // cast. Any later change to that list is therefore seen by getFormatArgs, equals and
            // hashCode.
            this.formatArgs = (List<Object>) formatArgs;
        }

        public static AuthResultFailure copy$default(AuthResultFailure failure, int messageResId, List formatArgs, int mask, Object marker) {
            // Bit 1 keeps the current messageResId and bit 2 keeps the current formatArgs. For
            // example, mask 2 with messageResId 5 yields a failure with id 5 and the old argument
            // list.
            return failure.copy((mask & 1) != 0 ? failure.messageResId : messageResId, (mask & 2) != 0 ? failure.formatArgs : formatArgs);
        }

        public AuthResultFailure(int i, List formatArgs, int mask, DefaultConstructorMarker constructorMarker) {
            // Bit 2 means formatArgs was omitted, and CollectionsKt.emptyList() is used in its place.
            this(i, (mask & 2) != 0 ? CollectionsKt.emptyList() : formatArgs);
        }

        public final int getMessageResId() {
            return this.messageResId;
        }

        public final List<Object> getFormatArgs() {
            return this.formatArgs;
        }

        public final AuthResultFailure copy(int messageResId, List<? extends Object> formatArgs) {
            return new AuthResultFailure(messageResId, formatArgs);
        }

        /**
         * getArgs and getMessageId are aliases that return the same fields as getFormatArgs and
         * getMessageResId.
         */
        public final List<Object> getArgs() {
            return this.formatArgs;
        }

        public final int getMessageId() {
            return this.messageResId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AuthResultFailure)) {
                return false;
            }
            AuthResultFailure failure = (AuthResultFailure) obj;
            if (this.messageResId != failure.messageResId) {
                return false;
            }
            // The lists are compared element by element through List.equals, so two different list
            // objects with equal contents still match.
            if (!Intrinsics.areEqual(this.formatArgs, failure.formatArgs)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Combines the two fields in the same order that equals checks them. For example,
            // messageResId 2 with an empty list (hash 1) gives 2 * 31 + 1 = 63. formatArgs must be
            // non-null here, because its hashCode is called directly.
            return (Integer.hashCode(this.messageResId) * 31) + this.formatArgs.hashCode();
        }

        public String toString() {
            return "Failure(messageResId=" + this.messageResId + ", formatArgs=" + this.formatArgs + ")";
        }
    }

    /**
     * The public constructor that takes a marker just delegates to the private no-argument
     * constructor and ignores the marker.
     */
    public AuthResult(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
