/*
 * Guice module that binds a named PermissionChangeListener for each of four permissions, plus the
 * pending-action grant workers. configure calls one hook per binding, and the version-specific
 * subclasses override single hooks to replace the no-op listener. Here every listener is bound to
 * NoOpPermissionListener, and the grant hook binds nothing.
 */
package permission.listener;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.permission.NoOpPermissionListener;
import app.permission.PermissionChangeListener;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("permission-listener")
public class BasePermissionModule extends ActionLaunchModule {

  @Override
  protected void configure() {
    // Each hook is called once from here, so an override that also called super for a named
    // listener would bind the same key twice, which Guice rejects.
    bind(NoOpPermissionListener.class).in(Singleton.class);
    bindDrawOverPermission();
    bindUsageStats();
    bindWriteSettings();
    bindManageExternalStorage();
    bindPendingActionGrants();
  }


  void bindUsageStats() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("usage_stats"))
      .to(NoOpPermissionListener.class)
      .in(Singleton.class);
  }

  void bindDrawOverPermission() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("draw_over"))
      .to(NoOpPermissionListener.class)
      .in(Singleton.class);
  }

  void bindManageExternalStorage() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("manage_external_storage"))
      .to(NoOpPermissionListener.class)
      .in(Singleton.class);
  }

  void bindWriteSettings() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("write_settings"))
            .to(NoOpPermissionListener.class)
            .in(Singleton.class);
  }
  void bindPendingActionGrants() {
  }
}
