package net.quaritor.ssl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import policy.Vendor;
import policy.DeviceModel;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module definition for AFW managed and COPE managed devices.
 */
@RecipeGroup({DeviceModel.AFW_MANAGED_DEVICE, DeviceModel.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = 26)
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("root-certificate")
public class CopeManagedDeviceRootCertificateModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(RootCertificateStorage.class).in(Singleton.class);

        // RootCertificateManager injections resolve through the concrete binding below.
        bind(RootCertificateManager.class)
                .to(CopeManagedDeviceRootCertificateManager.class)
                .in(Singleton.class);

        // Scoping the concrete class as a singleton too means injecting either type yields the
        // same single instance.
        bind(CopeManagedDeviceRootCertificateManager.class)
                .in(Singleton.class);
    }
}
