/*
 * Commands the authentication screen should carry out: either close itself or show a toast built
 * from a string resource id and format arguments. Closing has no data, so it is a single shared
 * instance compared by identity. A toast command is a value type whose equality and hash come from
 * its id and argument list.
 */
package net.quaritor.mobicontrol.lockdown.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class AuthUiCommand {
    private AuthUiCommand() {
    }

    public final static class AuthUiCommandCloseScreen extends AuthUiCommand {

        /**
         * The only instance, since the constructor is private. Callers use
         * AuthUiCommandCloseScreen.instance and compare against it directly.
         */
        public static final AuthUiCommandCloseScreen instance = new AuthUiCommandCloseScreen();

        private AuthUiCommandCloseScreen() {
            super();
        }

        public boolean equals(Object obj) {
            // Equality is identity with the single instance.
            return instance == obj;
        }

        public int hashCode() {
            // A fixed hash stays consistent with equals, because only one instance exists.
            return -1876905231;
        }

        public String toString() {
            return "CloseScreen";
        }
    }

    public final static class AuthUiCommandShowToast extends AuthUiCommand {
        private final int resId;
        private final List<Object> args;

        public AuthUiCommandShowToast(int resId, List<? extends Object> args) {
            super();

            this.resId = resId;
            // Keeps the caller's list object itself, so any later change to it alters this
            // command's equals, hashCode and toString.
            this.args = (List<Object>) args;
        }

        public static AuthUiCommandShowToast copy$default(AuthUiCommandShowToast showToast, int resId, List args, int mask, Object marker) {
            // Bit 1 keeps resId and bit 2 keeps args. For example, mask 2 with resId 9 gives
            // ShowToast(resId=9, args=<existing args>).
            return showToast.copy((mask & 1) != 0 ? showToast.resId : resId, (mask & 2) != 0 ? showToast.args : args);
        }

        public AuthUiCommandShowToast(int i, List args, int mask, DefaultConstructorMarker constructorMarker) {
            // Bit 2 means args was omitted, so CollectionsKt.emptyList() is used instead.
            this(i, (mask & 2) != 0 ? CollectionsKt.emptyList() : args);
        }

        public final int getResId() {
            return this.resId;
        }

        public final List<Object> getArgs() {
            return this.args;
        }

        public final AuthUiCommandShowToast copy(int resId, List<? extends Object> args) {
            return new AuthUiCommandShowToast(resId, args);
        }

        /**
         * getArgList and getResourceId duplicate getArgs and getResId.
         */
        public final List<Object> getArgList() {
            return this.args;
        }

        public final int getResourceId() {
            return this.resId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AuthUiCommandShowToast)) {
                return false;
            }
            AuthUiCommandShowToast showToast = (AuthUiCommandShowToast) obj;
            if (this.resId != showToast.resId) {
                return false;
            }
            if (!Intrinsics.areEqual(this.args, showToast.args)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // The hash matches the fields that equals compares. For example, resId 1 with an empty
            // list gives 1 * 31 + 1 = 32.
            return (Integer.hashCode(this.resId) * 31) + this.args.hashCode();
        }

        public String toString() {
            return "ShowToast(resId=" + this.resId + ", args=" + this.args + ")";
        }
    }

    public AuthUiCommand(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
