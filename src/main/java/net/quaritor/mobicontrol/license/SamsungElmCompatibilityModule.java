/*
 * Guice module for the listed Samsung MDM and ELM recipes in three managed modes. It contributes
 * ElmSnapshotItem to the snapshot-item binder as one shared singleton instance.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeSet;
import app.policy.DeviceModel2;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@RecipeSet({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57,
        DeviceModel2.SAMSUNG_ELM,
})
@ModuleId("samsung-elm-compatibility")
public class SamsungElmCompatibilityModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(ElmSnapshotItem.class).in(Singleton.class);
    }
}
