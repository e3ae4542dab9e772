/*
 * Maps the DisableWifi device feature onto the LG MDM allow-Wi-Fi setting for the admin component.
 * The singleton inherits stored-setting handling from SettingsBooleanFeature and supplies only the
 * write and the read of the device state.
 */
package wifi.restrictions;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

@Singleton
public class LgWifiFeature extends SettingsBooleanFeature {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgWifiFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifi"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setFeatureState(final boolean enabled) {
        LogRegistry.register(new LogEntry("DisableWifi", !enabled));
        // The feature means disable, so true here becomes setAllowWifi(false) and false allows
        // Wi-Fi again; the log entry records the same inverted value.
        galbeRiaManager.setAllowWifi(adminComponent, !enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Inverts back, so a device that disallows Wi-Fi reports the feature as on.
        return !galbeRiaManager.getAllowWifi(adminComponent);
    }

}
