/*
 * Guice bindings for the MX framework client: requests for the client interface receive the
 * binder. The binder and the status helper are bound as singletons, so all their users share one
 * instance of each.
 */
package app.zebra;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ManagedModes
@RecipeGroup({DeviceModel2.ZEBRA_MX321, DeviceModel2.ZEBRA_EMDK, DeviceModel2.ZEBRA_PLUS})
@ModuleId("zebra-mx-framework-service")
public class ZebraModule extends BaseBindingsModule {
    @Override
    protected void configure()
    {
        bind(ZebraMxFrameworkClient.class).to(ZebraMxFrameworkBinder.class);
        bind(ZebraMxFrameworkBinder.class).in(Singleton.class);
        bind(ZebraMxFrameworkStatusHelper.class).in(Singleton.class);
    }
}
