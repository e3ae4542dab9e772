/*
 * Blocks or allows lock screen widgets through the Knox restriction policy's lock screen view
 * calls, using selector 1. The stored disable flag is inverted on write and inverted back on read.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Controls Flag to enable/disable LockScreen widgets feature restriction.
 */
public class LockScreenWidgetsFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public LockScreenWidgetsFeature(final SettingsStorage profileSettings, final RestrictionPolicy restrictionPolicy) {
        super(profileSettings,DeviceFeature.createKey("DisableLockScreenMultiWidgets"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean disable) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableLockScreenMultiWidgets", !disable));
        // Selector 1 must match the one read in currentFeatureState. LockScreenShortcutsFeature
        // passes 2 to the same two calls. The result is ignored and exceptions propagate.
        restrictionPolicy.allowLockScreenView(1, !disable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !restrictionPolicy.isLockScreenViewAllowed(1);
    }
}
