package app.policy;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@DetectorGroup(Vendor.SAMSUNG)
@RecipeGroup({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401, Mdm.SAMSUNG_MDM5, Mdm.SAMSUNG_MDM55, Mdm.SAMSUNG_MDM57})
@ModuleId("configuration")
public class SamsungMdmModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MxVersionSource.class).to(MdmVersionReader.class).in(Singleton.class);
    }
}
