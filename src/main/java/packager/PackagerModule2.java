/*
 * Guice module that binds PackageInstaller2 and gives PackageStateListener two implementations
 * told apart by annotation: PackageInstaller2 under InstallerBindingAnnotation and
 * UninstallPackageHandler under PackagerBindingAnnotation.
 */
package packager;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("package-installer")
public class PackagerModule2 extends AbstractModule {
    @Override
    protected void configure() {
        // Binding the concrete class lets it be injected directly as well as through the annotated
        // listener key.
        bind(PackageInstaller2.class);
        bind(PackageStateListener.class)
                .annotatedWith(InstallerBindingAnnotation.class)
                .to(PackageInstaller2.class);

        bind(PackageStateListener.class)
                .annotatedWith(PackagerBindingAnnotation.class)
                .to(UninstallPackageHandler.class);
    }
}
