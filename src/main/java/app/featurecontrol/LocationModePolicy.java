/*
 * Reuses AfwCertifiedSetLocationMode for location mode but routes its three hooks to a
 * DeviceDpmWrapper. The no_share_location user restriction is added and cleared, and the
 * location_mode secure setting is written, all through that wrapper. The constructor passes every
 * other dependency to the parent and keeps only the wrapper.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.AfwCertifiedSetLocationMode;

import app.broadcast.ReceiverRegistrar;
import app.location.LocationPolicyManager;
import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;

public class LocationModePolicy extends AfwCertifiedSetLocationMode {

    /**
     * This wrapper is the target of all three overrides; the constructor does not pass it to the
     * parent.
     */
    private final DeviceDpmWrapper restrictionStore;

    @Inject
    public LocationModePolicy(@Admin ComponentName admin,
                              final DevicePolicyManager devicePolicyManager,
                              final SettingsStorage settingsStorage,
                              final Context context,
                              final DeviceDpmWrapper restrictionStore,
                              final ReceiverRegistrar receiverRegistrar,
                              final LocationPolicyManager locationPolicyManager) {
        super(admin, devicePolicyManager, settingsStorage, context, receiverRegistrar, locationPolicyManager);

        this.restrictionStore = restrictionStore;
    }

    @Override
    protected void applyUserRestriction(LocationMode mode) {
        // Only DISABLED adds no_share_location. For any other mode this method writes nothing, and
        // removing the restriction is left to clearLocationRestriction.
        if (mode == LocationMode.DISABLED) {
            restrictionStore.addUserRestriction("no_share_location");
        }
    }

    @Override
    protected void clearLocationRestriction() {
        restrictionStore.clearUserRestriction("no_share_location");
    }

    @Override
    protected void setLocationModeSetting(String mode) {
        // The mode string is written unchanged to the secure setting location_mode.
        restrictionStore.setSecureSetting("location_mode", mode);
    }
}
