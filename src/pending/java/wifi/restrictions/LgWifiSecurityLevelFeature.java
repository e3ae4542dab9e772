/*
 * Keeps the LG MDM Wi-Fi security level for the admin component in line with the
 * MinimumWifiSecurityLevel setting, converting through LgWifiSecurityLevel. apply reads the device
 * level and the setting, with 0 as the default, and writes only when they differ. Rollback writes
 * 0 whenever the device level is nonzero.
 */
package wifi.restrictions;

import android.content.ComponentName;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class LgWifiSecurityLevelFeature extends AbstractRollbackAwareWipe {

    private static final SettingsKey settingKey = SettingsKey.of("DeviceFeature", "MinimumWifiSecurityLevel");
    private final SettingsStorage settingsStorage;
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    protected LgWifiSecurityLevelFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent,
                                         SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void apply() throws FeatureControlException {
        int currentLevel = getCurrentSecurityLevel();
        // A missing setting is treated as 0, the level that rollback restores.
        int expectedLevel = settingsStorage.getSetting(settingKey).getValue().or(0);

        if (currentLevel != expectedLevel) {
            setSecurityLevel(expectedLevel);
        }
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of("MinimumWifiSecurityLevel");
    }

    protected int getCurrentSecurityLevel() {
        // The raw LG value is mapped to the setting's scale, so apply compares values on the same
        // scale.
        return LgWifiSecurityLevel.fromLgLevel(galbeRiaManager.getWiFiSecurityLevel(adminComponent)).getMcLevel();
    }

    protected void setSecurityLevel(int level) {
        // Converts the setting level to the LG scale before writing it for the admin component;
        // unlike the GalbeRiaPolicy variant, errors are not wrapped here.
        int lgSecurityLevel = LgWifiSecurityLevel.fromMcLevel(level).getLgLevel();
        galbeRiaManager.setWiFiSecurityLevel(adminComponent, lgSecurityLevel);
    }

    @Override
    public boolean isRollbackNeeded() {
        return getCurrentSecurityLevel() != 0;
    }

    @Override
    protected void rollbackInternal() {
        setSecurityLevel(0);
    }
}
