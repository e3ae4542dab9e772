/*
 * Wires the permission feature for the listed MDM recipes on Marshmallow and up.
 * LegacyPermissionHandler serves as both the state and the request handler, the default
 * coordinator drives grants, and results go to PermissionStateReporter.
 */
package app.permission;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.pending.PendingActionType;
import app.policy.DeviceModel2;

@RecipeGroup({
        DeviceModel2.SOTI_MDM10, DeviceModel2.SOTI_MDM118, DeviceModel2.SOTI_MDM120,
        DeviceModel2.SOTI_MDM122, DeviceModel2.SOTI_MDM125, DeviceModel2.SOTI_MDM126, DeviceModel2.SOTI_MDM127,
        DeviceModel2.SOTI_MDM22
})
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("permission-control")
public class MdmPermissionControlModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(PermissionResultListener.class).to(PermissionStateReporter.class).in(Singleton.class);
        bind(LegacyPermissionHandler.class).in(Singleton.class);
        bind(PermissionState.class).to(LegacyPermissionHandler.class);
        bind(PermissionRequestHandler.class).to(LegacyPermissionHandler.class);
        bind(PermissionGrantCoordinator.class).in(Singleton.class);
        // Registers PermissionFragment as the worker for permission-grant pending actions, the
        // type the coordinator checks before queueing a PendingPermissionAction.
        getPendingActionWorkerBinder().addBinding(PendingActionType.PERMISSION_GRANT).to(PermissionFragment.class);
    }
}
