/*
 * A feature toggle stored under "DisableMultiUser" that blocks adding users by setting the system
 * property persist.custom.block_add_user to "1" (active) or "0" (inactive) through
 * SystemSettingsManager. The current state is read back from the same property. A RemoteException
 * in either direction is logged as a warning and rethrown as FeatureControlException.
 */
package device.control;

import android.os.RemoteException;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import app.system.SystemSettingsManager;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddUserBlockFeature extends SettingsBooleanFeature {

    private static final String BLOCK_ADD_USER_PROPERTY = "persist.custom.block_add_user";

    private static final String ENABLED_VALUE = "1";
    private static final String DISABLED_VALUE = "0";

    private static final Logger logger = LoggerFactory.getLogger(AddUserBlockFeature.class);
    private final SystemSettingsManager systemProperties;

    @Inject
    public AddUserBlockFeature(SettingsStorage settingsStorage, SystemSettingsManager systemProperties) {
        super(settingsStorage, DeviceFeature.createKey("DisableMultiUser"));
        this.systemProperties = systemProperties;
    }

    @Override
    protected void setFeatureState(boolean active) throws FeatureControlException {
        try {
            if (active) {
                // Both branches write the property, so turning the feature off explicitly stores
                // "0" instead of leaving an old "1" behind.
                systemProperties.setProperty(BLOCK_ADD_USER_PROPERTY, ENABLED_VALUE);
            } else {
                systemProperties.setProperty(BLOCK_ADD_USER_PROPERTY, DISABLED_VALUE);
            }
        } catch (RemoteException e) {
            logger.warn("Multiuser is not supported, {}", e.getMessage());
            // The RemoteException is wrapped so callers handle only FeatureControlException.
            throw new FeatureControlException(e);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            // Only an exact "1" counts as active; "0", an empty value, or a null from getProperty
            // all read as inactive, because equals is called on the constant.
            return ENABLED_VALUE.equals(
                    systemProperties.getProperty(BLOCK_ADD_USER_PROPERTY));
        } catch (RemoteException e) {
            logger.warn("Multiuser is not supported, {}", e.getMessage());
            throw new FeatureControlException(e);
        }
    }
}
