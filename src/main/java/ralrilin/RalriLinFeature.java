/*
 * Boolean feature control backed by the Samsung Knox LocationPolicy. When on, GPS is switched on
 * and users are blocked from changing its state; when off, state changes are allowed again. The
 * feature counts as on only when both conditions hold, and its setting is stored under the key
 * built from "RalriLin".
 */
package ralrilin;

import com.google.inject.Inject;
import com.samsung.android.knox.location.LocationPolicy;

import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

import app.featurecontrol.FeatureControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RalriLinFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(RalriLinFeature.class);

    private final LocationPolicy locationPolicy;

    @Inject
    public RalriLinFeature(LocationPolicy locationPolicy,SettingsStorage settingsStorage) {
        super(settingsStorage,DeviceFeature.createKey("RalriLin"));
        this.locationPolicy = locationPolicy;
    }

    @Override
    protected void setFeatureState(boolean requiredState) throws FeatureControlException {
        // Skips the work when the target state is already in place. For true that means GPS on and
        // locked; for false, changes already allowed. Turning the feature off only lifts the lock,
        // so GPS may stay on.
        if(requiredState ? currentFeatureState() : locationPolicy.isGPSStateChangeAllowed()){
            logger.debug("Current feature state is {}, no changes required",currentFeatureState());
            return;
        }
        if(requiredState){
            boolean started=locationPolicy.startGPS(true);
            boolean allowed=locationPolicy.setGPSStateChangeAllowed(false);
            logger.debug("Set Persistence On. Started: {}, changes restricted: {}",started,allowed);
        }else {
            boolean allowed=locationPolicy.setGPSStateChangeAllowed(true);
            logger.debug("Allowing changes, result: {}",allowed);
        }
    }

    @Override
    public  Boolean currentFeatureState() {
        return locationPolicy.isGPSOn() && !locationPolicy.isGPSStateChangeAllowed();
    }
}
