/*
 * Guice module for AFW managed and COPE managed device models from Android O. It makes the COPE
 * subclass serve requests for RootCertificateManager. Certificate storage and both manager keys
 * are bound as singletons.
 */
package net.quaritor.ssl;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module definition for AFW managed and COPE managed devices.
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("root-certificate")
public class CopeManagedDeviceRootCertificateModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(RootCertificateStorage.class).in(Singleton.class);

        // Code that injects the base RootCertificateManager gets the COPE implementation.
        bind(RootCertificateManager.class)
                .to(CopeManagedDeviceRootCertificateManager.class)
                .in(Singleton.class);

        // The linked binding above resolves through this binding, so both keys share one instance
        // rather than two.
        bind(CopeManagedDeviceRootCertificateManager.class)
                .in(Singleton.class);
    }
}
