package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import mdm.restriction.FeatureRestriction;

/**
 * Controls the managed messaging restriction through {@link MdmPolicyManager}
 */
public class DisableMessagingFeature extends FeatureRestriction {

    @Inject
    public DisableMessagingFeature(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName component,
                                   final SettingsStorage settingsStorage) {
        // FeatureRestriction does the work; this fixes the "DisableMessaging" key and passes the
        // value 4 through unchanged. GalmerioFeatureModule binds it.
        super(mdmPolicyManager, component, settingsStorage,
                DeviceFeature.createKey("DisableMessaging"), 4);
    }
}
