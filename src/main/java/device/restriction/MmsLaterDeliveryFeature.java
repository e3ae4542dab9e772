/*
 * Blocks MMS stored for later delivery through the Knox phone restriction policy. The policy call
 * is a block call, so the disable flag passes through without inversion, and the read returns the
 * policy's block state directly. A failed write is both logged and thrown as
 * FeatureControlException.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Controls MmsLaterDelivery feature restrictions.
 */
public class MmsLaterDeliveryFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(MmsLaterDeliveryFeature.class);
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public MmsLaterDeliveryFeature(final PhoneRestrictionPolicy phoneRestrictionPolicy, final SettingsStorage profileSettings) {
        super(profileSettings,DeviceFeature.createKey("DisableMmsWithLaterDelivery"));
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean disable) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableMmsWithLaterDelivery", !disable));
        // The log entry records !disable, the allowed value, while the device receives disable
        // itself.
        final boolean result = phoneRestrictionPolicy.blockMmsWithStorage(disable);
        if (result) {
            logger.debug("Applied");
        } else {
            logger.warn("Failed");
            // Throwing here, instead of only logging as the incoming MMS and SMS features do, lets
            // the caller see that the block was not applied.
            throw new FeatureControlException("DisableMmsWithLaterDelivery Failed");
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return phoneRestrictionPolicy.isBlockMmsWithStorageEnabled();
    }
}
