/*
 * Base for tethering restrictions that ties a stored boolean feature to a TetheringManager and a
 * TetheringStateListener. When the restriction turns on, setFeatureState strips tethering. When it
 * turns off, setFeatureState releases tethering unless DisableAllTethering is set. It then records
 * the state in memory and tells the listener, passing this feature as the TetheringCommand when
 * the restriction is on. rollback notifies the listener and clears the state before the base
 * rollback runs.
 */
package app.tethering;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Base class for tethering restriction features.
 */
public abstract class TetheringFeature extends SettingsBooleanFeature implements TetheringCommand {
    private final SettingsStorage settings;
    private final TetheringManager tetheringManager;
    private final TetheringStateListener listener;
    /**
     * In-memory restriction state returned by currentFeatureState; it starts false and changes
     * only in setFeatureState and rollback.
     */
    private boolean isEnabled;

    protected TetheringFeature(
            final SettingsStorage settings,
            final String policyName,
            final TetheringManager tetheringManager,
            final TetheringStateListener listener) {
        super(settings, DeviceFeature.createKey(policyName));
        this.settings = settings;
        this.tetheringManager = tetheringManager;
        this.listener = listener;
    }

    /**
     * Obtains "DisableAllTethering" value from settings
     *
     * @param settings - {@link SettingsStorage} object
     * @return true if all tethering is disabled
     */
    private static boolean isAllTetheringDisabled(final SettingsStorage settings) {
        // Reads group DeviceFeature, name DisableAllTethering; a missing value counts as false.
        return settings.get(SettingsKey.of("DeviceFeature", "DisableAllTethering")).asBoolean().or(Boolean.FALSE);
    }

    /**
     * Removes tethering ability from existing tethered interfaces.
     */
    protected void removeTetherInterface() {
        tetheringManager.untetherInterfaces();
    }

    protected boolean canTether() {
        // Subclasses gate apply2 on this, so tether events are ignored while the restriction is
        // off or tethering is unsupported.
        return currentFeatureState() && tetheringManager.isTetheringSupported();
    }

    public void applyFeatureState(boolean featureState) throws FeatureControlException {
        setFeatureState(featureState);
    }

    @Override
    public void rollback() throws FeatureControlException {
        // The listener hears onDisabled before the state is cleared and before the base rollback
        // runs.
        listener.onDisabled();
        isEnabled = false;
        super.rollback();
    }

    protected abstract void releaseTethering() throws FeatureControlException;

    @Override
    protected void setFeatureState(final boolean enable) throws FeatureControlException {
        if (enable) {
            if (tetheringManager.isTetheringSupported()) {
                // Dispatches to the subclass override, which may turn off the technology itself
                // before untethering.
                removeTetherInterface();
            } else {
                logger.warn("Tethering not supported on device");
            }
        }

        isEnabled = enable;

        // While DisableAllTethering is set, turning off this feature alone must not reopen
        // tethering, so releaseTethering is skipped. For example, false with tethering supported
        // and no all-tethering setting calls releaseTethering.
        if (!enable && tetheringManager.isTetheringSupported() && !isAllTetheringDisabled(settings)) {
            releaseTethering();
        }

        // Reads the state just stored, unless a subclass overrides currentFeatureState.
        if (currentFeatureState()) {
            listener.onEnabled(this);
        } else {
            listener.onDisabled();
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return isEnabled;
    }

    private static final Logger logger = LoggerFactory.getLogger(TetheringFeature.class);
}
