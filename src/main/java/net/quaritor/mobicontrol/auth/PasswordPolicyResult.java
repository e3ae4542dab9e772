/*
 * Carries whether a password policy apply was satisfactory and, on failure, a string key plus
 * format arguments for the message. Successes carry no key, so getPasswordFailedReason returns an
 * empty string for them. Failures resolve the key through the given retriever with the stored
 * arguments.
 */
package net.quaritor.mobicontrol.auth;

import strings.StringRetriever;
import strings.StringKey;

/**
 * Contains overall password policy apply result and a {@link StringKey} for the failure message.
 */
public final class PasswordPolicyResult {

    private final boolean satisfactory;

    private final StringKey reasonId;

    private final Object[] reasonArgs;

    private PasswordPolicyResult(final boolean satisfactory, final StringKey reasonId, final Object... reasonArgs) {
        this.satisfactory = satisfactory;
        this.reasonId = reasonId;
        this.reasonArgs = reasonArgs;
    }

    public static PasswordPolicyResult getFailure(final StringKey reasonId, final Object... extraInfo) {
        return new PasswordPolicyResult(false, reasonId, extraInfo);
    }

    public static PasswordPolicyResult getSuccess() {
        return new PasswordPolicyResult(true, null, null);
    }

    public String getPasswordFailedReason(final StringRetriever stringRetriever) {
        return (reasonId == null) ? "" : stringRetriever.getString(reasonId, reasonArgs);
    }

    public boolean isSatisfactory() {
        return satisfactory;
    }

}
