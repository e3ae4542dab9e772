package net.quaritor.mobicontrol.auth;

/**
 * The password policy processor's view of the work profile: its active policy and whether the
 * profile's password meets it.
 */
public interface ProfilePasswordPolicyProcessor {

    PasswordPolicy getActiveProfilePolicy() throws PasswordPolicyException;

    boolean isActiveProfilePasswordSufficient() throws PasswordPolicyException;
}
