package featurecontrol.vendor;

import com.google.inject.Inject;

import app.exceptions2.PolicyException;
import app.featurecontrol.CellularDataControl;
import mobiledata.MobileDataManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cellular data on an Android Plus device, switched through the plug-in's mobile data service
 * (written: DisableCellularDataModule binds the feature toggle to it). A failed call is logged; a
 * state that can't be read is reported as off.
 */
public class TelephonyDataFeature extends CellularDataControl {
    private static final Logger LOG = LoggerFactory.getLogger(TelephonyDataFeature.class);

    private final MobileDataManager mobileDataManager;

    @Inject
    public TelephonyDataFeature(MobileDataManager mobileDataManager) {
        this.mobileDataManager = mobileDataManager;
    }

    @Override
    public boolean isEnabled() {
        try {
            return mobileDataManager.isMobileDataEnabled();
        } catch (PolicyException e) {
            LOG.error("Failed to read the mobile data state", e);
            return false;
        }
    }

    @Override
    public void applyEnabled(boolean enabled) {
        try {
            mobileDataManager.setMobileDataEnabled2(enabled);
        } catch (PolicyException e) {
            LOG.error("Failed to set mobile data to {}", enabled, e);
        }
    }
}
