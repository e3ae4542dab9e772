/*
 * Passes the "RalriLin" setting straight to LGMDMManager's enforce-GPS-location switch for the
 * admin component. Unlike the tethering and unknown-source features there is no negation: true
 * turns enforcement on, and currentFeatureState returns the manager's value unchanged. No log
 * entry is registered when the state changes.
 */
package app.restrictions2;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsStorage;

public class RalriLinFeature2 extends SettingsBooleanFeature {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public RalriLinFeature2(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("RalriLin"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setFeatureState(boolean enabled) {
        galbeRiaManager.setEnforceGPSLocationEnabled(adminComponent, enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return galbeRiaManager.getEnforceGPSLocationEnabled(adminComponent);
    }
}
