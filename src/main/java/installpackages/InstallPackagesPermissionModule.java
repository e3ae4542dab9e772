/*
 * Guice module for Android O and above that wires app-ops permission handling: the named
 * install-packages handler and the general app-ops helper.
 */
package installpackages;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

import app.permissions.AppOpsPermissionHelper;
import app.permissions.AppOpsPermissionSetter;
import app.permissions.PermissionHandler;
import app.permissions.RequestInstallPackagesPermission;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("install-packages-permission-manager")
public final class InstallPackagesPermissionModule extends AbstractModule {

  @Override
  protected void configure() {
    // Named binding, so only injection points annotated with @Named("request_install_packages")
    // receive RequestInstallPackagesPermission.
    bind(PermissionHandler.class).annotatedWith(Names.named("request_install_packages"))
            .to(RequestInstallPackagesPermission.class);
    bind(AppOpsPermissionHelper.class).to(AppOpsPermissionSetter.class);
  }
}
