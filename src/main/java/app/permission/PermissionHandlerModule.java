/*
 * Permission wiring for managed modes on Marshmallow and up that relies on system dialogs.
 * PermissionRequestHandler2 is the shared state and request handler, the default coordinator
 * drives grants, and PermissionFragment is the worker for permission-grant pending actions.
 */
package app.permission;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.pending.PendingActionType;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("permission-control")
public class PermissionHandlerModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(PermissionResultListener.class).to(PermissionStateReporter.class).in(Singleton.class);
        bind(PermissionRequestHandler2.class).in(Singleton.class);
        bind(PermissionState.class).to(PermissionRequestHandler2.class);
        bind(PermissionRequestHandler.class).to(PermissionRequestHandler2.class);
        bind(PermissionGrantCoordinator.class).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PERMISSION_GRANT).to(PermissionFragment.class);
    }
}
