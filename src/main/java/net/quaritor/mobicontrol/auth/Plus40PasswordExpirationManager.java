/*
 * Works out password expiry from the device policy manager's expiration time for the injected
 * admin, compared against the injected clock. Each query reads the expiration again rather than
 * caching it. A failed read and "no expiration set" both come back as 0, which every path treats
 * as not expired. Passwords already past expiry are kept out of the "expiring soon" result.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.schedule.SystemClock2;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Plus40PasswordExpirationManager implements PasswordExpirationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Plus40PasswordExpirationManager.class);
    /**
     * Milliseconds in a day (86,400,000), which fits in an int, so it divides a long millisecond
     * difference directly.
     */
    protected static final int ONE_DAY = 24 * 60 * 60 * 1000;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final SystemClock2 timeService;

    @Inject
    public Plus40PasswordExpirationManager(DevicePolicyManager devicePolicyManager, @Admin ComponentName admin, SystemClock2 timeService) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.timeService = timeService;
    }

    @Override
    public int daysToExpire() {
        long passwordExpiration = getPasswordExpiration(getAdmin());
        return daysToExpireInternal(passwordExpiration);
    }

    /**
     * A zero expiration, or one already in the past, returns Integer.MAX_VALUE. Otherwise the
     * remaining milliseconds are divided by ONE_DAY and truncated. For example, 2.5 days left
     * (216,000,000 ms) gives 2, and 23 hours left gives 0.
     */
    protected int daysToExpireInternal(long passwordExpiration) {
        long currentTime = getTimeService().now();
        LOGGER.debug("currentTime = {}", currentTime);
        if (passwordExpiration > 0 && passwordExpiration >= currentTime) {
            int daysToExpire = (int) ((passwordExpiration - currentTime) / ONE_DAY);
            LOGGER.debug("daysToExpire {}", daysToExpire);
            return daysToExpire;
        } else {
            LOGGER.debug("Password has already expired so don't make an 'early warning' pending action. We expect an 'expired' pending action to be made elsewhere.");
            return Integer.MAX_VALUE; // Don't worry about old passwords. We expect an 'expired' pending action to be made elsewhere.
        }
    }

    protected ComponentName getAdmin() {
        return admin;
    }

    protected DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    /**
     * Any runtime failure from the policy manager is logged and turned into 0, the same value as
     * "no expiration", so callers never see the exception.
     */
    protected long getPasswordExpiration(ComponentName admin) {
        long passwordExpirationTime = 0l;
        try {
            passwordExpirationTime = getDevicePolicyManager().getPasswordExpiration(admin);
            LOGGER.debug("passwordExpirationTime = {}", passwordExpirationTime);
        } catch (RuntimeException e) {
            LOGGER.warn("Unable to get password expiration", e);
        }
        return passwordExpirationTime;
    }

    protected SystemClock2 getTimeService() {
        return timeService;
    }

    @Override
    public boolean isPasswordExpired() {
        long passwordExpiration = getPasswordExpiration(getAdmin());
        long passwordExpirationALL = getPasswordExpiration(null);

        LOGGER.debug("passwordExpiration: ***");
        LOGGER.debug("passwordExpiration GENERALL: *** {}", passwordExpirationALL);

        long currentTime = getTimeService().now();
        LOGGER.debug("currentTime: {}", currentTime);
        // An expiration of 0 means none is set or it could not be read, so it never counts as
        // expired.
        boolean isPasswordExpired = passwordExpiration != 0 && passwordExpiration < currentTime;
        LOGGER.debug("password expired? {}", isPasswordExpired);
        return isPasswordExpired;
    }

    @Override
    public boolean isPasswordExpiringSoon(int gracePeriod) {
        long passwordExpirationTime = getPasswordExpiration(getAdmin());
        int daysToExpire = daysToExpireInternal(passwordExpirationTime);
        // An expired or unset password yields Integer.MAX_VALUE and so is not "soon" for any grace
        // period below that. For example, 2 days left with a grace period of 3 returns true.
        boolean isExpiringSoon = daysToExpire <= gracePeriod;
        if (isExpiringSoon) {
            LOGGER.debug("password expires in under {} days so make an 'early warning' pending action", gracePeriod);
        }
        return isExpiringSoon;
    }

}
