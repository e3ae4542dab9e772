/*
 * LG multi-user restriction exposed as a boolean feature, whose value is the inverse of the LG
 * allow-multi-user setting for the admin component.
 */
package featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lg implementation of the feature disabling multi-user.
 */
public class DisableMultiUserFeature extends SettingsBooleanFeature{
    private static final Logger LOG = LoggerFactory.getLogger(DisableMultiUserFeature.class);

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public DisableMultiUserFeature(final LGMDMManager lgManager,
                                   @Admin final ComponentName adminComponent,
                                   final SettingsStorage settingsStorage) {
        // Stored under the DisableMultiUser feature key through the settings-backed base class.
        super(settingsStorage, DeviceFeature.createKey("DisableMultiUser"));
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureControlException {
        LOG.debug("set to {}", isEnabled);

        // Enabling the feature disallows multi-user: true is sent as allow=false, and false as
        // allow=true.
        lgManager.setAllowMultiUser(adminComponent, !isEnabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Read back from the device rather than storage and inverted the same way, so allow=false
        // reports true.
        return !lgManager.getAllowMultiUser(adminComponent);
    }
}
