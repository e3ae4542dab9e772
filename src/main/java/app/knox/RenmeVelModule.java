/*
 * Guice module that binds the renmevel settings, broadcaster and receiver types as singletons, so
 * each injector shares one instance of each. Its annotations tag it with the Samsung vendor, six
 * Knox device models and the module id "knox-enrollment".
 */
package app.knox;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import renmevel.RenmeVelBroadcaster;
import renmevel.RenmeVelReceiver;
import renmevel.RenmeVelSettings;

@DetectorGroup(Vendor2.SAMSUNG)
@RecipeGroup({ DeviceModel2.SAMSUNG_KNOX24, DeviceModel2.SAMSUNG_KNOX30, DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34 })
@ModuleId("knox-enrollment")
public class RenmeVelModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(RenmeVelSettings.class).in(Singleton.class);
        bind(RenmeVelBroadcaster.class).in(Singleton.class);
        bind(RenmeVelReceiver.class).in(Singleton.class);
    }
}
