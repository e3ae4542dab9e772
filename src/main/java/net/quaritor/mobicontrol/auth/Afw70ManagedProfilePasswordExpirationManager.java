package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.schedule.SystemClock2;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link PasswordExpirationManager} implementation for AFW Work Policy. This class allows to run custom password expiration handling logic both in the profile context
 * and in the owner profile context.
 */
public class Afw70ManagedProfilePasswordExpirationManager extends Plus40PasswordExpirationManager implements ProfilePasswordExpirationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedProfilePasswordExpirationManager.class);

    /**
     * Instantiates a new instance of {@link Afw70ManagedProfilePasswordExpirationManager} class.
     *
     * @param devicePolicyManager the device policy manager
     * @param admin               the admin component
     * @param systemClock         the system time service
     */
    @Inject
    public Afw70ManagedProfilePasswordExpirationManager(final DevicePolicyManager devicePolicyManager,
                                                        @Admin final ComponentName admin,
                                                        final SystemClock2 systemClock) {
        super(devicePolicyManager, admin, systemClock);
    }

    /**
     * Returns the parent profile's expiration, read through the parent-profile instance of the
     * policy manager. The profile's own expiration is read only for the debug log. Any
     * RuntimeException yields 0, which isPasswordExpired treats as "no expiration set".
     */
    private long getParentPasswordExpiration(final ComponentName admin) {
        try {
            DevicePolicyManager profileDpm = getDevicePolicyManager().getParentProfileInstance(admin);
            long parentExpiration = profileDpm.getPasswordExpiration(admin);
            long profileExpiration = getDevicePolicyManager().getPasswordExpiration(admin);
            LOGGER.debug("getParentPw Parent{}, My{}", parentExpiration, profileExpiration);
            return parentExpiration;
        } catch (RuntimeException ex) {
            LOGGER.warn("Unable to get password expiration", ex);
            return 0;
        }
    }

    /**
     * Gets the number of days from today to a parent profile expiration date of the password.
     *
     * @return number of days to expire
     */
    @Override
    public int daysToExpire() {
        // This override measures against the parent password. The profile password is handled by
        // daysToExpireProfile.
        return super.daysToExpireInternal(getParentPasswordExpiration(getAdmin()));
    }

    @Override
    public int daysToExpireProfile() {
        // The super call reads the expiration for this profile's own admin, not the parent's.
        return super.daysToExpireInternal(super.getPasswordExpiration(getAdmin()));
    }

    /**
     * Is password expired.
     *
     * @return true if the password is expired otherwise false
     */
    @Override
    public boolean isPasswordExpired() {
        final long passwordExpiration = getParentPasswordExpiration(getAdmin());
        // The expiration value is masked in the log on purpose.
        LOGGER.debug("passwordExpiration: ***");
        final long currentTime = getTimeService().now();
        LOGGER.debug("currentTime: {}", currentTime);
        // 0 means no expiration is set, or the read failed, and never counts as expired.
        boolean isExpired = passwordExpiration != 0 && passwordExpiration < currentTime;
        LOGGER.debug("password expired? {}", isExpired);
        return isExpired;
    }

    /**
     * Checks if an amount of days to expire is less than or equal to the one passed to this method.
     *
     * @param daysBeforeExpiration the num of day before expiration.
     * @return whether the password is expiring or not.
     */
    @Override
    public boolean isPasswordExpiringSoon(final int daysBeforeExpiration) {
        // This.daysToExpire() uses the parent expiration. For example, with 5 days left and a
        // 7-day warning window, this returns true.
        final boolean isExpiringSoon = this.daysToExpire() <= daysBeforeExpiration;
        if (isExpiringSoon) {
            LOGGER.debug("password expires in under {} days so make an 'early warning' pending action", daysBeforeExpiration);
        }
        return isExpiringSoon;
    }

    /**
     * The super calls skip this class's parent-profile overrides and apply the base checks.
     */
    @Override
    public boolean isProfilePasswordExpired() {
        return super.isPasswordExpired();
    }

    @Override
    public boolean isProfilePasswordExpiringSoon(final int daysBeforeExpiration) {
        return super.isPasswordExpiringSoon(daysBeforeExpiration);
    }
}
