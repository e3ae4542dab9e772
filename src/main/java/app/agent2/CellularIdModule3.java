/*
 * Binds CellularIdProvider2 to DeviceIdInfo without a scope, so each injection gets a new
 * instance.
 */
package app.agent2;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("cellular-id")
public class CellularIdModule3 extends AbstractModule {

    @Override
    protected void configure() {
        bind(CellularIdProvider2.class).to(DeviceIdInfo.class);
    }
}
