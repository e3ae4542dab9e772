package net.quaritor.mobicontrol.auth;

/**
 * Tells whether the work profile's password meets the profile policy, and keeps the persisted flag
 * that a stricter profile policy raises until a new profile password is set.
 */
public interface ProfileActivePasswordSufficiencyChecker {

    boolean isActiveProfilePasswordSufficient() throws PasswordPolicyException;

    boolean isProfilePasswordPotentiallyInsufficient();

    void setProfilePasswordPotentiallyInsufficient(boolean value);
}
