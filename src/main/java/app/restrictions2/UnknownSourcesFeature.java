/*
 * Routes the DisableUnknownSources setting to a replaceable UnknownSourcesManager, passing the
 * boolean through unchanged in both directions. The manager field is mutable and exposed through a
 * getter and a null-checked setter, so later calls use whichever manager was set last.
 */
package app.restrictions2;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * <p>
 * {@link UnknownSourcesFeature} implements {@link SettingsBooleanFeature} and executes the request for
 * disabling the ability to install packages from unknown sources.
 */
public final class UnknownSourcesFeature extends SettingsBooleanFeature {
    private UnknownSourcesManager manager;

    @Inject
    public UnknownSourcesFeature(UnknownSourcesManager disableUnknownSourcesManager, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableUnknownSources"));

        Intrinsics.checkNotNullParameter(disableUnknownSourcesManager, "disableUnknownSourcesManager");
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");

        manager = disableUnknownSourcesManager;
    }

    public final UnknownSourcesManager getManager() {
        return this.manager;
    }

    /**
     * The null check throws before the assignment, so passing null leaves the previous manager in
     * place.
     */
    public final void setManager(UnknownSourcesManager unknownSourcesManager) {
        Intrinsics.checkNotNullParameter(unknownSourcesManager, "<set-?>");
        this.manager = unknownSourcesManager;
    }

    @Override
    protected void setFeatureState(boolean state) throws FeatureControlException {
        // State is handed over as is; what true means on the device is decided by the manager.
        manager.setAllowed(state);
    }

    @Override
    public Boolean currentFeatureState() {
        return manager.isAllowed();
    }
}
