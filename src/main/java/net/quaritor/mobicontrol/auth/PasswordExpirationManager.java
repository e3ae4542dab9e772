package net.quaritor.mobicontrol.auth;

/**
 * When the device password expires under the password policy's maximum age.
 */
public interface PasswordExpirationManager {

    int daysToExpire();

    boolean isPasswordExpired();

    boolean isPasswordExpiringSoon(int gracePeriod);
}
