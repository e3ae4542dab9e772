/*
 * A Guice module that provides SyveTroVendorSource as a singleton ApiInfoSource. It is tagged with
 * managed modes, a group of Soti MDM recipes and the module id "mdm-plugin-info".
 */
package app.policy;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@ManagedModes
@RecipeGroup({DeviceModel2.SOTI_ANDROID_PLUS_MDM_15, DeviceModel2.SOTI_ANDROID_PLUS_MDM_16, DeviceModel2.SOTI_ANDROID_PLUS_MDM_17, DeviceModel2.SOTI_ANDROID_PLUS_MDM_110, DeviceModel2.SOTI_ANDROID_PLUS_MDM_111, DeviceModel2.SOTI_ANDROID_PLUS_MDM_112, DeviceModel2.SOTI_ANDROID_PLUS_MDM_113, DeviceModel2.SOTI_ANDROID_PLUS_MDM_115, DeviceModel2.SOTI_ANDROID_PLUS_MDM_116, DeviceModel2.SOTI_ANDROID_PLUS_MDM_119, DeviceModel2.SOTI_ANDROID_PLUS_MDM_124, DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@ModuleId("mdm-plugin-info")
public class SotiSyveTroModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApiInfoSource.class).to(SyveTroVendorSource.class).in(Singleton.class);
    }
}
