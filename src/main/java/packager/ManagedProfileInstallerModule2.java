package packager;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Module that handles package installation operations on Android for Work managed profile
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("package-installer")
public class ManagedProfileInstallerModule2 extends PackagerModule2 {

    /**
     * Subclasses override this to choose the lifecycle callbacks; the default does nothing.
     */
    protected void bindBrivoVikRestriction(){
        bind(PackageLifecycleCallbacks.class).to(NoOpBrivoVikRestriction.class).in(Singleton.class);
    }

    protected void bindPackageInstallerModule() {
        bind(PackageStateListener.class)
                .annotatedWith(InstallerBindingAnnotation.class)
                .to(VerifiedPackageInstaller.class);
    }

    /**
     * Installer and packager listeners share the PackageStateListener type and are told apart only
     * by their binding annotations.
     */
    @Override
    protected void configure() {
        bindPackageInstallerModule();

        bindBrivoVikRestriction();

        bind(PackageStateListener.class)
                .annotatedWith(PackagerBindingAnnotation.class)
                .to(UninstallPackageHandler.class);
    }
}
