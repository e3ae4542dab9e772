/*
 * Keeps the device Wi-Fi security level in line with the MinimumWifiSecurityLevel setting through
 * GalbeRiaPolicy, converting between the vendor scale and the setting's scale with
 * LgWifiSecurityLevel. apply first makes sure device admin is enabled, then reads the device level
 * and the setting, with 0 as the default, and writes only when they differ. Rollback is needed
 * whenever the device level is not 0, and it writes 0.
 */
package wifi.restrictions;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import app.admin.AdminActivityException;
import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import deviceadmin.AdminActivityLauncher;
import errors3.WrappedErrorException;
import lg.policy.GalbeRiaPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same flow as LgWifiSecurityLevelFeature, but through GalbeRiaPolicy. Device admin is enabled first,
 * and LG errors are wrapped as FeatureControlException.
 */
public class GalbeRia20WifiSecurityLevelFeature extends AbstractRollbackAwareWipe {

    /**
     * Same DeviceFeature key as the other security-level features, so they all read one stored
     * value.
     */
    private static final SettingsKey settingKey = SettingsKey.of("DeviceFeature", "MinimumWifiSecurityLevel");
    private final SettingsStorage settingsStorage;
    private final GalbeRiaPolicy lgWifiSettings;
    private final AdminActivityLauncher adminActivityLauncher;

    @Inject
    public GalbeRia20WifiSecurityLevelFeature(SettingsStorage settingsStorage,
                                           GalbeRiaPolicy lgWifiSettings,
                                           AdminActivityLauncher adminActivityLauncher) {
        this.settingsStorage = settingsStorage;
        this.lgWifiSettings = lgWifiSettings;
        this.adminActivityLauncher = adminActivityLauncher;
    }

    private int getCurrentSecurityLevel() throws FeatureControlException {
        try {
            // The vendor level is mapped to the setting's scale before apply compares it with the
            // stored value; a WrappedErrorException is logged and wrapped.
            return LgWifiSecurityLevel.fromLgLevel(lgWifiSettings.getWifiSecurityLevel()).getMcLevel();
        } catch (WrappedErrorException e) {
            logger().error("[isWipeNeeded] Could not get current feature state", e);
            throw new FeatureControlException(e);
        }
    }

    private static Logger logger() {
        // Looked up by a fixed name on each call rather than held in a field.
        return LoggerFactory.getLogger("LgSotiMdm20MinimumWifiSecurityLevelFeature");
    }

    private void setSecurityLevel(int level) throws FeatureControlException {
        try {
            // The requested level is converted to the vendor scale first; a WrappedErrorException
            // from the conversion or the write is logged and wrapped.
            int lgSecurityLevel = LgWifiSecurityLevel.fromMcLevel(level).getLgLevel();
            lgWifiSettings.setWifiSecurityLevel(lgSecurityLevel);
        } catch (WrappedErrorException e) {
            logger().error("[setFeatureState] Could not set feature state", e);
            throw new FeatureControlException(e);
        }
    }

    @Override
    public void apply() throws FeatureControlException {
        try {
            // Admin enabling comes first, so a launch failure stops apply before any device level
            // is read or written.
            if (!adminActivityLauncher.isAdminEnabled()) {
                adminActivityLauncher.enableAdmin();
            }
        } catch (AdminActivityException e) {
            logger().error("[apply] Could not start device admin activity", e);
            throw new FeatureControlException(e);
        }

        int currentLevel = getCurrentSecurityLevel();
        // A missing setting counts as 0, which matches what rollback writes.
        int expectedLevel = settingsStorage.getSetting(settingKey).getValue().or(0);

        if (currentLevel != expectedLevel) {
            setSecurityLevel(expectedLevel);
        }
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of("MinimumWifiSecurityLevel");
    }

    @Override
    public boolean isRollbackNeeded() throws FeatureControlException {
        // A read error propagates here as FeatureControlException instead of producing a boolean.
        return getCurrentSecurityLevel() != 0;
    }

    @Override
    protected void rollbackInternal() throws FeatureControlException {
        setSecurityLevel(0);
    }
}
