/*
 * Maps the DisableApplicationInstallation setting onto the Knox application installation mode, so
 * a stored boolean drives the device policy. The base class supplies the settings key.
 * setFeatureState pushes a mode and currentFeatureState reads it back, and in both true means
 * installation is blocked.
 */
package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * <p>
 * Implements Application Installation feature control using ApplicationPolicy.
 */
public class AppInstallationFeature extends SettingsBooleanFeature {
    private final ApplicationPolicy applicationPolicy;

    @Inject
    public AppInstallationFeature(ApplicationPolicy applicationPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableApplicationInstallation"));
        this.applicationPolicy = applicationPolicy;
    }

    /**
     * Set Application Installation feature state
     */
    @Override
    protected void setFeatureState(final boolean state) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableApplicationInstallation", !state));
        // For state true, !state is false, so mode 0 is written; for state false, mode 1 is
        // written. currentFeatureState treats exactly mode 0 as disabled, so the pair round-trips,
        // and any mode other than 0 reads back as false.
        applicationPolicy.setApplicationInstallationMode(!state ? 1 : 0);
    }

    /**
     * Gets Application Installation state.
     *
     * @return {@code false} if Application Installation is enabled.
     */
    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return applicationPolicy.getApplicationInstallationMode() == 0;
    }
}
