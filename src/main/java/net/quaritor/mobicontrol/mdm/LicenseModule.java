/*
 * Guice module under the "license" id that binds MdmLicenseState to DefaultMdmLicenseState in
 * singleton scope, so every injection point shares one license state object.
 */
package net.quaritor.mobicontrol.mdm;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.license.DefaultMdmLicenseState;
import net.quaritor.mobicontrol.license.MdmLicenseState;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("license")
public class LicenseModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(MdmLicenseState.class)
                .to(DefaultMdmLicenseState.class)
                .in(Singleton.class);
    }
}
