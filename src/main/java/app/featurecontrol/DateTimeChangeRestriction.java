/*
 * Date and time change restriction built on FeatureRestriction. The constructor hands the injected
 * MDM policy manager, admin component and settings storage to the parent, along with the feature
 * key made from DisableDateTimeChange and the constant 128.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import mdm.restriction.FeatureRestriction;

public class DateTimeChangeRestriction extends FeatureRestriction {

    @Inject
    public DateTimeChangeRestriction(final MdmPolicyManager mdmPolicyManager, @Admin final ComponentName componentName, final SettingsStorage settingsStorage) {
        super(mdmPolicyManager, componentName, settingsStorage, DeviceFeature.createKey("DisableDateTimeChange"), 128);
    }
}
