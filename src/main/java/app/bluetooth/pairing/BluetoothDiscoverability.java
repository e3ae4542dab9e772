/*
 * Keeps the Knox Bluetooth discoverability state in line with two boolean settings. apply reads
 * the live state from the BluetoothPolicy through getCurrentMode and works out the wanted mode
 * from settings through getDesiredMode. Only when the two differ does it write the wanted mode
 * through applyMode. Rollback compares the live state with getDefaultMode, and rollbackInternal
 * writes that default back. getCurrentMode and applyMode use the same pairing of the two policy
 * flags, so a mode written by applyMode reads back as that mode, provided the policy reports what
 * was set.
 */
package app.bluetooth.pairing;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;

import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.Preconditions2;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets Bluetooth discoverability mode between discoverable, limited discoverable and disabled.
 */
public class BluetoothDiscoverability extends AbstractRollbackAwareWipe {

    private static final Logger logger = LoggerFactory.getLogger(BluetoothDiscoverability.class);
    private static final String featureGroup = "DeviceFeature";
    /**
     * A missing value counts as true, so with nothing stored the desired mode is limited unless
     * discoverability is disabled outright.
     */
    private static final SettingsKey limitedDiscoverableSetting = SettingsKey.of(featureGroup, "DisableBTLimitedDiscoverableMode");
    /**
     * When true, this setting wins over the limited one; a missing value counts as false.
     */
    private static final SettingsKey discoverableSetting = SettingsKey.of(featureGroup, "DisableBTDiscoverable");

    private final SettingsStorage settings;
    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public BluetoothDiscoverability(SettingsStorage settings, BluetoothPolicy bluetoothPolicy) {
        Preconditions2.checkNotNull(settings);
        Preconditions2.checkNotNull(bluetoothPolicy);
        this.settings = settings;
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public void apply() throws FeatureControlException {
        DiscoverableMode currentMode = getCurrentMode();
        DiscoverableMode desiredMode = getDesiredMode();

        logger.debug("current state={}, desired state={}", currentMode, desiredMode);

        // Nothing is written when the live mode already matches, so repeated apply calls leave the
        // policy untouched.
        if (currentMode != desiredMode) {
            logger.info("applying {} to {}", getKeys(), desiredMode);
            applyMode(desiredMode);
            // The policy is read again so the log shows what the device reports after the write,
            // not what was requested.
            logger.debug("applied, current state={}", getCurrentMode());
        }
    }

    @Override
    public Set<String> getKeys() {
        // The same two setting names as the SettingsKey fields above.
        return ImmutableSet.of(
                "DisableBTDiscoverable",
                "DisableBTLimitedDiscoverableMode"
        );
    }

    /**
     * This is the mode that rollback restores; overriding it changes both the rollback target and
     * the isRollbackNeeded test.
     */
    protected DiscoverableMode getDefaultMode() {
        return DiscoverableMode.DISCOVERABLE_ALWAYS;
    }

    /**
     * Worked mapping: discoverable on with limited off gives DISCOVERABLE_LIMITED, and both on
     * gives DISCOVERABLE_ALWAYS. Discoverable off gives DISCOVERABLE_DISABLED whatever the limited
     * flag says.
     */
    public DiscoverableMode getCurrentMode() {
        boolean isDiscoverable = bluetoothPolicy.isDiscoverableEnabled();
        boolean isLimitedDiscoverable = bluetoothPolicy.isLimitedDiscoverableEnabled();

        if (isDiscoverable) {
            if (!isLimitedDiscoverable) {
                return DiscoverableMode.DISCOVERABLE_LIMITED;
            }

            return DiscoverableMode.DISCOVERABLE_ALWAYS;
        }

        return DiscoverableMode.DISCOVERABLE_DISABLED;
    }

    @Override
    public boolean isRollbackNeeded() {
        return getCurrentMode() != getDefaultMode();
    }

    /**
     * Example: with neither setting stored, disabled is false and limitedDiscoverable is true, so
     * the result is DISCOVERABLE_LIMITED. Only an explicit false for the limited setting yields
     * DISCOVERABLE_ALWAYS.
     */
    protected DiscoverableMode getDesiredMode() {
        boolean disabled = settings.getValue(discoverableSetting).getBoolean().or(false);
        boolean limitedDiscoverable = settings.getValue(limitedDiscoverableSetting).getBoolean().or(true);

        if (disabled) {
            return DiscoverableMode.DISCOVERABLE_DISABLED;
        }

        if (limitedDiscoverable) {
            return DiscoverableMode.DISCOVERABLE_LIMITED;
        }

        return DiscoverableMode.DISCOVERABLE_ALWAYS;
    }

    /**
     * Disabling clears only the discoverable flag. The two enabled modes first turn
     * discoverability on if it is off, then set the limited flag: true for always and false for
     * limited, matching how getCurrentMode reads it back.
     */
    protected void applyMode(DiscoverableMode mode) {
        switch (mode) {
            case DISCOVERABLE_DISABLED:
                bluetoothPolicy.setDiscoverableState(false);
                break;

            case DISCOVERABLE_ALWAYS:
                if (!bluetoothPolicy.isDiscoverableEnabled()) {
                    bluetoothPolicy.setDiscoverableState(true);
                }
                bluetoothPolicy.setLimitedDiscoverableState(true);
                break;
            case DISCOVERABLE_LIMITED:
                if (!bluetoothPolicy.isDiscoverableEnabled()) {
                    bluetoothPolicy.setDiscoverableState(true);
                }
                bluetoothPolicy.setLimitedDiscoverableState(false);
                break;

            // Reached only if a constant is added without a case here; a null mode throws
            // NullPointerException at the switch instead.
            default:
                throw new IllegalArgumentException("Unrecognized Bluetooth discoverability mode type: " + mode);
        }
    }

    @Override
    protected void rollbackInternal() throws FeatureControlException {
        applyMode(getDefaultMode());
    }

    enum DiscoverableMode {
        DISCOVERABLE_LIMITED,
        DISCOVERABLE_ALWAYS,
        DISCOVERABLE_DISABLED
    }
}
