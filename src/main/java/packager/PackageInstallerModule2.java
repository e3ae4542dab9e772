/*
 * Guice module binding two qualified PackageStateListener keys to different implementations, so
 * each injection point picks its installer by annotation.
 */
package packager;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup({
        DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11,
        DeviceModel2.MOTOROLA_MX12, DeviceModel2.MOTOROLA_MX134,
        DeviceModel2.MOTOROLA_MX321
})

@DetectorGroup(Vendor2.MOTOROLA)

@ModuleId("package-installer")
public class PackageInstallerModule2 extends AbstractModule {

    @Override
    protected void configure() {

        // PackageIntentHandler receives this binding as primaryInstaller and the next one as
        // secondaryInstaller.
        bind(PackageStateListener.class).annotatedWith(InstallerBindingAnnotation.class).to(VerifyingPackageInstaller.class);
        bind(PackageStateListener.class).annotatedWith(PackagerBindingAnnotation.class).to(ManagedPackageInstaller.class);
    }
}
