/*
 * Guice module that binds MotorolaVersionProvider as a singleton and routes MxVersionSource to
 * MotorolaMxVersionSource, also a singleton. It carries the MOTOROLA detector group and the listed
 * Motorola MX recipe models.
 */
package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("configuration")
@RecipeGroup({DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11, DeviceModel2.MOTOROLA_MX12, DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
public class MotorolaModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MotorolaVersionProvider.class).in(Singleton.class);
        bind(MxVersionSource.class).to(MotorolaMxVersionSource.class).in(Singleton.class);
    }
}
