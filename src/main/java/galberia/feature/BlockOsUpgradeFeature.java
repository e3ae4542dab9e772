/*
 * Maps a stored "BlockOsUpgrade" boolean onto the LG manager's allow-OS-update flag, inverted, so
 * that block true sends allow false. Reading inverts the device flag back, which means the
 * feature's state is always the opposite of what the device reports as allowed.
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

public class BlockOsUpgradeFeature extends SettingsBooleanFeature {
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public BlockOsUpgradeFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("BlockOsUpgrade"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean status) throws FeatureControlException {
        // Logs the allow value rather than the block value; for example, status true logs false.
        LogRegistry.register(new LogEntry("BlockOsUpgrade", !status));
        galbeRiaManager.setAllowOSUpdate(adminComponent, !status);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !galbeRiaManager.getAllowOSUpdate(adminComponent);
    }
}
