/*
 * Controls the voice dialer through the Knox ApplicationPolicy, writing only. apply reads the
 * desired value from settings itself and always pushes it to the device, since currentFeatureState
 * does not read the real state. SVoiceFeature extends this class and replaces both apply and the
 * device calls.
 */
package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceDialerFeature2 extends SettingsBooleanFeature {

    private static final Logger LOG = LoggerFactory.getLogger(VoiceDialerFeature2.class);

    private final ApplicationPolicy applicationPolicy;

    /**
     * Settings group paired with the "DisableVoiceDialer" key in readDesiredState;
     * package-visible.
     */
    static final String GROUP_NAME = "DeviceFeature";

    @Inject
    public VoiceDialerFeature2(ApplicationPolicy applicationPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableVoiceDialer"));
        this.applicationPolicy = applicationPolicy;
    }

    /**
     * Reads the store directly with GROUP_NAME and the key name, instead of going through the key
     * passed to the base constructor.
     */
    private Boolean readDesiredState() {
        // Default is not disabled
        return getSettingsStorage().find(SettingsKey.of(GROUP_NAME, "DisableVoiceDialer")).getBoolean().or(false);
    }

    /**
     * The device state is not compared first, so every apply calls enable or disable again.
     */
    @Override
    public void apply() throws FeatureControlException {
        boolean shouldBeDisabled = readDesiredState();
        LOG.debug("- desired state={}", shouldBeDisabled);
        setFeatureState(shouldBeDisabled);
    }

    /**
     * Always asks for rollback, whatever the current settings are.
     */
    @Override
    public boolean isRollbackNeeded() {
        return true;
    }

    /**
     * The parameter means "disabled": true calls disableVoiceDialer and false calls
     * enableVoiceDialer.
     */
    @Override
    protected void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableVoiceDialer", enabled));
        if (enabled) {
            applicationPolicy.disableVoiceDialer();

        } else {
            applicationPolicy.enableVoiceDialer();
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // The state is not read back from the device
        return true;
    }
}
