/*
 * Applies a boolean block-upgrade feature by writing a periodic update-check interval through the
 * update manager. Settings storage, the feature key and the default go to the superclass, and
 * setFeatureState translates the requested state into exactly one property write, converting a
 * remote failure into a FeatureControlException.
 */
package featurecontrol;

import android.os.RemoteException;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import app.update.UpdateManager;

import net.quaritor.mobicontrol.featurecontrol.DefaultableBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockOsUpgradeFeature extends DefaultableBooleanFeature {
    private static final String DISABLE_UPDATE_KEY = "SwmClient.DISABLE_PERIODIC_CHECK_FOR_UPDATES";
    private static final String ENABLE_UPDATE_KEY = "SwmClient.ENABLE_PERIODIC_CHECK_FOR_UPDATES";
    private static final int DISABLE_INTERVAL = 0;
    private static final int ENABLE_INTERVAL = 23;
    /**
     * Upgrades are not blocked unless configured.
     */
    private static final boolean DEFAULT_ENABLED = false;
    private static final Logger LOG = LoggerFactory.getLogger(BlockOsUpgradeFeature.class);
    /**
     * Injected with the settings storage; setFeatureState writes only to this manager.
     */
    private final UpdateManager updateManager;


    @Inject
    public BlockOsUpgradeFeature(final SettingsStorage settingsStorage, final UpdateManager updateManager) {
        // Passing DEFAULT_ENABLED as false means a device without stored configuration starts with
        // upgrades unblocked.
        super(settingsStorage, DeviceFeature.createKey("BlockOsUpgrade"), DEFAULT_ENABLED);
        this.updateManager = updateManager;
    }


    @Override
    protected void setFeatureState(final boolean state) throws FeatureControlException {
        try {
            if (state) {
                // Blocking writes interval 0 under the disable key; unblocking writes 23 under the
                // separate enable key.
                updateManager.setProperty(DISABLE_UPDATE_KEY, DISABLE_INTERVAL);
            } else {
                // Unblocking writes only the enable key and leaves any earlier value under the
                // disable key untouched.
                updateManager.setProperty(ENABLE_UPDATE_KEY, ENABLE_INTERVAL);
            }
        } catch (RemoteException e) {
            LOG.error("Remote Exception ", e);
            // The remote failure is logged and then wrapped, so callers handle only
            // FeatureControlException.
            throw new FeatureControlException(e);
        }
    }

}
