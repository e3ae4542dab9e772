/*
 * Binds the PermissionHandler keys qualified as draw_over and write_settings, both to
 * NoOpPermission, through two private helpers that configure calls in turn.
 */
package permissions;

import com.google.inject.name.Names;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ManagedModes;

import app.permissions.NoOpPermission;
import app.permissions.PermissionHandler;

@ManagedModes
@ModuleId("permission-manager")
public class DrawOverAndWriteSettingsModule extends BaseBindingsModule {

  private void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(NoOpPermission.class);
  }

  private void bindWriteSettingsPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("write_settings"))
        .to(NoOpPermission.class);
  }

  @Override
  protected void configure() {
    // Both helpers are private, so unlike the package-private hooks in PermissionModule, a
    // subclass cannot replace either binding.
    bindDrawOverPermission();
    bindWriteSettingsPermission();
  }
}
