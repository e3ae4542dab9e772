/*
 * Answers three yes/no questions for the expired-password flow. The first is whether the reminder
 * interval has passed since the last skip. The second is whether the device admin reports the
 * password as expired. The third is whether the user has used up the allowed skips. Skip data
 * comes from AuthPasswordExpiredStorage and the time from the injected clock; the class holds no
 * state of its own.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.schedule.SystemClock2;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthPasswordExpiredHelper {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthPasswordExpiredHelper.class);
    private final ComponentName deviceAdmin;
    private final DevicePolicyManager devicePolicyManager;
    private final AuthPasswordExpiredStorage authPasswordExpiredStorage;
    private final SystemClock2 timeService;

    @Inject
    public AuthPasswordExpiredHelper(@Admin ComponentName deviceAdmin, DevicePolicyManager devicePolicyManager, AuthPasswordExpiredStorage authPasswordExpiredStorage, SystemClock2 timeService) {
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
        this.authPasswordExpiredStorage = authPasswordExpiredStorage;
        this.timeService = timeService;
    }

    public final boolean isLastSkipTimeOver() {
        boolean isLastSkipTimeOver;
        long lastSkipTime = this.authPasswordExpiredStorage.getLastSkipTime();
        long now = this.timeService.now();
        // Example: last skip 1000, interval 600. At now 1600 the difference 600 >= 600 gives true;
        // at 1599 it gives false.
        if (now - lastSkipTime >= this.authPasswordExpiredStorage.getReminderInterval()) {
            isLastSkipTimeOver = true;
        } else {
            isLastSkipTimeOver = false;
        }
        LOGGER.debug("Last skip time over: " + isLastSkipTimeOver + ", last skip time: " + lastSkipTime + ", current time: " + now);
        return isLastSkipTimeOver;
    }

    public final boolean isPasswordExpired() {
        try {
            long expirationTime = this.devicePolicyManager.getPasswordExpiration(this.deviceAdmin);
            // Zero means no expiration is set, so it never counts as expired. The expiration is
            // wall-clock time, so it is compared with System.currentTimeMillis rather than the
            // injected clock.
            boolean passwordExpired = expirationTime != 0 && System.currentTimeMillis() >= expirationTime;
            LOGGER.debug("Password expired=" + passwordExpired + ", expirationTime=" + expirationTime);
            return passwordExpired;
        } catch (Exception e) {
            // Any failure while querying is logged and reported as not expired.
            LOGGER.error("Got exception while checking password is expired", e);
            return false;
        }
    }

    public final boolean isSkipLimitExceeded() {
        int maxSkip = this.authPasswordExpiredStorage.getConfiguredSkipLimit();
        int used = this.authPasswordExpiredStorage.getUsedSkips();
        LOGGER.debug("Configured skip limit: " + maxSkip + ", used: " + used);
        // Example: limit 3 with 3 used gives true, and 2 used gives false. A limit of 0 or below
        // gives true at once, so no skip is allowed.
        return maxSkip <= 0 || used >= maxSkip;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
