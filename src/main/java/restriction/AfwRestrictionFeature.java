/*
 * Controls factory reset through FactoryResetPolicy instead of the inherited restriction.
 * setFeatureState first lifts the inherited restriction if it is set, then enables or disables
 * factory reset on the policy. currentFeatureState reports disabled whenever the policy says
 * factory reset is off.
 */
package restriction;

import com.google.inject.Inject;

import app.featuredisable.FactoryResetPolicy;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.RestrictionController;
import app.featurecontrol.FeatureControlException;

import devicepolicy2.DisableFactoryResetFeature;

public class AfwRestrictionFeature extends DisableFactoryResetFeature {

    private static final Logger log = LoggerFactory.getLogger(AfwRestrictionFeature.class);
    private final FactoryResetPolicy factoryResetManager;

    @Inject
    public AfwRestrictionFeature(SettingsStorage settingsStorage,
                                 RestrictionController controller,
                                 FactoryResetPolicy factoryResetManager) {
        super(settingsStorage, controller);
        this.factoryResetManager = factoryResetManager;
    }

    @Override
    protected void setFeatureState(boolean isDisabled) throws FeatureControlException {

        // Calls the superclass check, not the override below, so it reads the inherited
        // restriction rather than the policy.
        if (super.currentFeatureState()) {
            log.debug("Afw restriction exists. Revoke.");
            super.setFeatureState(false);
        }

        // Inverted because the policy takes "enabled" while this method takes "disabled": true
        // disables reset.
        factoryResetManager.setFactoryResetEnabled(!isDisabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !factoryResetManager.isFactoryResetEnabled();
    }
}
