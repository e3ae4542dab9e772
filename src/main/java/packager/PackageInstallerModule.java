/*
 * A Guice module, tied by annotations to a device model group, a vendor group and a module id,
 * that binds PackageStateListener under two qualifiers. The installer qualifier resolves to
 * VerifyingPackageInstaller and the packager qualifier resolves to ManagedPackageInstaller.
 */
package packager;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("package-installer")
public class PackageInstallerModule extends AbstractModule {
    @Override
    protected void configure() {
        // Each qualifier picks a different implementation of the same interface, so injection
        // points must carry the matching annotation.
        bind(PackageStateListener.class)
                .annotatedWith(InstallerBindingAnnotation.class)
                .to(VerifyingPackageInstaller.class);
        bind(PackageStateListener.class).annotatedWith(PackagerBindingAnnotation.class)
                .to(ManagedPackageInstaller.class);
    }

}
