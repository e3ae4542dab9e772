/*
 * Factory-reset restriction feature that first lifts any restriction left on FactoryResetPolicy,
 * then runs the inherited apply. wipeKnoxRestriction re-enables factory reset only when the policy
 * reports it disabled. It logs and swallows every exception, so apply still reaches the
 * superclass.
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

public final class KnoxFactoryResetFeature extends DisableFactoryResetFeature {

    /**
     * Empty holder with a private constructor and no members, reachable only through this field.
     */
    public static final Companion Companion = new Companion();
    private static final Logger log = LoggerFactory.getLogger(KnoxFactoryResetFeature.class);
    private final FactoryResetPolicy factoryResetManager;

    @Inject
    public KnoxFactoryResetFeature(SettingsStorage settingsStorage,
                                   RestrictionController deviceFeatureControlManager,
                                   FactoryResetPolicy samsungDisableFactoryResetManager) {
        super(settingsStorage, deviceFeatureControlManager);
        this.factoryResetManager = samsungDisableFactoryResetManager;
    }

    private void wipeKnoxRestriction() {

        try {
            boolean factoryResetEnabled = factoryResetManager.isFactoryResetEnabled();
            // Logs the negation, so true means the restriction is in place.
            log.debug("Is KNOX factory reset restriction applied {}", !factoryResetEnabled);

            // Already enabled means nothing to wipe; returns without writing.
            if (factoryResetEnabled) {
                return;
            }

            log.debug("Wiping KNOX factory reset restriction setting");

            factoryResetManager.setFactoryResetEnabled(true);
        } catch (Exception e) {
            log.error("Exception while wiping KNOX factory reset restriction", e);
        }
    }

    @Override
    public void apply() throws FeatureControlException {

        // Runs first so the inherited apply starts with factory reset enabled on the policy.
        wipeKnoxRestriction();

        super.apply();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
