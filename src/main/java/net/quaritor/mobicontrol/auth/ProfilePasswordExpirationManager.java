package net.quaritor.mobicontrol.auth;

/**
 * When the work profile's password expires under the profile policy's maximum age.
 */
public interface ProfilePasswordExpirationManager {

    int daysToExpireProfile();

    boolean isProfilePasswordExpired();

    boolean isProfilePasswordExpiringSoon(int daysBeforeExpiration);
}
