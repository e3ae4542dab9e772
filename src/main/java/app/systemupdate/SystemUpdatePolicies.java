/*
 * Static helpers that turn a SystemUpdateType and an install window into a platform
 * SystemUpdatePolicy, and that give readable names to freeze period validation error codes for
 * logs.
 */
package app.systemupdate;

import android.app.admin.SystemUpdatePolicy;

import java.util.Optional;

final class SystemUpdatePolicies {

    private SystemUpdatePolicies() {
    }

    /**
     * TYPE_DEFAULT returns an empty Optional, meaning no policy. TYPE_UNKNOWN has no case, so it
     * falls through the switch and is rejected with an exception.
     */
    static Optional<SystemUpdatePolicy> createPolicy(SystemUpdateType type, int start, int end) throws SystemUpdatePolicyException {
        switch (type) {
        case TYPE_INSTALL_AUTOMATIC:
            return Optional.ofNullable(SystemUpdatePolicy.createAutomaticInstallPolicy());

        case TYPE_DEFAULT:
            return Optional.empty();

        case TYPE_INSTALL_WINDOWED:
            return createWindowedPolicy(start, end);

        case TYPE_POSTPONE:
            return Optional.ofNullable(SystemUpdatePolicy.createPostponeInstallPolicy());
        }

        throw new SystemUpdatePolicyException("Unknown system update policy type");
    }

    /**
     * start and end are minutes after midnight, so 120 and 240 give a window from 02:00 to 04:00;
     * values the platform rejects surface as SystemUpdatePolicyException.
     */
    private static Optional<SystemUpdatePolicy> createWindowedPolicy(int start, int end) throws SystemUpdatePolicyException {
        try {
            return Optional.ofNullable(SystemUpdatePolicy.createWindowedInstallPolicy(start, end));
        } catch (IllegalArgumentException e) {
            throw new SystemUpdatePolicyException(e);
        }
    }

    /**
     * Used only for log text; any code not listed maps to ERROR_UNKNOWN.
     */
    static String describeError(int errorCode) {
        switch (errorCode) {
            case SystemUpdatePolicy.ValidationFailedException.ERROR_DUPLICATE_OR_OVERLAP:
                return "ERROR_DUPLICATE_OR_OVERLAP";
            case SystemUpdatePolicy.ValidationFailedException.ERROR_NEW_FREEZE_PERIOD_TOO_LONG:
                return "ERROR_NEW_FREEZE_PERIOD_TOO_LONG";
            case SystemUpdatePolicy.ValidationFailedException.ERROR_NEW_FREEZE_PERIOD_TOO_CLOSE:
                return "ERROR_NEW_FREEZE_PERIOD_TOO_CLOSE";
            case SystemUpdatePolicy.ValidationFailedException.ERROR_COMBINED_FREEZE_PERIOD_TOO_LONG:
                return "ERROR_COMBINED_FREEZE_PERIOD_TOO_LONG";
            case SystemUpdatePolicy.ValidationFailedException.ERROR_COMBINED_FREEZE_PERIOD_TOO_CLOSE:
                return "ERROR_COMBINED_FREEZE_PERIOD_TOO_CLOSE";
            default:
                return "ERROR_UNKNOWN";
        }
    }
}
