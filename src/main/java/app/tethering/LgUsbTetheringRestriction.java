/*
 * Maps the "DisableUSBTethering" setting onto the LGMDMManager's allow-USB-tethering flag for the
 * admin component, negating in both directions so that true means tethering is disallowed.
 * currentFeatureState asks the manager each time, so it reflects the device's current flag rather
 * than the last value written.
 */
package app.tethering;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class LgUsbTetheringRestriction extends net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature {
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgUsbTetheringRestriction(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, net.quaritor.mobicontrol.featurecontrol.DeviceFeature.createKey("DisableUSBTethering"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean value) throws FeatureControlException {
        // The logged value is the allow flag about to be written, not the disable value that was
        // passed in.
        LogRegistry.register(new LogEntry("DisableUSBTethering", !value));
        this.galbeRiaManager.setAllowUSBTethering(this.adminComponent, !value);
    }

    @Override
    public Boolean currentFeatureState() {
        return Boolean.valueOf(!this.galbeRiaManager.getAllowUSBTethering(this.adminComponent));
    }
}
