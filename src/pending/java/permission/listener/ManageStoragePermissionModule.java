/*
 * Adds manage-external-storage handling on top of OverlayPermissionModule for API 30 and up: the
 * "manage_external_storage" listener becomes ManageStorageAccessController, and a grant worker is
 * registered for it.
 */
package permission.listener;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.pending.ManageAllFilesAccessAction;
import app.pending.PendingActionType;

import app.permission.PermissionChangeListener;

import app.permissions.ManageStorageAccessController;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = 30)
@ModuleId("permission-listener")
public class ManageStoragePermissionModule extends OverlayPermissionModule {

    @Override
    void bindManageExternalStorage() {
        bind(PermissionChangeListener.class).annotatedWith(Names.named("manage_external_storage"))
                .to(ManageStorageAccessController.class)
                .in(Singleton.class);
    }

    @Override
    void bindPendingActionGrants() {
        // Calling super keeps the draw-over and write-settings grant workers registered by
        // OverlayPermissionModule; without it, only the manage-storage worker would be bound.
        super.bindPendingActionGrants();
        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.MANAGE_STORAGE_PERMISSION_GRANT)
                .to(ManageAllFilesAccessAction.class);
    }
}
