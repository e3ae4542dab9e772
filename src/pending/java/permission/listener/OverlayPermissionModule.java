/*
 * Extends the usage-stats module for API 23 and up by binding real listeners for "draw_over" and
 * "write_settings" and registering grant workers for both.
 */
package permission.listener;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import lockdown.OverlayPermissionGrantAction;

import app.pending.PendingActionType;
import app.pending.WriteSettingsAction;

import app.permission.DrawOverPermissionHandler;
import app.permission.PermissionChangeListener;
import app.permission.WriteSettingsPermission;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = 23)
@ModuleId("permission-listener")
public class OverlayPermissionModule extends UsageStatsPermissionModule {
  @Override
  void bindDrawOverPermission() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("draw_over"))
      .to(DrawOverPermissionHandler.class)
      .in(Singleton.class);
  }

  @Override
  void bindPendingActionGrants() {
    // Does not call super, since the base hook adds nothing. Each grant type is registered once
    // under its own PendingActionType key, and subclasses extend this list by calling super.
    getPendingActionWorkerBinder()
      .addBinding(PendingActionType.DRAW_OVER_PERMISSION_GRANT)
      .to(OverlayPermissionGrantAction.class);

    getPendingActionWorkerBinder()
      .addBinding(PendingActionType.WRITE_SETTINGS_PERMISSION_GRANT)
      .to(WriteSettingsAction.class);
  }

  @Override
  void bindWriteSettings() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("write_settings"))
            .to(WriteSettingsPermission.class)
            .in(Singleton.class);
  }
}
