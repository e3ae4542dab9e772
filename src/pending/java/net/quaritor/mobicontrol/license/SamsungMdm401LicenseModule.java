/*
 * Module for the SAMSUNG_MDM401 target and Samsung agents that binds the state processor to its
 * subclass as one singleton, shared by commands and subscriptions.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Singleton;

import platform.TargetMdm;
import platform.Vendor;

import module.AgentVersion;
import module.Id;
import module.TargetVersion;

@TargetVersion(TargetMdm.SAMSUNG_MDM401)
@AgentVersion({Vendor.SAMSUNG})
@Id("license")
public class SamsungMdm401LicenseModule extends SamsungLicenseModule {
    @Override
    protected void bindSamsungLicenseStateProcessor() {
        bind(SamsungLicenseStateProcessor.class).to(SamsungMdm401LicenseStateProcessor.class).in(Singleton.class);
    }
}
