/*
 * Maps the "DisableBTTethering" setting onto the LGMDMManager's allow-Bluetooth-tethering flag for
 * the admin component, inverting it in both directions. A disable value of true is written as
 * allow false, and currentFeatureState reports the negation of what the manager returns. The state
 * is therefore read from the device on each call, not from a cached value.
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

public class LgBluetoothTetheringRestriction extends net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature {
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgBluetoothTetheringRestriction(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, net.quaritor.mobicontrol.featurecontrol.DeviceFeature.createKey("DisableBTTethering"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean value) throws FeatureControlException {
        // The log entry records the inverted allow value that is sent to the manager, not the
        // disable value that was passed in.
        LogRegistry.register(new LogEntry("DisableBTTethering", !value));
        this.galbeRiaManager.setAllowBluetoothTethering(this.adminComponent, !value);
    }

    @Override
    public Boolean currentFeatureState() {
        return Boolean.valueOf(!this.galbeRiaManager.getAllowBluetoothTethering(this.adminComponent));
    }
}
