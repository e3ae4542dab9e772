/*
 * Feature that blocks the agent package through a blacklist profile. Setting the state logs the
 * change, saves it to the preference store, and then applies or removes the DisableRemoveAgent
 * profile. Reading the state consults only the saved preference, not the blacklist. Both methods
 * are synchronized on the instance, so a read cannot interleave with a write.
 */
package featurecontrol;

import com.google.inject.Inject;

import app.agent.AgentQualifier;
import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature for the DisableRemoveAgent setting, which blocks the agent
 * through a blacklist profile.
 */
public class DisableRemoveAgentFeature extends SettingsBooleanFeature {

    private static final Logger LOG = LoggerFactory.getLogger(DisableRemoveAgentFeature.class);


    private final ManualBlacklistProcessor blacklistProcessor;
    private final PreferenceStore settings;
    private final String agentPackage;

    @Inject
    protected DisableRemoveAgentFeature(final ValueLookup valueLookup,
                                        final ManualBlacklistProcessor blacklistProcessor,
                                        final SettingsStorage storage,
                                        @AgentQualifier final String agentPackage) {
        super(storage, DeviceFeature.createKey("DisableRemoveAgent"));
        this.blacklistProcessor = blacklistProcessor;
        // The preference store is resolved once here and reused for every later read and write.
        this.settings = valueLookup.resolveCurrent();
        this.agentPackage = agentPackage;
    }

    @Override
    protected synchronized void setFeatureState(final boolean isEnabled) throws FeatureControlException {
        LOG.debug("Setting {} state to {}", "DisableRemoveAgent", isEnabled);

        // The log entry records the inverse of the feature flag: enabling the feature logs false.
        LogRegistry.register(new LogEntry("DisableRemoveAgent", !isEnabled));

         final PreferenceEditor editor = new PreferenceEditor(false);
        editor.putBoolean("DisableRemoveAgent", isEnabled);
        // The preference is saved before the blacklist changes, so currentFeatureState reflects
        // the request even if the profile step throws.
        settings.apply(editor);

        if (isEnabled) {    
            // The profile name matches the one removeProfile uses below, so disabling removes
            // exactly the profile added here.
            blacklistProcessor.applyProfile(BlackListProfile.create("DisableRemoveAgent")
                    .addBlockedComponent(agentPackage));
        } else {    
           blacklistProcessor.removeProfile("DisableRemoveAgent");
        }
    }

    @Override
    public synchronized Boolean currentFeatureState() throws FeatureControlException {
        // Defaults to false when nothing has been saved.
        final boolean isEnabled = settings.getBoolean("DisableRemoveAgent", false);
        LOG.debug("Retrieving feature {} state = {}", "DisableRemoveAgent", isEnabled);
        return isEnabled;
    }
}
