/*
 * Binds ConnectivityState to ExtendedDeviceAddressProvider as a singleton, so consumers such as
 * NetworkDiagnosticsReporter share one provider that also counts enabled mobile data as network
 * availability.
 */
package app.netinfo;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

/**
 * <p>Module containing all the dependencies for the device address provider.
 */
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.JANAM)
@ModuleId("network-info")
public final class DeviceAddressModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ConnectivityState.class).to(ExtendedDeviceAddressProvider.class).in(Singleton.class);
    }
}
