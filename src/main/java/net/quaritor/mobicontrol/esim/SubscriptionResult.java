/*
 * Closed set of eSIM operation outcomes carried by ESimOperationResult: Success, Failure with a
 * reason, waiting for the platform callback, and three states waiting on the user. The base
 * constructor is private and is reached only through the public marker constructor, which each
 * nested subclass calls with null. Stateless outcomes are singletons whose equals matches any
 * instance of the same class. WaitingUserToResolveError and Failure carry data and compare by that
 * value.
 */
package net.quaritor.mobicontrol.esim;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class SubscriptionResult {

    /**
     * Takes a marker only to reach the private constructor; the nested subclasses pass null.
     */
    public SubscriptionResult(DefaultConstructorMarker marker) {
        this();
    }

    private SubscriptionResult() {
    }

    /**
     * Outcome with a free-text reason, which the notification sender posts as the reason field.
     */
    public static final class Failure extends SubscriptionResult {
        private final String reason;

        public final String component1() {
            return this.reason;
        }

        public final Failure copy(String reason) {
            return new Failure(reason);
        }

        /**
         * Bit 1 of mask reuses failure's own reason; with mask 0 the given reason is used, and
         * marker is ignored.
         */
        public static Failure copy$default(Failure failure, String reason, int mask, Object marker) {
            if ((mask & 1) != 0) {
                reason = failure.reason;
            }
            return failure.copy(reason);
        }

        public final String getFailureReason() {
            return this.reason;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Failure)) {
                return false;
            }
            Failure failure =
                    (Failure) other;
            return Intrinsics.areEqual(this.reason, failure.reason);
        }

        public int hashCode() {
            // Needs a non-null reason or throws NullPointerException, although equals accepts null
            // reasons.
            return this.reason.hashCode();
        }

        public String toString() {
            return "Failure(reason=" + this.reason + ")";
        }

        public Failure(String reason) {
            super(null);
            this.reason = reason;
        }
    }

    public static final class Success extends SubscriptionResult {
        /**
         * Single shared instance; equals compares by type, so callers may test with either
         * instanceof or equals.
         */
        public static final Success INSTANCE = new Success();

        private Success() {
            super(null);
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Success;
        }

        public int hashCode() {
            return -829727465;
        }

        public String toString() {
            return "Success";
        }
    }

    public static final class WaitingForCallbackResult extends SubscriptionResult {
        /**
         * Returned by EuiccSubscriptionOperations while the platform's broadcast result is still
         * outstanding; it maps to the STARTED state.
         */
        public static final WaitingForCallbackResult INSTANCE = new WaitingForCallbackResult();

        private WaitingForCallbackResult() {
            super(null);
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof WaitingForCallbackResult;
        }

        public int hashCode() {
            return -562680694;
        }

        public String toString() {
            return "WaitingForCallbackResult";
        }
    }

    public static final class WaitingUserToDeleteESim extends SubscriptionResult {
        /**
         * Stateless singleton; getSubscriptionState maps it to WAITING_USER_TO_DELETE_ESIM.
         */
        public static final WaitingUserToDeleteESim INSTANCE = new WaitingUserToDeleteESim();

        private WaitingUserToDeleteESim() {
            super(null);
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof WaitingUserToDeleteESim;
        }

        public int hashCode() {
            return -1002724284;
        }

        public String toString() {
            return "WaitingUserToDeleteESim";
        }
    }

    public static final class WaitingUserToEnableESim extends SubscriptionResult {
        /**
         * Stateless singleton; getSubscriptionState maps it to WAITING_USER_TO_ENABLE_ESIM.
         */
        public static final WaitingUserToEnableESim INSTANCE = new WaitingUserToEnableESim();

        private WaitingUserToEnableESim() {
            super(null);
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof WaitingUserToEnableESim;
        }

        public int hashCode() {
            return -874080228;
        }

        public String toString() {
            return "WaitingUserToEnableESim";
        }
    }

    public static final class WaitingUserToResolveError extends SubscriptionResult {
        /**
         * Nullable: null means no value was given; otherwise it records whether
         * switch-after-download was requested.
         */
        private final Boolean switchAfterDownloadRequested;

        public WaitingUserToResolveError() {
            // Mask 1 selects the default, so the field ends up null.
            this(null, 1, null);
        }

        public final Boolean component1() {
            return this.switchAfterDownloadRequested;
        }

        public final WaitingUserToResolveError copy(Boolean switchAfterDownloadRequested) {
            return new WaitingUserToResolveError(switchAfterDownloadRequested);
        }

        /**
         * Bit 1 of mask keeps the current value; mask 0 uses the argument, which may be null.
         */
        public static WaitingUserToResolveError copy$default(WaitingUserToResolveError waitingUserToResolveError, Boolean switchAfterDownloadRequested, int mask, Object marker) {
            if ((mask & 1) != 0) {
                switchAfterDownloadRequested = waitingUserToResolveError.switchAfterDownloadRequested;
            }
            return waitingUserToResolveError.copy(switchAfterDownloadRequested);
        }

        public final Boolean getSwitchAfterDownloadRequestedOrNull() {
            return this.switchAfterDownloadRequested;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof WaitingUserToResolveError)) {
                return false;
            }
            WaitingUserToResolveError waitingUserToResolveError =
                    (WaitingUserToResolveError) other;
            return Intrinsics.areEqual(this.switchAfterDownloadRequested, waitingUserToResolveError.switchAfterDownloadRequested);
        }

        public int hashCode() {
            // A null value hashes to 0, which matches equals treating two nulls as equal.
            Boolean switchAfterDownloadRequested = this.switchAfterDownloadRequested;
            if (switchAfterDownloadRequested == null) {
                return 0;
            }
            return switchAfterDownloadRequested.hashCode();
        }

        public String toString() {
            return "WaitingUserToResolveError(switchAfterDownloadRequested=" + this.switchAfterDownloadRequested + ")";
        }

        public WaitingUserToResolveError(Boolean switchAfterDownloadRequested) {
            super(null);
            this.switchAfterDownloadRequested = switchAfterDownloadRequested;
        }

        public WaitingUserToResolveError(Boolean switchAfterDownloadRequested, int mask, DefaultConstructorMarker marker) {
            // Bit 1 of mask replaces the argument with null; for example, (TRUE, 1, null) stores
            // null, while (TRUE, 0, null) stores TRUE.
            this((mask & 1) != 0 ? null : switchAfterDownloadRequested);
        }
    }
}
