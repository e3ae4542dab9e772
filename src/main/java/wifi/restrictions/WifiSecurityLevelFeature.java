/*
 * Enforces the MinimumWifiSecurityLevel setting through the Knox WifiPolicy
 * minimum-required-security value. apply compares the stored level with the device level and
 * writes only when they differ. The write walks upward from the requested level until the device
 * accepts one, and fails after the highest level. Rollback resets toward 0 through the same walk.
 */
package wifi.restrictions;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.Set;

import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiSecurityLevelFeature extends AbstractRollbackAwareWipe {

    public static final String DEVICE_FEATURE = "DeviceFeature";

    private static final SettingsKey settingKey = SettingsKey.of(DEVICE_FEATURE, "MinimumWifiSecurityLevel");
    private static final Logger log = LoggerFactory.getLogger(WifiSecurityLevelFeature.class);
    private final SettingsStorage settingsStorage;
    private final WifiPolicy wifiPolicy;

    /**
     * Upper bound of the upward search; reaching it without the device accepting a level ends in
     * FeatureControlException.
     */
    private static final int HIGHEST_SECURITY_LEVEL = 7;

    @Inject
    public WifiSecurityLevelFeature(SettingsStorage settingsStorage, WifiPolicy wifiPolicy) {
        this.settingsStorage = settingsStorage;
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public void apply() throws FeatureControlException {
        int currentLevel = getCurrentSecurityLevel();
        // A missing setting counts as 0, the same level that rollback restores.
        int expectedLevel = settingsStorage.getSetting(settingKey).asInteger().or(0);

        if (currentLevel != expectedLevel) {
            setSecurityLevel(expectedLevel);
        }
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of("MinimumWifiSecurityLevel");
    }

    protected int getCurrentSecurityLevel() {
        return wifiPolicy.getMinimumRequiredSecurity();
    }

    // Tries the requested level and, if unsupported, each higher level up to the highest one.
    protected void setSecurityLevel(int level) throws FeatureControlException {
        log.debug("Try to set Minimum Wifi Security Level to {}", level);
        boolean isSupported = false;

        while (!isSupported) {
            isSupported = wifiPolicy.setMinimumRequiredSecurity(level);

            if (!isSupported && level == HIGHEST_SECURITY_LEVEL) {
                throw new FeatureControlException("Unable to apply MinimumWifiSecurityLevel, no matching or higher security levels are supported for this device");
            }

            // Incremented after every attempt, the accepted one included, so on exit level is one
            // past the applied value.
            level++;
        }
        // Example: request 3, the device refuses 3 and accepts 4; level ends at 5 and the log
        // prints 4.
        log.debug("Supported Minimum Wifi Security Level was set to {}", level - 1);
    }

    @Override
    public boolean isRollbackNeeded() {
        // Any nonzero minimum on the device counts as needing rollback, whatever set it.
        return getCurrentSecurityLevel() != 0;
    }

    @Override
    protected void rollbackInternal() throws FeatureControlException {
        // Goes through the upward search, so if the device refuses 0 the result is the lowest
        // higher level it accepts.
        setSecurityLevel(0);
    }
}
