/*
 * Installs the shared location bindings, then binds the location provider interface to
 * GpsNetworkLocationProvider and the fix factory to DefaultLocationFactory.
 */
package app.location;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Location services configuration module.
 */
@ManagedModes
@ModuleId("lbs-provider")
public class LbsProviderModule extends BaseLocationModule {

    @Override
    protected void configure() {
        super.configure();

        bind(LbsProvider.class).to(GpsNetworkLocationProvider.class);
        bind(LocationFactory.class).to(DefaultLocationFactory.class);
    }
}
