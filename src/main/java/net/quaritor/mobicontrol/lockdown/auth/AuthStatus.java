/*
 * Represents an authentication status as either a success holding one resource id or a failure
 * holding a message resource id and its format arguments. Its fields, copy helpers, accessors,
 * equality and hashing have the same shape as AuthResult. Because the equals checks test the exact
 * nested class, a status never equals a result, even when every field matches.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class AuthStatus {

    private AuthStatus(){

    }

    public final static class AuthStatusSuccess extends AuthStatus {
        private final int resId;

        public AuthStatusSuccess(int resId) {
            super();
            this.resId = resId;
        }

        /**
         * A set bit 1 in mask keeps the current resId. For example, mask 1 on Success(resId=3)
         * copies 3, and mask 0 takes the resId argument.
         */
        public static AuthStatusSuccess copy$default(AuthStatusSuccess success, int resId, int mask, Object marker) {
            return success.copy((mask & 1) != 0 ? success.resId : resId);
        }

        public final int getResId() {
            return this.resId;
        }

        public final AuthStatusSuccess copy(int resId) {
            return new AuthStatusSuccess(resId);
        }

        /**
         * getResourceId and getResId read the same field.
         */
        public final int getResourceId() {
            return this.resId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Equality holds only between two AuthStatusSuccess objects with the same resId.
            return (obj instanceof AuthStatusSuccess) && this.resId == ((AuthStatusSuccess) obj).resId;
        }

        public int hashCode() {
            return Integer.hashCode(this.resId);
        }

        public String toString() {
            return "Success(resId=" + this.resId + ")";
        }
    }

    public final static class AuthStatusFailure extends AuthStatus {
        private final int messageResId;
        private final List<Object> formatArgs;

        public AuthStatusFailure(int messageResId, List<? extends Object> formatArgs) {
            super();

            this.messageResId = messageResId;
            // The list object is stored as passed, with no copy, so the status shares any later
            // change made to it.
            this.formatArgs = (List<Object>) formatArgs;
        }

        public static AuthStatusFailure copy$default(AuthStatusFailure failure, int messageResId, List formatArgs, int mask, Object marker) {
            // Each mask bit chooses the current value for one field: bit 1 for messageResId and
            // bit 2 for formatArgs. For example, mask 3 reproduces the original, and mask 0 uses
            // both arguments.
            return failure.copy((mask & 1) != 0 ? failure.messageResId : messageResId, (mask & 2) != 0 ? failure.formatArgs : formatArgs);
        }

        public AuthStatusFailure(int i, List formatArgs, int mask, DefaultConstructorMarker constructorMarker) {
            // Bit 2 means formatArgs was not given, so CollectionsKt.emptyList() takes its place.
            this(i, (mask & 2) != 0 ? CollectionsKt.emptyList() : formatArgs);
        }

        public final int getMessageResId() {
            return this.messageResId;
        }

        public final List<Object> getFormatArgs() {
            return this.formatArgs;
        }

        public final AuthStatusFailure copy(int messageResId, List<? extends Object> formatArgs) {
            return new AuthStatusFailure(messageResId, formatArgs);
        }

        /**
         * getArgs and getMessageId are aliases of getFormatArgs and getMessageResId.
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
            if (!(obj instanceof AuthStatusFailure)) {
                return false;
            }
            AuthStatusFailure failure = (AuthStatusFailure) obj;
            if (this.messageResId != failure.messageResId) {
                return false;
            }
            // Lists match when their elements are equal in order. An argument list that holds the
            // same items in a different order makes the failures unequal.
            if (!Intrinsics.areEqual(this.formatArgs, failure.formatArgs)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // The hash follows the fields that equals compares. For example, messageResId 4 with
            // an empty list gives 4 * 31 + 1 = 125. formatArgs must not be null.
            return (Integer.hashCode(this.messageResId) * 31) + this.formatArgs.hashCode();
        }

        public String toString() {
            return "Failure(messageResId=" + this.messageResId + ", formatArgs=" + this.formatArgs + ")";
        }
    }

    /**
     * Public entry to the private constructor. The marker argument is unused.
     */
    public AuthStatus(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
