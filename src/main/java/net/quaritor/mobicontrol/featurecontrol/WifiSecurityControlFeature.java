package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.ValueHolder;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Handles setting the minimum required Wi-Fi security level on the device.
 */
public final class WifiSecurityControlFeature extends DeviceFeature<WifiSecurityLevel> {

    private final ValueHolder<WifiSecurityLevel> wifiSecurityManager;
    private final SettingsStorage settingsStorage;

    /**
     * Key value for Wi-Fi security level
     */
    private static final SettingsKey KEY = DeviceFeature.createKey("WifiSecurityControl");

    @Inject
    public WifiSecurityControlFeature(ValueHolder<WifiSecurityLevel> featureManager, SettingsStorage settingsStorage) {
        super(KEY, WifiSecurityLevel.OPEN, WifiSecurityLevel.OPEN);
        this.wifiSecurityManager = featureManager;
        this.settingsStorage = settingsStorage;
    }

    @Override
    protected void changeFeatureState(final WifiSecurityLevel wifiSecurityLevel) throws FeatureControlException {
        try {
            wifiSecurityManager.setValue(wifiSecurityLevel);
        } catch (final SecurityException e) {
            throw new FeatureControlException("Failed to set device minimum Wifi security level");
        }
    }

    @Override
    public WifiSecurityLevel currentFeatureState() {
        return wifiSecurityManager.getValue();
    }

    @Override
    protected WifiSecurityLevel desiredFeatureState() {
        final int securityLevel = settingsStorage.getValue(KEY).asInteger().or(WifiSecurityLevel.OPEN.getLevel());
        return WifiSecurityLevel.Companion.fromLevel(securityLevel);
    }

    /**
     * Static companion class
     */
    public static final WifiSecurityControlFeature.Companion Companion = new WifiSecurityControlFeature.Companion();

    /**
     * Static Companion class for WifiSecurityControlFeature class (Not containing interface method implementations)
     */
    public static final class Companion {

        private Companion() {}

        public final SettingsKey getKey() {
            return KEY;
        }
    }
}
