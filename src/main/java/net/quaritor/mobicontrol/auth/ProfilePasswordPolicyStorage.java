package net.quaritor.mobicontrol.auth;

/**
 * The stored password policies of a device with a work profile: the device's (parent) policy of
 * PasswordPolicyStorage and the work profile's own policy.
 */
public interface ProfilePasswordPolicyStorage extends PasswordPolicyStorage {

    boolean isProfilePolicyAvailable();

    PasswordPolicy readProfilePolicy();
}
