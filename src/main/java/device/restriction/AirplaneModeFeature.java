/*
 * Implements the airplane-mode control on top of the Knox restriction policy. applyRestriction and
 * removeRestriction both go through setAirplaneMode, passing false and true respectively.
 * isRestrictionActive returns the policy's allowed flag unchanged and wraps any read exception in
 * FeatureControlException.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.AirplaneModeControl;
import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;

public class AirplaneModeFeature implements AirplaneModeControl {
    private static final Logger logger = LoggerFactory.getLogger(AirplaneModeFeature.class);

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public AirplaneModeFeature(final RestrictionPolicy restrictionPolicy) {
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isRestrictionActive() throws FeatureControlException {
        try {
            return restrictionPolicy.isAirplaneModeAllowed();
        } catch (Exception e) {
            logger.warn("Feature DisableAirplaneMode is not supported");
            throw new FeatureControlException(e);
        }

    }

    @Override
    public void applyRestriction() {
        // Applying the restriction means disallowing airplane mode, so false is passed as allow.
        setAirplaneMode(false);
    }

    @Override
    public void removeRestriction() {
        setAirplaneMode(true);
    }

    public void setAirplaneMode(boolean allow){
        // Here the logged value is allow itself, with no inversion, unlike the features that take
        // a disable flag.
        LogRegistry.register(new LogEntry("DisableAirplaneMode",allow));
        logger.debug("Airplane mode set to {}",allow);

        try {
            // Write failures, including NoSuchMethodError on builds without allowAirplaneMode, are
            // only logged. applyRestriction and removeRestriction therefore do not report a failed
            // write to their callers.
            final boolean result = restrictionPolicy.allowAirplaneMode(allow);
            logger.debug("result: {}",result);
        } catch (NoSuchMethodError e) {
            logger.warn("allowAirplaneMode API is not supported ",e);
        }catch (Exception e){
            logger.warn("Feature DisableAirplaneMode is not available ",e);
        }
    }
}
