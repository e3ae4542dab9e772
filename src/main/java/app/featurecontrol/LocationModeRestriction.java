/*
 * Extends the inherited location-mode feature so that the user also cannot change location
 * settings. Each override runs the superclass step first and then adds or clears the
 * no_config_location user restriction for the injected admin through DevicePolicyManager. This
 * keeps the restriction in step with the location mode.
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

public class LocationModeRestriction extends AfwCertifiedSetLocationMode {
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public LocationModeRestriction(
            @Admin ComponentName adminComponent,
            DevicePolicyManager policyManager,
            SettingsStorage settingsStorage,
            Context context,
            ReceiverRegistrar registrar,
            LocationPolicyManager locationPolicyManager
    ){
        super(adminComponent,policyManager,settingsStorage,context,registrar, locationPolicyManager);
        // Kept in this class because the overrides below need the same admin and manager that were
        // passed to super.
        this.adminComponent = adminComponent;
        this.devicePolicyManager = policyManager;
    }

    @Override
    protected void applyUserRestriction(LocationMode locationMode) {
        super.applyUserRestriction(locationMode);
        // Runs after super, so if the parent step throws, the restriction is not added.
        devicePolicyManager.addUserRestriction(adminComponent, "no_config_location");
    }

    @Override
    protected void clearLocationRestriction() {
        super.clearLocationRestriction();
        // Cleared only after the parent clearing step returns normally.
        devicePolicyManager.clearUserRestriction(adminComponent, "no_config_location");
    }
}
