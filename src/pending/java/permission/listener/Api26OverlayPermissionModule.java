/*
 * Variant of OverlayPermissionModule marked for API 26 only. Its one change is binding the
 * "draw_over" listener to DrawOverPermission instead of DrawOverPermissionHandler; usage stats,
 * write settings and the grant workers are inherited unchanged.
 */
package permission.listener;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.permission.DrawOverPermission;
import app.permission.PermissionChangeListener;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = 26, max = 26)
@ModuleId("permission-listener")
public final class Api26OverlayPermissionModule extends OverlayPermissionModule {
  @Override
  void bindDrawOverPermission() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("draw_over"))
      .to(DrawOverPermission.class)
      .in(Singleton.class);
  }
}
