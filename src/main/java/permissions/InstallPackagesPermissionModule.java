/*
 * Binds the request_install_packages PermissionHandler to NoOpPermission. Unlike
 * InstallPackagesModule26, which shares its module id, it has no recipe, detector or version
 * annotations.
 */
package permissions;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.permissions.NoOpPermission;
import app.permissions.PermissionHandler;

@ModuleId("install-packages-permission-manager")
@ManagedModes
public final class InstallPackagesPermissionModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("request_install_packages"))
        .to(NoOpPermission.class);
  }
}
