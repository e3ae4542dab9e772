/*
 * Location-mode policy that also locks the location settings. After the superclass applies or
 * clears its own restriction, this class adds or removes the "no_config_location" user restriction
 * through DeviceDpmWrapper. The wrapper handed to the superclass is kept here too so the overrides
 * can call it.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import app.broadcast.ReceiverRegistrar;
import app.location.LocationPolicyManager;
import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;

public class LocationConfigPolicy extends LocationModePolicy {
    private final DeviceDpmWrapper deviceDpm;

    @Inject
    public LocationConfigPolicy(@Admin ComponentName admin, DevicePolicyManager dpm,
                                SettingsStorage settingsStorage, Context context,
                                DeviceDpmWrapper deviceDpm, ReceiverRegistrar receiverRegistrar,
                                LocationPolicyManager locationPolicyManager) {
        super(admin, dpm, settingsStorage, context, deviceDpm,
                receiverRegistrar, locationPolicyManager);
        this.deviceDpm = deviceDpm;
    }

    @Override
    protected void applyUserRestriction(LocationMode mode) {
        super.applyUserRestriction(mode);
        // Runs after super, so the mode restriction is already in place when users lose the
        // ability to change location settings.
        deviceDpm.addUserRestriction("no_config_location");
    }

    @Override
    protected void clearLocationRestriction() {
        super.clearLocationRestriction();
        deviceDpm.clearUserRestriction("no_config_location");
    }
}
