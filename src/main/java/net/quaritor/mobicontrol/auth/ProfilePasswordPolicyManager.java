package net.quaritor.mobicontrol.auth;

/**
 * Applies and reads the work profile's password policy (the device's policy is
 * PasswordPolicyManager's), and tells when the parent and profile passwords last changed.
 */
public interface ProfilePasswordPolicyManager {

    void applyProfilePolicy(PasswordPolicy passwordPolicy) throws PasswordPolicyException;

    int getActiveProfilePasswordQuality();

    PasswordPolicy getActiveProfilePolicy() throws PasswordPolicyException;

    long getParentPasswordUpdatedTime();

    long getProfilePasswordUpdatedTime();
}
