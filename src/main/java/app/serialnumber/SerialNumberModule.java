/*
 * Binds SerialNumberProvider as a singleton to the vendor-specific property lookup, under the
 * shared module id and with an empty managed-modes list.
 */
package app.serialnumber;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId("hardware-serialnum")
@ManagedModes
public class SerialNumberModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SerialNumberProvider.class).to(VendorSerialNumberProvider.class).in(Singleton.class);
    }
}
