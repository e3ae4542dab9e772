/*
 * Binds the PermissionHandler qualified as request_install_packages to InstallPackagesPermission,
 * tagged for one recipe group, priority 10 and API 26 and up. InstallPackagesPermissionModule
 * carries the same module id and binds the same key to NoOpPermission instead.
 */
package permissions;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.InstallPackagesPermission;
import app.permissions.PermissionHandler;

@ManagedModes
@ModuleId("install-packages-permission-manager")
@RecipeGroup({DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@DetectorGroup(Vendor2.GOOGLE)
@ModulePriority(10)
@VersionRange(min = Build.VERSION_CODES.O)
public final class InstallPackagesModule26 extends AbstractModule {
  @Override
  protected void configure() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("request_install_packages"))
        .to(InstallPackagesPermission.class);
  }
}
