/*
 * Wires permission control. A singleton NonEssentialPermissionsChecker serves both PermissionState
 * and PermissionRequestHandler, and PERMISSION_GRANT pending actions are handled by
 * PermissionFragment. bindAdminGranter picks the grant service, and subclasses override it.
 */
package app.permission;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.pending.PendingActionType;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.COMPANION)
@ModuleId("permission-control")
public class PermissionControlBaseModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(PermissionResultListener.class).to(PermissionStateReporter.class).in(Singleton.class);
        // Binding the concrete class as a singleton first means the two interface bindings below
        // resolve to that one shared instance.
        bind(NonEssentialPermissionsChecker.class).in(Singleton.class);
        bind(PermissionState.class).to(NonEssentialPermissionsChecker.class);
        bind(PermissionRequestHandler.class).to(NonEssentialPermissionsChecker.class);
        bind(PermissionGrantCoordinator.class).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PERMISSION_GRANT).to(PermissionFragment.class);

        bindAdminGranter();
    }

    public void bindAdminGranter() {
        bind(PermissionGrantService.class).to(DeviceAdminPermissionGranter.class).in(Singleton.class);
    }
}
