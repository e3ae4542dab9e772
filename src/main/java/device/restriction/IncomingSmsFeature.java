/*
 * Blocks or allows incoming SMS through the Knox phone restriction policy. The stored disable flag
 * is inverted into the policy's allow argument and inverted back on read. A false result from the
 * policy is logged as a warning and not reported further.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Controls IncomingSms feature restrictions.
 */
public class IncomingSmsFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(IncomingSmsFeature.class);
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public IncomingSmsFeature(final PhoneRestrictionPolicy phoneRestrictionPolicy, final SettingsStorage profileSettings) {
        super(profileSettings,DeviceFeature.createKey("DisableIncomingSms"));
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean disable) {
        LogRegistry.register(new LogEntry("DisableIncomingSms", !disable));
        final boolean result = phoneRestrictionPolicy.allowIncomingSms(!disable);
        // setFeatureState declares no checked exception, so a refused change is visible only in
        // the log, not to the caller.
        if (result) {
            logger.debug("Applied");
        } else {
            logger.warn("Failed");
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // Example: if incoming SMS is allowed (true), this returns false, meaning not disabled. No
        // exception is caught.
        return !phoneRestrictionPolicy.isIncomingSmsAllowed();
    }
}
