/*
 * Turns the stored "DisableNFC" flag into an integer NFC allow value for the LG manager: not
 * disabled sends 1 and disabled sends 0. Reading treats NFC as disabled whenever the device
 * reports anything other than 1, so an unexpected value such as 2 also reads as disabled.
 */
package galberia.feature;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class DisableNfcFeature extends SettingsBooleanFeature {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public DisableNfcFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableNFC"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean status) throws FeatureControlException {
        boolean state = !status;
        // Logs the allow side, which is the inverse of status.
        LogRegistry.register(new LogEntry("DisableNFC", state));
        if (!status) {
            galbeRiaManager.setAllowNfc(adminComponent, 1);
        } else {
            galbeRiaManager.setAllowNfc(adminComponent, 0);
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // Only the exact value 1 counts as allowed.
        return galbeRiaManager.getAllowNfc(adminComponent) != 1;
    }

}
