/*
 * Guice module that binds MxVersionSource to ZebraMxVersionSource as a singleton, tagged with the
 * ZEBRA detector group and the ZEBRA_MX321 recipe model.
 */
package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("configuration")
@RecipeGroup(DeviceModel2.ZEBRA_MX321)
public class ZebraModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MxVersionSource.class).to(ZebraMxVersionSource.class).in(Singleton.class);
    }
}
