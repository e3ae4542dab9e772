/*
 * A Guice module that provides MdmVersionReader as a singleton MxVersionSource. It is tagged with
 * the SAMSUNG detector group, five Samsung MDM recipes and the id "configuration".
 */
package app.policy;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@DetectorGroup(Vendor2.SAMSUNG)
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("configuration")
public class SamsungMdmModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MxVersionSource.class).to(MdmVersionReader.class).in(Singleton.class);
    }
}
