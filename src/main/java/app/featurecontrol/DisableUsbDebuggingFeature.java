/*
 * Decides whether the USB debugging restriction should be on. It reads the stored
 * "DisableUSBDebugging" value first, then a manual-override value in the
 * "DeviceFeatureManualOverride" section, and finally falls back to a default taken from the
 * debuggability state when the object was built. Only the DISABLED status code turns the
 * restriction on; ENABLED is logged and treated as unrestricted.
 */
package app.featurecontrol;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.Toggleable;
import devicepolicy2.DeviceRestrictionFeature;
import devicepolicy2.RestrictionType;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableUsbDebuggingFeature extends DeviceRestrictionFeature {
    public static final Companion Companion = new Companion();
    private static final Logger logger;
    private static final SettingsKey manualOverrideKey;
    private final int defaultState;

    @Inject
    public DisableUsbDebuggingFeature(final SettingsStorage settingsStorage,
                                      final RestrictionController deviceFeatureControlManager,
                                      final Toggleable debuggabilityManager) {
        // The fifth argument is true when the Toggleable reports debugging as off at construction
        // time.
        super(
                "DisableUSBDebugging",
                RestrictionType.DISALLOW_DEBUGGING_FEATURES,
                settingsStorage,
                Companion.isDebuggingBlocked(debuggabilityManager),
                deviceFeatureControlManager
        );
        // This default is fixed once per instance. Debugging that is on gives NOT_IMPOSED, and
        // debugging that is off gives DISABLED.
        defaultState = debuggabilityManager.isEnabled() ? RestrictionStatus.NOT_IMPOSED.getCode() : RestrictionStatus.DISABLED.getCode();
    }

    public static final SettingsKey getManualOverrideKey() {
        return manualOverrideKey;
    }

    protected Integer readManualOverride() {
        Integer manualOverride = getSettingsStorage().getValue(manualOverrideKey).getInteger().orNull();
        return manualOverride;
    }

    /**
     * Example: with no stored value and no override, and debugging off at construction, enabled
     * becomes the DISABLED code and this returns true. A stored NOT_IMPOSED returns false, and the
     * override is not consulted.
     */
    @Override
    public boolean shouldFeatureBeEnabled() {
        Integer storedState = getSettingsStorage().getValue(DeviceFeature.createKey("DisableUSBDebugging")).getInteger().orNull();
        if (storedState == null) {
            storedState = readManualOverride();
        }
        int enabled = storedState != null ? storedState.intValue() : defaultState;
        if (RestrictionStatus.ENABLED.getCode() == enabled) {
            logger.debug("Cannot force always enabled USB debugging on OOMP. Falling back to unrestricted.");
        }
        return RestrictionStatus.DISABLED.getCode() == enabled;
    }

    public static final class Companion {
        private Companion() {
        }

        private final boolean isDebuggingBlocked(final Toggleable debuggabilityManager) {
            return !debuggabilityManager.isEnabled();
        }

        public final SettingsKey getOverrideKey() {
            return DisableUsbDebuggingFeature.getManualOverrideKey();
        }
    }

    static {
        // Runs once on class load, before any instance or Companion method can use the logger or
        // the key.
        logger = LoggerFactory.getLogger(DisableUsbDebuggingFeature.class);
        manualOverrideKey = SettingsKey.forSectionAndKey("DeviceFeatureManualOverride", "DisableUSBDebugging");
    }
}
