/*
 * Guice module that binds MxVersionSource to a shared LgVersionProvider. It is tagged with the
 * five LG_MDM recipe types, the LG detector group and module id "configuration", the same id the
 * other version modules use.
 */
package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import static app.policy.DeviceModel2.LG_MDM1;
import static app.policy.DeviceModel2.LG_MDM2;
import static app.policy.DeviceModel2.LG_MDM23;
import static app.policy.DeviceModel2.LG_MDM31;
import static app.policy.DeviceModel2.LG_MDM621;

@RecipeGroup({LG_MDM1, LG_MDM2, LG_MDM23, LG_MDM31, LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("configuration")
public class LgVersionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MxVersionSource.class).to(LgVersionProvider.class).in(Singleton.class);
    }

}
