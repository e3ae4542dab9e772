/*
 * Adds RoamingSyncRestriction through the DisableRoamingSyncModule hook for the listed Samsung MDM
 * recipe groups. It lists the AFW COPE and AFW managed-device modes as managed modes and declares
 * no vendor detector group.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.featuredisable.RoamingSyncRestriction;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-roaming-sync-feature")
public class SamsungRoamingSyncModule extends DisableRoamingSyncModule {

    @Override
    public void bindRoamingSyncFeatures(final Multibinder<PolicyStep> binder) {

        binder.addBinding().to(RoamingSyncRestriction.class);
    }
}
