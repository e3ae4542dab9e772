package net.quaritor.mobicontrol.license;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeSet;

import app.policy.DeviceModel2;

/**
 * Overrides base Samsung license module on AfW to make sure AfW specific logic is bound
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@RecipeSet(DeviceModel2.SAMSUNG_ELM)
@ModuleId("license")
public class AfwSamsungLicenseModule extends SamsungLicenseModule {

    @Override
    protected void bindSamsungLicenseStateProcessor() {
        // Injections of the base processor type resolve to the AfW subclass. The subclass is also
        // a singleton, so base-typed and direct injections share one instance.
        bind(SamsungLicenseStateProcessor.class).to(AfwSamsungLicenseStateProcessor.class).in(Singleton.class);
        bind(AfwSamsungLicenseStateProcessor.class).in(Singleton.class);
    }
}
