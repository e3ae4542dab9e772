/*
 * Replaces VoiceDialerFeature2's device control with the Knox RestrictionPolicy S Voice switch,
 * keeping the inherited "DisableVoiceDialer" key. A true state means S Voice is blocked, so both
 * directions negate the policy's allow flag. apply is overridden to read the device first and
 * write only when its state differs from the desired one.
 */
package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class SVoiceFeature extends VoiceDialerFeature2 {

    private static final Logger LOG = LoggerFactory.getLogger(SVoiceFeature.class);

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SVoiceFeature(ApplicationPolicy applicationPolicy, SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy) {
        super(applicationPolicy, settingsStorage);

        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * Example: if desired is true and S Voice is allowed, current is false, so allowSVoice(false)
     * is called. If desired is true and S Voice is already blocked, no write happens.
     */
    @Override
    public void apply() throws FeatureControlException {
        Boolean currentState = currentFeatureState();
        boolean desiredState = shouldFeatureBeEnabled();

        if (currentState != desiredState) {
            LOG.debug("- desired state={}, current state={}", desiredState, currentState);
            setFeatureState(desiredState);
        }
    }

    /**
     * Logs the flag as given, then passes its inverse to allowSVoice.
     */
    @Override
    protected void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableVoiceDialer", enabled));
        restrictionPolicy.allowSVoice(!enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !restrictionPolicy.isSVoiceAllowed();
    }
}
