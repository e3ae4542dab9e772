/*
 * Enforces the chosen LocationMode through DevicePolicyManager user restrictions on both the
 * admin's profile and its parent profile. DISABLED adds the no_config_location and
 * no_share_location restrictions on the parent profile and then on the admin's own profile. The
 * three location modes and NOT_IMPOSED clear the same two restrictions on both profiles. Any other
 * value, null included, throws. All other behaviour comes from AfwCertifiedSetLocationMode.
 */
package net.quaritor.mobicontrol.featurecontrol;

import app.location.LocationPolicyManager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.broadcast.ReceiverRegistrar;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.LocationMode;
import app.settings.SettingsStorage;

/**
 * Location Configuration DFC implementation for AFW Certified devices.
 */
public class LocationModeRestrictionFeature extends AfwCertifiedSetLocationMode {

    private static final Logger logger = LoggerFactory.getLogger(LocationModeRestrictionFeature.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public LocationModeRestrictionFeature(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager,
                                          SettingsStorage settingsStorage, Context context, ReceiverRegistrar receiverRegistrar,
                                          LocationPolicyManager locationPolicyManager) {

        super(adminComponent, devicePolicyManager, settingsStorage, context, receiverRegistrar, locationPolicyManager);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void changeFeatureState(final LocationMode expectedState) throws FeatureControlException {
        // The parent profile is changed first, so if that call throws, the admin's own profile
        // keeps its previous restrictions.
        if (expectedState == LocationMode.DISABLED) {
            addRestrictionsOnParent();
            addRestrictions();
        } else if (expectedState == LocationMode.BATTERY_SAVING ||
                expectedState == LocationMode.GPS_ONLY ||
                expectedState == LocationMode.HIGH_ACCURACY ||
                expectedState == LocationMode.NOT_IMPOSED) {
            clearRestrictionsOnParent();
            clearRestrictions();
        } else {
            // Reached for any mode not listed above; nothing is changed on either profile before
            // the exception is thrown.
            logger.warn("Unexpected location accuracy state, UNKNOWN");
            throw new FeatureControlException("Unexpected location accuracy state, UNKNOWN");
        }
    }

    /**
     * These strings are the values of the UserManager restrictions that stop a user from
     * configuring location and from sharing location.
     */
    private void addRestrictions() {
        devicePolicyManager.addUserRestriction(adminComponent, "no_config_location");
        devicePolicyManager.addUserRestriction(adminComponent, "no_share_location");
    }

    /**
     * getParentProfileInstance returns a DevicePolicyManager that acts on the parent profile, so
     * these restrictions reach that profile as well.
     */
    private void addRestrictionsOnParent() {
        devicePolicyManager.getParentProfileInstance(adminComponent).addUserRestriction(adminComponent, "no_config_location");
        devicePolicyManager.getParentProfileInstance(adminComponent).addUserRestriction(adminComponent, "no_share_location");
    }

    /**
     * Called for every non-DISABLED accepted mode, whichever restrictions are currently set.
     */
    private void clearRestrictions() {
        devicePolicyManager.clearUserRestriction(adminComponent, "no_config_location");
        devicePolicyManager.clearUserRestriction(adminComponent, "no_share_location");
    }

    private void clearRestrictionsOnParent() {
        devicePolicyManager.getParentProfileInstance(adminComponent).clearUserRestriction(adminComponent, "no_config_location");
        devicePolicyManager.getParentProfileInstance(adminComponent).clearUserRestriction(adminComponent, "no_share_location");
    }

}
